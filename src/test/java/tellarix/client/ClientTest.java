/*
 * Runs the client through Run.client with scripted lines, then checks its output lines, the
 * screenshots and the recorded videos in a temporary directory. Colour checks go through near()
 * because the video frames are lossy, and they read fixed screen pixels on the 854x480 frame.
 */
package tellarix.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import org.jcodec.api.awt.AWTFrameGrab;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import tellarix.Run;

/** The client jobs through the client start (854x480 frames, GUI scale 2). */
class ClientTest {
    @TempDir
    Path dir;

    private int pixel(String png, int x, int y) throws Exception {
        // Reads a screenshot that the run saved in the temporary directory and returns the packed
        // RGB value at (x, y).
        return ImageIO.read(dir.resolve(png).toFile()).getRGB(x, y);
    }

    /** Within 24 per channel of the colour (video frames are lossy). */
    private static boolean near(int got, int rgb) {
        // Shifts of 0, 8 and 16 pick out blue, green and red, and alpha is ignored. For example,
        // 0xD01C28 against 0xD82020 differs by 8, 4 and 8, all within 24, so it counts as near.
        for (int s = 0; s < 24; s += 8) if (Math.abs((got >> s & 0xFF) - (rgb >> s & 0xFF)) > 24) return false;
        return true;
    }

    private File[] videos() {
        // Recordings land in tellarix-pov under the run directory. listFiles returns null if that
        // folder was never made.
        return dir.resolve("tellarix-pov").toFile().listFiles();
    }

    @Test
    void theClientAnswersTheVersionQuery() throws Exception {
        List<String> out = Run.client(dir);
        assertTrue(out.contains("Login query tellarix:version_check answered: 1.0.0"), out::toString);
    }

    @Test
    void spectatingABotShowsItsHudAndRecordsItsView() throws Exception {
        Run.client(dir, "/tellarix spawn Bob", "screenshot own.png", "spectate Bob", "wait 5", "screenshot pov.png", "spectate");
        // The first heart of the bot's health row (GUI 123,202 at scale 2).
        assertFalse(near(pixel("own.png", 252, 410), 0xD82020));
        assertTrue(near(pixel("pov.png", 252, 410), 0xD82020));
        // Spectating alone recorded exactly one video, named Bob followed by digits.
        assertTrue(videos().length == 1 && videos()[0].getName().matches("Bob-\\d+\\.mp4"));
    }

    @Test
    void aRecordedPovIsAnMp4WithFramesAndWithoutTheHand() throws Exception {
        List<String> out = Run.client(dir, "/tellarix spawn Bob", "/tellarix recordpov Bob", "wait 10",
                "/tellarix recordpovstop", "screenshot own.png");
        assertTrue(out.stream().anyMatch(l -> l.contains("saved to tellarix-pov/")), out::toString);
        // The arm colour appears at (649, 432) in the local screenshot but not in the video's
        // first frame, which shows the recording leaves the hand out.
        assertTrue(near(pixel("own.png", 649, 432), 0xC89870)); // the local player's arm
        assertFalse(near(AWTFrameGrab.getFrame(videos()[0], 0).getRGB(649, 432), 0xC89870));
    }

    @Test
    void longCommandsStayWholeAndTheSplashIsSometimesTheMods() throws Exception {
        // A 300-character chat line, and a teamcreate command whose 280-character name pushes the
        // bogus argument past 300 characters.
        List<String> lines = new ArrayList<>(List.of("x".repeat(300), "/tellarix teamcreate " + "t".repeat(280) + " bogus"));
        lines.addAll(Stream.generate(() -> "splash").limit(100).toList());
        List<String> out = Run.client(dir, lines.toArray(String[]::new));
        assertTrue(out.contains("[to Player] <Player> " + "x".repeat(256)), out::toString);
        // The reported position 301 lies beyond a 256-character cut, so the command reached the
        // parser whole.
        assertTrue(out.stream().anyMatch(l -> l.contains("at position 301")), out::toString);
        long mods = out.stream().filter("TellaRix - Made by SampleAuthor"::equals).count();
        // Across 100 splash lines, the mod's own splash must appear at least once but not every
        // time, so it is one choice among several.
        assertTrue(mods > 0 && mods < 100, out::toString);
    }
}
