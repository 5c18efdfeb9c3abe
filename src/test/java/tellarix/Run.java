package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import standin.launch.Launcher;

/** Test helper: starts the stand-in host in-process on a run directory, feeds console lines, returns what it printed. */
public final class Run {
    /**
     * Same as client, but through the server start; the typed lines are console commands.
     */
    public static List<String> server(Path dir, String... lines) throws Exception { return start(false, dir, lines); }

    /** The same through the client start: lines are what the local player "Player" types; a frame a tick. */
    public static List<String> client(Path dir, String... lines) throws Exception { return start(true, dir, lines); }

    private static List<String> start(boolean client, Path dir, String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A trailing "stop" always ends the script, so callers never add it; the join also puts a
        // newline after the last caller line.
        String input = String.join("\n", lines) + "\nstop\n";
        int code = Launcher.start(client, dir, new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)),
                new PrintStream(bytes, true, StandardCharsets.UTF_8), 0);
        // A non-zero exit code fails the calling test before any output is read.
        assertEquals(0, code);
        // Lines come back without terminators, so tests can match whole lines with contains.
        return bytes.toString(StandardCharsets.UTF_8).lines().toList();
    }
}
