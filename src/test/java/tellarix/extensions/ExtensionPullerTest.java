/*
 * Serves extensions from an HTTP server on a free loopback port, points the extension source
 * setting at it, then runs the extension commands in one server run and checks their replies. A
 * second test shows that a first start writes the default source setting.
 */
package tellarix.extensions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.services.ExtensionSource;
import tellarix.Run;

class ExtensionPullerTest {
    @Test
    void pullThenListThenUnload(@TempDir Path dir) throws Exception {
        // Port 0 asks for any free port, and the chosen port is read back below to build the
        // source URL.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/extensions/", new ExtensionSource());
        http.start();
        try {
            Files.createDirectories(dir.resolve("config/tellarix"));
            // Written before the run, so the pulls go to this local server and not to the default
            // source.
            Files.writeString(dir.resolve("config/tellarix/extensions.json"),
                    "{\"source\": \"http://127.0.0.1:" + http.getAddress().getPort() + "/extensions/\"}");
            List<String> out = Run.server(dir, "tellarix extensions pull bounty-sim", "tellarix extensions pull nothing",
                    "tellarix extensions list", "tellarix extensions unload bounty-sim", "tellarix extensions");
            assertTrue(out.containsAll(List.of("[TellaRix] Pulled extension bounty-sim 1.0.",
                    "[TellaRix] Could not pull 'nothing': the source has no extension of that name",
                    "[TellaRix] Extensions (1):",
                    "  bounty-sim 1.0 \u2014 Bounty simulation: a price on the head of the player with the most kills",
                    "[TellaRix] Unloaded extension bounty-sim.",
                    "[TellaRix] No extensions pulled. Try /tellarix extensions pull bounty-sim.")), out::toString);
            // Unloading also removes the pulled extension's file.
            assertFalse(Files.exists(dir.resolve("config/tellarix/extensions/bounty-sim.json")));
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            http.stop(0);
        }
    }

    @Test
    void firstStartWritesTheSourceSetting(@TempDir Path dir) throws Exception {
        Run.server(dir);
        // With no config present, the run creates extensions.json with its source on port 8765 of
        // 127.0.0.1.
        assertTrue(Files.readString(dir.resolve("config/tellarix/extensions.json")).contains("\"source\":\"http://127.0.0.1:8765/extensions/\""));
    }
}
