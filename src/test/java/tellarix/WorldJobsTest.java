/*
 * Runs three scripted console sessions through Run.server and checks the printed lines, plus in
 * one case the saved settings file and in another what was logged to System.err. The sessions
 * cover random loot chests and random gear with an FFA bot that loots and then fights, a null
 * portal that builds, spawns team soldiers and then disappears, and a bot that defends the player
 * it follows. Position and health come from "health ..." status lines, which are read in the order
 * they were printed.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldJobsTest {
    /**
     * Takes the second space-separated token as the health value, so "health 17.5 pos ..." gives
     * 17.5; a line without a second token throws.
     */
    private static float health(String statusLine) {
        return Float.parseFloat(statusLine.split(" ")[1]);
    }

    @Test
    void randomGearLootChestsAndAnFfaBotThatLootsThenFights(@TempDir Path dir) throws Exception {
        // Two chests end up placed near Alex, one plain chest and one given by randomchestloot,
        // which is the count the replace step reports. Bob is geared through his team and then
        // killed, so Cid is the only bot left when FFA starts.
        List<String> out = Run.server(dir, "join Alex", "give Alex minecraft:chest", "use Alex 3 63 3",
                "as Alex /tellarix randomchestloot", "use Alex -3 63 3", "tellarix randomchestloot replace",
                "tellarix randomgearconfig allownetherite false", "tellarix randomgearconfig list",
                "tellarix spawn Bob 9 64 9", "tellarix teamcreate red addbot Bob", "tellarix teamrandomgear red", "inv Bob",
                "tellarix kill Bob", "tellarix spawn Cid 6 64 6", "give Cid minecraft:wooden_sword", "tellarix ffa start", "wait 300", "status Alex", "inv Cid");
        assertTrue(out.contains("[to Alex] [TellaRix] Gave you a Random Loot Chest \u2014 place it and it fills with random loot"
                + " (a different table each time)."), out::toString);
        assertTrue(out.contains("[TellaRix] Turned 2 chest(s) within 16 blocks into Random Loot Chests \u2014 each rolled separately."),
                out::toString);
        assertTrue(out.contains("  allownetherite = off"), out::toString);
        assertTrue(out.contains("[TellaRix] Rolled random gear for 1 bot(s) on team red."), out::toString);
        // The pattern accepts a sword of any material in any slot, with a count of 1.
        assertTrue(out.stream().anyMatch(l -> l.matches("\\d+ minecraft:\\w+_sword 1")), out::toString);
        assertTrue(out.contains("[TellaRix] FFA loot mode ON for 1 bot(s) \u2014 they'll gear up from chests, then fight."), out::toString);
        // Walks back from the last line to the newest "health" line, which is the status of Alex
        // after the 300-tick wait; everything after it is the inventory listing for Cid.
        int alex = out.size() - 1;
        while (!out.get(alex).startsWith("health")) alex--;
        // Health below 20 shows that Cid attacked Alex within the 300 ticks.
        assertTrue(health(out.get(alex)) < 20, out.get(alex));
        // looted: more than the sword it was given (which keeps a loot of a lone mace, swung only in a fall, from leaving Alex unhurt)
        assertTrue(out.subList(alex + 1, out.size()).stream().anyMatch(l -> l.matches("\\d+ minecraft:.*") && !l.contains("wooden_sword")), out::toString);
        // The allownetherite change made through the console must also have been written to the
        // settings file.
        assertTrue(Files.readString(dir.resolve("config/tellarix-settings.json")).contains("\"allownetherite\": false"));
    }

    @Test
    void nullPortalBuildsSpawnsKittedTeamSoldiersAndBreaks(@TempDir Path dir) throws Exception {
        // Alex is teleported above the portal site and given 10 ticks to land before the first
        // status; the 80-tick wait before the second status is what lets the portal break.
        List<String> out = Run.server(dir, "join Alex", "tellarix nullportalconfig jointeam true",
                "tellarix nullportalconfig team nullarmy", "tellarix nullportalspawn 10 64 -3 3", "tp Alex 11.5 70 -3", "wait 10",
                "status Alex", "as Alex /tellarix viewinv @b", "menu Alex", "tellarix teamcreate nullarmy list", "wait 80",
                "status Alex");
        // The first status line is the one after the 10-tick wait and the second the one after the
        // 80-tick wait.
        List<String> status = out.stream().filter(l -> l.startsWith("health")).toList();
        assertTrue(status.get(0).contains("pos 11.50 69.00 -3.00"), status::toString); // on top of the obsidian frame
        assertTrue(status.get(1).contains("pos 11.50 64.00 -3.00"), status::toString); // the portal is gone
        assertTrue(out.contains("27 minecraft:netherite_sword 1"), out::toString); // the built-in kit (vantorP's has one too)
        // Exactly three comma-separated bot names in the nullarmy listing show that the soldiers
        // joined the team set by the nullportalconfig lines.
        assertTrue(out.stream().anyMatch(l -> l.matches("  bots = \\w+, \\w+, \\w+")), out::toString);
    }

    @Test
    void aBotJoinsWithLuckPermsDataNoTrinketSyncAndDefendsThePlayerItFollows(@TempDir Path dir) throws Exception {
        // System.err is captured so the log lines about bot join and trinket sync can be checked.
        // It is restored in finally, so a failing run cannot leave it redirected for later tests.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        List<String> out;
        try {
            // Cid is placed 3 blocks from the spot where Alex fires the wind charge. Later Cid
            // hits Alex, and the 40-tick wait gives Bob, who follows Alex, time to strike back.
            out = Run.server(dir, "join Alex", "join Cid plain", "tellarix spawn Bob 2 64 0", "tellarix follow Bob Alex",
                    "tp Cid 0 64 3", "give Alex minecraft:wind_charge", "use Alex", "wait 5", "status Cid", "hit Cid Alex",
                    "wait 40", "status Cid");
        } finally {
            System.setErr(err);
        }
        String logged = log.toString(StandardCharsets.UTF_8);
        assertTrue(logged.contains("Pre-loaded LuckPerms data for bot 'Bob' so it won't be kicked on join."), logged);
        assertTrue(logged.contains("Synced trinket slots to Cid"), logged);
        // Trinket slots are synced to Cid but not to Bob, and the logged text is what tells the
        // two cases apart.
        assertFalse(logged.contains("Synced trinket slots to Bob"), logged);
        List<String> status = out.stream().filter(l -> l.startsWith("health")).toList();
        assertFalse(status.get(0).contains("pos 0.00 64.00 3.00"), status::toString); // the wind charge's burst pushed Cid
        assertTrue(health(status.get(1)) < 20, status::toString); // Bob hit back at Alex's attacker
    }
}
