/*
 * Drives a server from console scripts as BotJobsTest does, but first strips formatting codes from
 * every output line so that checks compare plain text. has() asserts that each expected line
 * appears somewhere in the output, in any order. Some checks read the saved settings file. Two of
 * the tests start a second server in the same directory, one to import a kit code and one to read
 * back saved teams.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 5-11 from the console: view inventory, settings, techniques, difficulty, kits, teams, targets. */
class ManageJobsTest {
    static List<String> run(Path dir, String... lines) throws Exception {
        // The pattern "§." removes the section sign and the single character after it, so "§6Bob"
        // becomes "Bob".
        return Run.server(dir, lines).stream().map(l -> l.replaceAll("§.", "")).toList();
    }

    static void has(List<String> out, String... lines) {
        // The failure message is built only when an assertion fails, and it names the missing
        // line.
        for (String l : lines) assertTrue(out.contains(l), () -> l + " not in " + out);
    }

    @Test
    void viewInventorySettingsTechniquesAndDifficulty(@TempDir Path dir) throws Exception {
        // The menu is shown twice, before and after Bob gets apples. The expected slots 27 (bread)
        // and 28 (apples) show that the view follows changes to the inventory. The click on slot 3
        // is the only step between the two retreat readings, true and then false.
        List<String> out = run(dir, "join Alex", "tellarix spawn Bob 5 64 5", "wait 2", "give Bob minecraft:bread 4",
                "as Alex tellarix viewinv Bob", "menu Alex", "give Bob minecraft:apple 2", "wait 1", "menu Alex",
                "tellarix settings", "tellarix settings stun slam chance 40", "as Alex tellarix settings", "menu Alex",
                "click Alex 3", "tellarix settings retreat", "tellarix teamcreate red", "tellarix teamsettings red retreat false",
                "tellarix teamsettings red retreat", "tellarix teamsettings blue list",
                "tellarix techniques stunslam off", "tellarix techniques stunslam variant legacy_1tick",
                "tellarix techniques info stunslam", "tellarix teamtechniques red pearlcatch off",
                "tellarix teamtechniques red info pearlcatch", "tellarix difficulty list", "tellarix difficulty preset hard",
                "tellarix difficulty accuracy 80", "tellarix difficulty elytramace expert", "tellarix difficulty list",
                "tellarix teamdifficulty red preset easy", "tellarix teamdifficulty red strafe 20", "tellarix teamdifficulty red list");
        has(out, "Menu: Inventory: Bob", "27 minecraft:bread 4", "28 minecraft:apple 2", "  retreat = true",
                "[TellaRix] stunslamchance (global) set to 40.", "Menu: TellaRix Settings", "[TellaRix] retreat (global) = false",
                "[TellaRix] retreat (team red) = false", "[TellaRix] Team 'blue' does not exist.",
                "  stunslam 40%  (axe-disable → mace smash)", "  accuracy 80%  (advanced tech)",
                "  elytramace expert (4/5, professional = full strength)", "  strafe 20°  (strafe width)", "  misschance 30%  (aim off-head)");
        // Matched with startsWith because the reply goes on past this prefix.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[TellaRix] stunslam = off (variant legacy_1tick) (global)")), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[TellaRix] pearlcatch = off (team red)")), out::toString);
        // The difficulty preset is saved as the upper-case enum name.
        assertTrue(Files.readString(dir.resolve("config/tellarix-settings.json")).contains("\"difficulty\": \"HARD\""));
    }

    @Test
    void kitsByNameToTeamsAndEveryoneThroughTheMenusAndSplash(@TempDir Path dir) throws Exception {
        // A mutable list, so that the kit lines can be appended below.
        List<String> lines = new ArrayList<>(List.of("join Alex", "join Cara", "join Dan", "tellarix spawn Bob 5 64 5", "wait 2",
                "give Alex minecraft:diamond_sword", "as Alex tellarix createkit pvp", "give Alex minecraft:bread 3",
                "as Alex tellarix updatekit pvp", "tellarix teamcreate red addbot Bob", "tellarix givekit pvp @b",
                "tellarix teamgivekit red pvp", "as Alex tellarix kiticon", "click Alex 0", "click Alex 27",
                "as Alex tellarix givekitall", "click Alex 0", "tellarix getkitid pvp"));
        // Appends 45 createkit lines, making kits k1 to k45 alongside pvp.
        IntStream.rangeClosed(1, 45).forEach(i -> lines.add("as Alex tellarix createkit k" + i));
        lines.addAll(List.of("as Alex tellarix deletekit", "click Alex 53", "menu Alex", "click Alex 0", "click Alex 15", "click Alex 15",
                "tellarix settings kitpotiondosplash true", "as Alex tellarix givekitall", "click Alex 0 0 shift", "close Alex",
                "tp Alex 0 64 0", "tp Cara 0 64 4", "tp Dan 0 64 12", "select Alex 2", "use Alex", "wait 20"));
        List<String> out = run(dir, lines.toArray(String[]::new));
        has(out, "[to Alex] [TellaRix] Updated kit 'pvp' from your inventory.", "[TellaRix] Gave kit 'pvp' to Bob.",
                "[TellaRix] Gave kit 'pvp' to 1 player(s) and bot(s) — team red.",
                "[to Alex] [TellaRix] Set icon for kit pvp to Diamond Sword.",
                "[to Alex] [TellaRix] Gave kit 'pvp' to 4 player(s) and bot(s) — everyone online.",
                "0 minecraft:diamond_sword 1 \"pvp\" [2 item(s) | Click to delete]", "[to Alex] [TellaRix] Kit 'pvp' has been deleted.", "[to Cara] Kit k1 splashed onto you!");
        // Cara, 4 blocks from Alex, is splashed; Dan, 12 blocks away, is not.
        assertFalse(out.contains("[to Dan] Kit k1 splashed onto you!"), out::toString);
        // The getkitid reply starting with VBK3: is reused as an import code in a fresh run.
        String code = out.stream().filter(l -> l.startsWith("VBK3:")).findFirst().orElseThrow();

        // Runs a second server in the same directory. The first run deleted pvp, so the first
        // import keeps that name. The next two imports find it taken and get the suffixes _2 and
        // _3.
        out = run(dir, "join Cara", "tellarix spawn Bob 5 64 5", "wait 2", "tellarix givekitid " + code,
                "tellarix teamgivekitid red " + code, "tellarix givekitallid " + code, "tellarix deletekit list");
        has(out, "[TellaRix] Imported kit 'pvp'.", "[TellaRix] Gave kit 'pvp_2' to 1 player(s) and bot(s) — team red.",
                "[TellaRix] Gave kit 'pvp_3' to 2 player(s) and bot(s) — everyone online.");
    }

    @Test
    void teamsTargetsAlliancesBalanceAndAReload(@TempDir Path dir) throws Exception {
        // Alex and Cara stand 40 blocks apart on the x axis, with the four bots placed between
        // them.
        List<String> out = run(dir, "join Alex", "join Cara", "join Dan plain", "tp Alex -20 64 0", "tp Cara 20 64 0",
                "tellarix spawn B1 0 64 0", "tellarix spawn B2 0 64 1", "tellarix spawn B3 0 64 2", "tellarix spawn B4 0 64 3", "wait 2",
                "as Alex tellarix teamcreate red", "menu Alex", "click Alex 0", "close Alex", "tellarix teamcreate red addbot @b",
                "tellarix teammembers red remove B4", "tellarix teammembers red add B4", "as Dan tellarix teamjoin red",
                "tellarix teamleave Dan", "tellarix teamcreate green", "tellarix teamcreate blue", "as Alex tellarix teamdelete blue",
                "click Alex 11", "tellarix teamtargets blue list", "as Alex tellarix teamtargets red", "click Alex 0", "click Alex 0",
                "close Alex", "tellarix teamtargets red add Alex", "tellarix teamtargets red add Cara", "tellarix teamtargets red revenge off",
                "tellarix teamalliance red add green", "wait 100", "status B1", "status B2", "status B3", "status B4");
        has(out, "Menu: Build Team: red", "[to Alex] [TellaRix] Added bot B1 to team red.", "[TellaRix] Added bot B2 to team red.",
                "[TellaRix] Removed 1 bot(s) from team red.", "[TellaRix] Added 1 bot(s) to team red.",
                "[to Dan] [TellaRix] You joined team red.", "[TellaRix] Removed 1 from their team(s).",
                "[TellaRix] No team named 'blue'.", "[TellaRix] Team red now targeting Cara (2 targets).");
        // Four bots, two targets far apart: two bots went to each.
        List<Double> xs = out.stream().filter(l -> l.startsWith("health ")).map(l -> Double.parseDouble(l.split(" ")[3])).toList();
        // Token 3 of a status line is x, so these counts are the bots near Alex (x = -20) and near
        // Cara (x = 20).
        assertEquals(2, xs.stream().filter(x -> x < -10).count(), out::toString);
        assertEquals(2, xs.stream().filter(x -> x > 10).count(), out::toString);

        // This run issues only list commands, so the team, its targets and the alliance must come
        // from the state saved by the first run.
        out = run(dir, "tellarix teamcreate red list", "tellarix teamtargets red list", "tellarix teamalliance green list");
        // players is (none) because Dan left team red, and revenge stays off as it was set.
        has(out, "  bots = B1, B2, B3, B4", "  players = (none)", "  mode = specific", "  revenge = off", "  targets = Alex, Cara",
                "[TellaRix] Team green is allied with: red");
    }
}
