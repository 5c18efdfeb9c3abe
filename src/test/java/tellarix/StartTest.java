/*
 * Feeds a join, a give and an inventory listing through the console, then checks that Alex saw the
 * join message and that the sword shows up in the printed inventory.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void aPlayerJoinsThroughTheConsole(@TempDir Path dir) throws Exception {
        List<String> out = Run.server(dir, "join Alex", "give Alex minecraft:diamond_sword 1", "inv Alex");
        assertTrue(out.contains("[to Alex] Alex joined the game"), out::toString);
        assertTrue(out.contains("0 minecraft:diamond_sword 1"), out::toString);
    }
}
