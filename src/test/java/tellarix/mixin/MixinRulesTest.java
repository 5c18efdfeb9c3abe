/*
 * Runs scripted servers to check that several settings change behavior only after they are
 * switched on. These are silent commands hiding only TellaRix feedback, riptide anywhere, and a
 * halved shield cooldown. It also checks that command use is counted per subcommand in
 * telemetry.json. A last case checks that the combat recorder writes one line per exchange to
 * standard error.
 */
package tellarix.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import tellarix.Run;

class MixinRulesTest {
    @Test
    void silentModeHidesOnlyTellaRixFeedback(@TempDir Path dir) throws Exception {
        List<String> out = Run.server(dir, "join Alex", "tellarix extensions", "tellarix settings silentcommands true",
                "tellarix extensions", "tellarix nick Alex Zed");
        // The extensions reply appears once, before silentcommands is enabled; the settings
        // confirmation is hidden too, while the unprefixed nick message still appears.
        assertEquals(1, out.stream().filter(l -> l.startsWith("[TellaRix] No extensions pulled")).count(), out::toString);
        assertFalse(out.stream().anyMatch(l -> l.contains("silentcommands")), out::toString);
        assertTrue(out.contains("Alex is now nicked as Zed"), out::toString);
    }

    @Test
    void riptideAnywhereOnlyWhenAllowed(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("tellarix_kits"));
        // The kit file holds a trident with riptide 3, given to Alex so he can charge and release
        // it.
        Files.writeString(dir.resolve("tellarix_kits/rip.json"), "{\"0\": {\"id\": \"minecraft:trident\", \"count\": 1,"
                + " \"components\": {\"minecraft:enchantments\": {\"minecraft:riptide\": 3}}}}");
        List<String> out = Run.server(dir, "join Alex", "tellarix givekit rip Alex", "use Alex", "wait 10", "release Alex",
                "status Alex", "tellarix settings riptideanywhere true", "use Alex", "wait 10", "release Alex", "status Alex");
        List<String> status = out.stream().filter(l -> l.startsWith("health")).toList();
        // Status lines start with health. Before the setting Alex is still at 0 64 0 after
        // releasing; after it he has moved.
        assertTrue(status.get(0).contains("pos 0.00 64.00 0.00"), status::toString);
        assertFalse(status.get(1).contains("pos 0.00 64.00 0.00"), status::toString);
    }

    @Test
    void shieldCooldownHalvedOnlyWhenSet(@TempDir Path dir) throws Exception {
        List<String> out = Run.server(dir, "join Alex", "join Bob", "tp Bob 0 64 2", "give Alex minecraft:shield",
                "give Bob minecraft:iron_axe", "use Alex", "hit Bob Alex", "status Alex",
                "tellarix settings fastshieldcooldown true", "wait 100", "use Alex", "hit Bob Alex", "status Alex");
        List<String> status = out.stream().filter(l -> l.startsWith("health")).toList();
        // Each status is read right after the axe hit: 99 ticks of shield cooldown remain without
        // the setting and 49 with it. The 100-tick wait in between outlasts the first cooldown.
        assertTrue(status.get(0).endsWith("cooldown minecraft:shield 99"), status::toString);
        assertTrue(status.get(1).endsWith("cooldown minecraft:shield 49"), status::toString);
    }

    @Test
    void commandsAreCountedPerSubcommand(@TempDir Path dir) throws Exception {
        Run.server(dir, "tellarix version", "tellarix version", "tellarix", "join Alex", "as Alex /tellarix list", "wait 1200");
        JsonObject counts = JsonParser.parseString(Files.readString(dir.resolve("config/tellarix/telemetry.json"))).getAsJsonObject();
        // Four commands ran: two version calls, one bare tellarix and one list run by Alex, and
        // the bare call is recorded under (bare).
        assertEquals(4, counts.get("commands_run").getAsInt());
        assertEquals("{\"(bare)\":1,\"list\":1,\"version\":2}", counts.get("command").toString());
    }

    @Test
    void oneRecorderLinePerExchange(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Standard error is redirected into a buffer to capture recorder lines, and the finally
        // block restores it even if the run throws.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            Run.server(dir, "join Alex", "join Bob", "hit Alex Bob", "wait 20", "hit Bob Alex", "wait 100", "hit Alex Bob", "wait 100");
        } finally {
            System.setErr(err);
        }
        List<String> lines = log.toString(StandardCharsets.UTF_8).lines().filter(l -> l.contains("Combat:")).toList();
        assertEquals(2, lines.size(), lines::toString);
        // The two hits 20 ticks apart form one 1.1s exchange. The 100-tick wait closes it, so the
        // last hit opens a second exchange with a single hit on one side.
        assertTrue(lines.get(0).endsWith("Combat: Alex vs Bob - 1 hit(s) 1.0 damage / 1 hit(s) 1.0 damage, 1.1s"), lines::toString);
        assertTrue(lines.get(1).endsWith("Combat: Alex vs Bob - 1 hit(s) 1.0 damage / 0 hit(s) 0.0 damage, 0.0s"), lines::toString);
    }
}
