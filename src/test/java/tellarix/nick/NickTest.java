/*
 * Starts a loopback HTTP server running SkinService as the signing service named in skins.json,
 * then nicks one player through a chain of names. The test checks name validation and that a
 * reused skin is signed only once. It also checks that an unusable skin falls back to a name-only
 * nick and that stop restores the real name seen in join messages.
 */
package tellarix.nick;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.services.SkinService;
import tellarix.Run;

class NickTest {
    @Test
    void nickChecksTheNameSignsASkinOnceAndStopRestores(@TempDir Path dir) throws Exception {
        SkinService signer = new SkinService();
        // Port 0 lets the system choose a free port, which is then written into skins.json.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/sign", signer);
        http.start();
        try {
            Path skins = Files.createDirectories(dir.resolve("config/tellarix/skins"));
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", skins.resolve("steve.png").toFile());
            // steve.png is a valid 64 by 64 image; tiny.png is 8 by 8, which the signer refuses.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", skins.resolve("tiny.png").toFile());
            Files.writeString(dir.resolve("config/tellarix/skins.json"),
                    "{\"signingService\": \"http://127.0.0.1:" + http.getAddress().getPort() + "/sign\"}");
            // Each nick command names the player by his current name, Alex then Zed, Kay and Lou,
            // so every message reflects the previous step.
            List<String> out = Run.server(dir, "join Alex", "tellarix nick Alex bad-name",
                    "tellarix nick Alex Zed steve", "sleep 2000", "tellarix nick Zed Kay steve", "join Bob",
                    "tellarix nick Kay Lou tiny", "sleep 2000", "tellarix nick Lou stop", "join Carl");
            assertTrue(out.contains("Nick must be 1-16 letters/digits/underscores"), out::toString);
            assertTrue(out.contains("Alex is now nicked as Zed with skin steve"), out::toString);
            assertTrue(out.contains("Zed is now nicked as Kay with skin steve"), out::toString);
            assertEquals(1, signer.signed.get(), "the second use comes from the cache");
            // Bob's join message is addressed to Kay, and after stop Carl's join message goes to
            // Alex, so the recipient's shown name follows the nick.
            assertTrue(out.contains("[to Kay] Bob joined the game"), out::toString);
            assertTrue(out.contains("The skin signing service refused 'tiny': A skin must be 64x64 or 64x32 pixels"
                    + " \u2014 nicking name only"), out::toString);
            assertTrue(out.contains("Lou is back to their real identity"), out::toString);
            assertTrue(out.contains("[to Alex] Carl joined the game"), out::toString);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            http.stop(0);
        }
    }
}
