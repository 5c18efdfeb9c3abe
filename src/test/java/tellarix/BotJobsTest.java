/*
 * Runs a whole server from a script of console lines through Run.server, then checks the printed
 * lines and the files left in the temporary directory. Output mixes chat echoes, TellaRix replies
 * and status lines of the form "health H pos X Y Z". status() keeps only the status lines, in
 * order, so each test reads them by the order of its own status commands. pos() then reads one
 * coordinate from such a line.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bot jobs run from the console: start, spawning, orders, play styles, freeze, the AI's fights, name tags. */
class BotJobsTest {
    /**
     * Filters on the "health" prefix, so index i is the i-th status line printed in the run.
     */
    private static List<String> status(List<String> out) {
        return out.stream().filter(l -> l.startsWith("health")).toList();
    }

    /** The status line's x (0), y (1) or z (2). */
    private static double pos(String status, int axis) {
        // The line "health 20.0 pos 0.00 64.00 1.00" splits into health, 20.0, pos, 0.00, 64.00
        // and 1.00, so axis 0 reads token 3 (0.00) and axis 2 reads token 5 (1.00).
        return Double.parseDouble(status.split(" ")[3 + axis]);
    }

    @Test
    void settingsAreSavedOnStopAndLoadedOnTheNextStart(@TempDir Path dir) throws Exception {
        // A wait of 1200 ticks covers one Telemetry.WRITE_EVERY_TICKS interval, so each run gets a
        // chance to write telemetry.json.
        List<String> out = Run.server(dir, "tellarix version", "wait 1200");
        assertTrue(out.contains("[TellaRix] Version: 1.0.0"), out::toString);
        assertTrue(Files.isRegularFile(dir.resolve("config/tellarix/extensions.json")));
        Path file = dir.resolve("config/tellarix-settings.json"); // nothing but the stop wrote it
        // Edits the saved settings between the two runs; the replace matches only the exact
        // pretty-printed text "advancedSpawn": false.
        Files.writeString(file, Files.readString(file).replace("\"advancedSpawn\": false", "\"advancedSpawn\": true"));
        // The second run must read the edited file and report true. Its one tellarix command,
        // added to the first run's saved count, should give commands_run 2.
        out = Run.server(dir, "tellarix settings advancedspawn", "wait 1200");
        assertTrue(out.contains("[TellaRix] advancedspawn (global) = true"), out::toString);
        // the telemetry counters tick on and keep their totals across the restart
        assertEquals(2, JsonParser.parseString(Files.readString(dir.resolve("config/tellarix/telemetry.json")))
                .getAsJsonObject().get("commands_run").getAsInt());
    }

    @Test
    void spawnListKillAndPlayStyles(@TempDir Path dir) throws Exception {
        // Carl is spawned twice: the first attempt is refused while advancedspawn is off, and the
        // second succeeds after the setting is turned on. The later list lines record how many
        // bots exist at each point.
        List<String> out = Run.server(dir, "join Alex", "give Alex minecraft:diamond_sword", "as Alex tellarix createkit pvp",
                "as Alex tellarix spawn Bob", "tellarix spawn Carl 5 64 5 pvp", "tellarix settings advancedspawn true",
                "tellarix spawn Carl 5 64 5 pvp", "inv Carl", "status Bob", "tellarix stunslampractice",
                "tellarix mass_spawn 2 20 64 20", "tellarix list", "tellarix teamcreate red",
                "tellarix teammass_spawn red 1 pvp", "tellarix list", "tellarix teamcreate red list",
                "tellarix playstyle aggressive Bob", "tellarix playstyle safe all", "tellarix teamplaystyle red defensive",
                "tellarix playstyle list", "tellarix kill Bob", "tellarix kill", "tellarix list");
        assertTrue(out.contains("[to Alex] Bob joined the game"), out::toString);
        assertTrue(out.contains("[TellaRix] Kit spawn is off. Enable it with /tellarix settings advancedspawn true."));
        // The inventory dump must show the kit's diamond sword in slot 0 of Carl, proving the kit
        // spawn worked.
        assertTrue(out.contains("0 minecraft:diamond_sword 1") && out.contains("health 20.0 pos 0.00 64.00 1.00"), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[TellaRix] Stun-slam practice dummy stunslamprac spawned")));
        // mass spawns join one per tick
        List<String> lists = out.stream().filter(l -> l.startsWith("[TellaRix] Active: ")).toList();
        // Each list line is split on ", ", so the count is the number of names active when that
        // list command ran.
        assertEquals(4, lists.get(0).split(", ").length, lists::toString);
        assertEquals(6, lists.get(1).split(", ").length, lists::toString);
        assertTrue(out.stream().anyMatch(l -> l.matches("  bots = \\w+")), out::toString);
        assertTrue(out.contains("[TellaRix] Set 1 bot(s) to playstyle aggressive."), out::toString);
        // The playstyle command with "all" reaches every one of the 6 bots, overriding Bob's
        // earlier aggressive setting.
        assertTrue(out.contains("[TellaRix] Set ALL 6 bot(s) to playstyle safe."), out::toString);
        assertTrue(out.contains("  Bob = safe") && out.stream().anyMatch(l -> l.endsWith(" = defensive")), out::toString);
        // After Bob is killed by name, the bare kill removes the other 5 of the 6.
        assertTrue(out.contains("[TellaRix] Killed Bob.") && out.contains("[TellaRix] Killed 5 bot(s)."), out::toString);
        // The final list, after both kills, must find nothing.
        assertTrue(out.get(out.size() - 1).equals("[TellaRix] No bots active."), out::toString);
    }

    @Test
    void ordersFreezeAndStares(@TempDir Path dir) throws Exception {
        List<String> out = Run.server(dir, "join Alex", "tellarix spawn Bob 0 64 3", "tellarix spawn Carl 0 64 -3",
                "tellarix lookat Bob Carl", "tellarix attack Alex Bob", "wait 40", "status Alex",
                "tellarix lookat Bob stop", "wait 40", "status Alex", "tellarix attack stop Bob",
                "tellarix teamcreate red addbot Carl", "tellarix teamlookat red Alex", "tellarix teamlookat red stop",
                "tellarix movement freeze", "tellarix follow Bob Alex", "tp Alex 20 64 0", "wait 40", "status Bob",
                "tellarix movement unfreeze", "wait 100", "status Bob", "tellarix follow Bob stop",
                "tellarix teamfollow red Alex line", "tellarix teamfollow red stop", "tellarix teamtp red 50 64 50", "status Carl");
        List<String> status = status(out);
        // Bob was told to attack Alex while staring at Carl, and Alex still has full health and
        // has not moved.
        assertEquals("health 20.0 pos 0.00 64.00 0.00", status.get(0)); // staring, not fighting
        assertTrue(out.contains("[TellaRix] Bob stopped staring — back to normal AI."), out::toString);
        // Once the stare stops, the attack order goes ahead. The prefix check accepts any health
        // starting with 1, such as 14.0, but not the full 20.0.
        assertTrue(status.get(1).startsWith("health 1") && !status.get(1).startsWith("health 20"), status::toString);
        assertTrue(out.contains("[TellaRix] Team red stopped staring — back to normal AI."), out::toString);
        // Alex is teleported to x = 20. Bob stays below x 5 while frozen and passes x 15 within
        // 100 ticks of the unfreeze.
        assertTrue(pos(status.get(2), 0) < 5 && pos(status.get(3), 0) > 15, status::toString); // frozen, then following
        assertTrue(out.contains("[TellaRix] Bob stopped following."), out::toString);
        assertTrue(out.contains("[TellaRix] 1 bot(s) on team red are now escorting Alex in line formation."), out::toString);
        // The team teleport must place Carl exactly at the given coordinates.
        assertEquals("health 20.0 pos 50.00 64.00 50.00", status.get(4));
    }

    @Test
    void botsFightToTheEndTakeRevengeWanderAndWearTeamColours(@TempDir Path dir) throws Exception {
        List<String> out = Run.server(dir, "join Alex", "tellarix spawn Carl 0 64 2", "hit Alex Carl", "wait 200",
                "status Alex", "tellarix kill Carl", "tellarix spawn Dan 30 64 30", "tellarix settings wanderwhenidle true",
                "tellarix settings nametagcolour gold", "tellarix teamcreate red addbot Dan",
                "tellarix teamsettings red nametagcolour red", "wait 300", "status Dan", "status Alex",
                "tellarix spawn Bob 0 64 20", "give Bob minecraft:bow", "give Bob minecraft:arrow 16",
                "tellarix attack Alex Bob", "wait 300", "status Alex", "status Bob");
        List<String> status = status(out);
        // Alex lost health to Carl's counterattack. Later Alex's tag reads &6, and gold is index 6
        // in NameTagColour.COLOURS.
        assertTrue(!status.get(0).startsWith("health 20") && status.get(2).endsWith(" name \"&6Alex\""), status::toString);
        // The team colour wins over the global one for Dan: red is index 12, written c. Wandering
        // must also have moved Dan off his spawn point.
        assertTrue(status.get(1).endsWith(" name \"&cDan\"") && !status.get(1).contains("pos 30.00 64.00 30.00"), status::toString);
        assertTrue(out.contains("[to Alex] Alex was slain by Bob"), out::toString); // shot from 20 blocks
        // Alex ends dead, while Bob, spawned at z = 20, is still more than 10 blocks out, so the
        // kill came from range.
        assertTrue(status.get(3).startsWith("health 0.0") && pos(status.get(4), 2) > 10, status::toString);
    }
}
