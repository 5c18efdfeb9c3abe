/*
 * Drives a scripted server through Run.server and checks the chat, menu and inventory lines it
 * prints for the kit workflow. The workflow covers saving a kit from an inventory and giving it
 * through two chained menus. It also covers restoring a kit from an item and sharing it as a VBK3
 * code that a second run imports under a fresh name. A last case treats cut-off kit or icon JSON
 * as a missing kit.
 */
package tellarix.kit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tellarix.Run;

class KitJobTest {
    @Test
    void createGiveThroughTheMenusPotionAndShare(@TempDir Path dir) throws Exception {
        // The regex strips every section sign and the character after it, so assertions compare
        // plain text. The kit is created while Alex holds only the sword, so the bread given
        // afterwards must not survive the give.
        List<String> out = Run.server(dir, "join Alex", "give Alex minecraft:diamond_sword",
                "as Alex tellarix createkit pvp", "give Alex minecraft:bread 3",
                "as Alex tellarix givekit", "menu Alex", "click Alex 0", "menu Alex", "click Alex 0", "inv Alex",
                "as Alex tellarix givekit", "click Alex 0 shift", "close Alex", "select Alex 1", "use Alex",
                "tellarix getkitid pvp").stream().map(l -> l.replaceAll("§.", "")).toList();
        assertTrue(out.contains("[to Alex] [TellaRix] Saved kit 'pvp' from your inventory."), out::toString);
        assertTrue(out.contains("Menu: Give a Kit"), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("0 minecraft:chest 1 \"pvp\" [1 item(s) | Click to give")), out::toString);
        assertTrue(out.contains("0 minecraft:player_head 1 \"Alex\" [Click to give pvp]"), out::toString);
        assertTrue(out.contains("[to Alex] [TellaRix] Gave kit pvp to Alex."), out::toString);
        assertTrue(out.contains("0 minecraft:diamond_sword 1"), out::toString);
        // Bread is searched for only from the give message onward, so earlier output about handing
        // out the bread does not count.
        List<String> after = out.subList(out.indexOf("[to Alex] [TellaRix] Gave kit pvp to Alex."), out.size());
        assertFalse(after.stream().anyMatch(l -> l.contains("minecraft:bread")), out::toString);
        assertTrue(out.contains("[to Alex] Kit pvp restored!"), out::toString);
        String code = out.stream().filter(l -> l.startsWith("VBK3:")).findFirst().orElseThrow();

        // The second run reuses dir, so the saved pvp kit is still on disk and the import picks
        // pvp_2 instead of overwriting it.
        out = Run.server(dir, "join Bob", "tellarix givekitid Bob " + code, "inv Bob");
        assertTrue(out.contains("[TellaRix] Imported kit 'pvp_2'.") && out.contains("[to Bob] [TellaRix] You have been given kit pvp_2."), out::toString);
        assertTrue(out.contains("0 minecraft:diamond_sword 1"), out::toString);
    }

    @Test
    void aTruncatedKitOrIconFileReadsAsNoKit(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("tellarix_kits"));
        // Both files stop mid-object and cannot parse as complete JSON. The kit must count as not
        // found, yet still be listed in the menu with 0 items.
        Files.writeString(dir.resolve("tellarix_kits/cut.json"), "{\"0\": {\"id\": \"minecraft:bread\"");
        Files.writeString(dir.resolve("tellarix_kits/cut.icon.json"), "{\"id\": ");
        List<String> out = Run.server(dir, "join Alex", "tellarix givekit cut Alex", "as Alex tellarix givekit", "menu Alex")
                .stream().map(l -> l.replaceAll("§.", "")).toList();
        assertTrue(out.contains("[TellaRix] Kit 'cut' not found. Run /tellarix givekit list."), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("0 minecraft:chest 1 \"cut\" [0 item(s)")), out::toString);
    }
}
