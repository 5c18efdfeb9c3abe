/*
 * Tests the static team registry in TeamManager. It covers bot and player membership with names
 * matched ignoring case, and alliances that are stored both ways and cleaned up. It also covers
 * per-bot target pins, which TeamTargetBalancer sets and which changing targets or mode, or a
 * target going offline, clears. Because the registry outlives each test, noTeams deletes every
 * team and kills every bot both before and after each test.
 */
package tellarix.team;

import tellarix.StandinWorld;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tellarix.bot.BotManager;

class TeamManagerTest extends StandinWorld {

    @BeforeEach
    @AfterEach
    void noTeams() {
        TeamManager.teamNames().forEach(TeamManager::delete);
        BotManager.killAll(server);
    }

    @Test
    void membersAreOnOneTeamAndAlliancesGoBothWays() {
        // Adding bot1 to blue moves Bot1 off red, and BOT3 is already on blue, so the counts are
        // 2, 2 and 0 and red keeps only Bot2.
        assertEquals(2, TeamManager.addBotsToTeam("red", List.of("Bot1", "Bot2")));
        assertEquals(2, TeamManager.addBotsToTeam("blue", List.of("bot1", "Bot3")));
        assertEquals(0, TeamManager.addBotsToTeam("blue", List.of("BOT3")));
        assertEquals(Set.of("Bot2"), TeamManager.get("red").getBotNames());
        TeamManager.addPlayerToTeam("red", "Alice");
        // Players follow the same rule: alice moves Alice to blue, leaving red with no players,
        // and she is not found as a bot.
        TeamManager.addPlayerToTeam("blue", "alice");
        assertEquals("blue", TeamManager.getTeamForMember("ALICE").getName());
        assertTrue(TeamManager.get("red").getPlayerNames().isEmpty());
        assertNull(TeamManager.getTeamForBot("Alice"));

        assertTrue(TeamManager.isAlliedWithBot("Bot3", "Alice"));
        assertFalse(TeamManager.isAlliedWithBot("Bot2", "Alice"));
        // Alliances are stored both ways, so adding it again from blue returns false, and red's
        // Bot2 becomes allied with blue's Alice.
        assertTrue(TeamManager.addAlliance("red", "blue"));
        assertFalse(TeamManager.addAlliance("blue", "red"));
        assertTrue(TeamManager.isAlliedWithBot("Bot2", "alice"));
        assertFalse(TeamManager.isAlliedWithBot("Bot2", "Stranger"));
        assertFalse(TeamManager.isAlliedWithBot("Stranger", "Bot2"));
        TeamManager.getOrCreate("green");
        TeamManager.addAlliance("green", "red");
        // Red is allied with blue and green, so clearing it removes 2 and also empties both of
        // their ally lists.
        assertEquals(2, TeamManager.clearAlliances("red"));
        assertTrue(TeamManager.get("blue").getAllies().isEmpty() && TeamManager.get("green").getAllies().isEmpty());
        TeamManager.addAlliance("red", "blue");
        TeamManager.delete("blue");
        assertTrue(TeamManager.get("red").getAllies().isEmpty());
        // Nobody is not a member, so only bot2 counts.
        assertEquals(1, TeamManager.removeBotsFromTeam("red", List.of("bot2", "Nobody")));
    }

    @Test
    void targetAndModeChangesDropTheBalancersPins() {
        TeamManager.addBotsToTeam("red", List.of("Bot1"));
        TeamManager.setMode("red", TeamManager.TargetMode.SPECIFIC);
        TeamManager.setTargets("red", List.of("Alice", "Bob"));
        TeamManager.BotTeam red = TeamManager.get("red");
        // setTargetAssignment sets the pin by hand; getAssignedTarget then finds it under bot1 in
        // any case.
        red.setTargetAssignment("Bot1", "Bob");
        assertEquals("Bob", TeamManager.getAssignedTarget("bot1"));
        assertTrue(TeamManager.targetNamesContains(red.getTargetNames(), " alice "));

        Set<String> targets = new LinkedHashSet<>(red.getTargetNames());
        // toggleTargetName removes a name already present, ignoring case, and adds a missing one
        // trimmed, which leaves Bob then Carol.
        TeamManager.toggleTargetName(targets, "ALICE");
        TeamManager.toggleTargetName(targets, "Carol ");
        assertEquals(List.of("Bob", "Carol"), List.copyOf(targets));
        TeamManager.setTargets("red", targets);
        // The pin is dropped even though Bob is still among the new targets.
        assertNull(TeamManager.getAssignedTarget("Bot1"));

        red.setTargetAssignment("Bot1", "Bob");
        TeamManager.setMode("red", TeamManager.TargetMode.ALL_PLAYERS);
        assertEquals(TeamManager.TargetMode.ALL_PLAYERS, red.getMode());
        assertNull(TeamManager.getAssignedTarget("Bot1"));
    }

    @Test
    void aTargetGoingOfflineDropsTheBalancersPinsAtTheNextCheck() throws Exception {
        FabricLoader.standinInit(EnvType.SERVER, dir); // bots join through the mod
        join("Alice", 0.5, 9.5);
        class_3222 carol = join("Carol", 9.5, 0.5);
        BotManager.spawn(server, "Bot1", 0.5, 64, 0.5, 0f, 0f, "minecraft:overworld");
        BotManager.spawn(server, "Bot2", 1.5, 64, 0.5, 0f, 0f, "minecraft:overworld");
        TeamManager.addBotsToTeam("red", List.of("Bot1", "Bot2"));
        TeamManager.setMode("red", TeamManager.TargetMode.SPECIFIC);
        TeamManager.setTargets("red", List.of("Alice", "Carol"));
        // Twenty balancer ticks give each of the two bots a different target.
        for (int i = 0; i < 20; i++) TeamTargetBalancer.tick(server);
        assertEquals(Set.of("Alice", "Carol"), Set.of(TeamManager.getAssignedTarget("Bot1"), TeamManager.getAssignedTarget("Bot2")));
        server.method_3760().standinRemove(carol);
        for (int i = 0; i < 20; i++) TeamTargetBalancer.tick(server);
        // Both pins are cleared, not only the one on Carol.
        assertNull(TeamManager.getAssignedTarget("Bot1"));
        assertNull(TeamManager.getAssignedTarget("Bot2"));
    }
}
