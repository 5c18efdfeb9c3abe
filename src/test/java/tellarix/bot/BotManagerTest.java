/*
 * Exercises BotManager's static bot registry against a fresh server for each test. It covers name
 * refusal and case-insensitive lookups, queued spawns that start one per server tick and pick up
 * pending kits, and kill clearing every piece of per-bot state. FabricLoader.standinInit is
 * pointed at the temporary directory before the server is built. Because the registry is static,
 * killAll after each test empties it so the next test starts with no bots.
 */
package tellarix.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2535;
import net.minecraft.class_3222;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tellarix.bot.ai.FollowFormation;
import tellarix.fakeplayer.bot.BotPlayer;

class BotManagerTest {
    @TempDir Path dir;
    MinecraftServer server;

    @BeforeEach
    void server() throws Exception {
        FabricLoader.standinInit(EnvType.SERVER, dir);
        server = new MinecraftServer(dir);
        server.method_3735();
    }

    @AfterEach
    void noBots() {
        BotManager.killAll(server);
    }

    /**
     * Spawns at 0.5, 64, 0.5 in the overworld with zero yaw and pitch; the result is false when
     * the name is refused.
     */
    boolean spawn(String name) {
        return BotManager.spawn(server, name, 0.5, 64, 0.5, 0f, 0f, "minecraft:overworld");
    }

    /**
     * Copies the names into a list so the queue test can compare order with List.of.
     */
    List<String> names() {
        return new ArrayList<>(BotManager.getBotNames());
    }

    @Test
    void takenNamesAreRefusedAndLookupsIgnoreCase() {
        // Alice joins through the player list as a regular player, so her name counts as taken for
        // bots.
        class_3222 alice = new class_3222(server, server.method_30002(), new GameProfile(UUID.randomUUID(), "Alice"));
        server.method_3760().method_14570(new class_2535(), alice, new class_8792());
        assertTrue(spawn("Bob"));
        // Name clashes are checked without regard to case: "bob" is refused after "Bob", and
        // "alice" after the player Alice.
        assertFalse(spawn("bob"));
        assertFalse(spawn("alice"));
        // peekSpawnStaticBlockReason gives a reason without spawning anything: a taken name or a
        // name with a space gets a non-null reason, and the free name "Carl" gets null.
        assertNotNull(BotManager.peekSpawnStaticBlockReason(server, "BOB"));
        assertNotNull(BotManager.peekSpawnStaticBlockReason(server, "no spaces"));
        assertNull(BotManager.peekSpawnStaticBlockReason(server, "Carl"));

        // The stored name keeps the case it was spawned with, and the returned set itself matches
        // case exactly.
        assertEquals(Set.of("Bob"), BotManager.getBotNames());
        assertFalse(BotManager.getBotNames().contains("bob"));
        assertEquals("Bob", BotManager.resolveCanonicalBotName("BOB"));
        class_3222 bob = BotManager.resolveTrackedBotPlayer(server, "bOb");
        assertTrue(bob instanceof BotPlayer && bob.method_5752().contains("tellarix"));
        assertTrue(server.method_3760().method_14571().contains(bob));
        // The resolvers differ in what they skip: the non-bot lookup ignores Bob, the
        // player-or-bot lookup finds either kind, and resolveOtherPlayerByName leaves out the
        // player passed in, so Bob cannot find himself but a null first argument finds him.
        assertNull(BotManager.resolveNonBotPlayerByName(server, "bob"));
        assertSame(alice, BotManager.resolveNonBotPlayerByName(server, "ALICE"));
        assertSame(bob, BotManager.resolvePlayerOrBotByName(server, "BOB"));
        assertSame(alice, BotManager.resolvePlayerOrBotByName(server, "alice"));
        assertNull(BotManager.resolveOtherPlayerByName(server, bob, "bob"));
        assertSame(bob, BotManager.resolveOtherPlayerByName(server, null, "bob"));
    }

    @Test
    void queuedSpawnsStartOnePerTickAndGetTheirPendingKits() {
        for (String n : List.of("Q1", "Q2", "Q3")) {
            assertTrue(BotManager.queueSpawn(server, n, 0.5, 64, 0.5, 0f, 0f, "minecraft:overworld"));
        }
        // A queued name blocks a second queue entry that differs only in case, and it counts as
        // tracked before the bot has joined.
        assertFalse(BotManager.queueSpawn(server, "q1", 0.5, 64, 0.5, 0f, 0f, "minecraft:overworld"));
        assertTrue(BotManager.isTrackedBotName("q2"));
        // Every kit entry is an empty stack except index 0, so slot 0 alone shows whether the kit
        // was applied.
        class_1799[] kit = new class_1799[41];
        Arrays.fill(kit, class_1799.field_8037);
        kit[0] = new class_1799(class_1802.field_8550);
        // The kit is registered under the lowercase name and still reaches Q2.
        BotManager.setPendingKit("q2", kit);
        assertTrue(names().isEmpty());

        // Each onServerTick starts exactly one queued bot, in queue order: Q1 after the first
        // tick, Q2 after the second, Q3 after the third.
        BotManager.onServerTick(server);
        assertEquals(List.of("Q1"), names());
        BotManager.onServerTick(server);
        assertEquals(List.of("Q1", "Q2"), names());
        assertTrue(BotManager.resolveTrackedBotPlayer(server, "Q2").method_31548().method_5438(0).method_31574(class_1802.field_8550));
        // Q1 had no pending kit, so its slot 0 holds nothing from Q2's kit.
        assertTrue(BotManager.resolveTrackedBotPlayer(server, "Q1").method_31548().method_5438(0).method_7960());
        BotManager.onServerTick(server);
        assertEquals(List.of("Q1", "Q2", "Q3"), names());

        // A kit for a bot that has already joined arrives at the next tick.
        BotManager.setPendingKit("Q3", kit);
        BotManager.onServerTick(server);
        assertTrue(BotManager.resolveTrackedBotPlayer(server, "Q3").method_31548().method_5438(0).method_31574(class_1802.field_8550));
    }

    @Test
    void killRemovesTheBotAndForgetsItsState() {
        // The practice flag is set by name before the bot exists and is still reported once the
        // bot is spawned.
        BotManager.markPracticeBot("Dummy");
        assertTrue(spawn("Dummy"));
        class_3222 dummy = BotManager.resolveTrackedBotPlayer(server, "Dummy");
        BotManager.setFollowTarget("Dummy", "Alice", FollowFormation.Type.NONE, 2, true);
        BotManager.setLookAtTarget("Dummy", "Alice");
        BotManager.setAttackTarget("Dummy", "Alice");
        BotManager.setFfaLootMode("Dummy", true);
        assertTrue(BotManager.isPracticeBot("dummy"));
        // followGroup matches the leader name "alice" against the "Alice" given to
        // setFollowTarget, so leader names are compared without case.
        assertEquals(List.of("Dummy"), BotManager.followGroup("alice", true));
        assertTrue(BotManager.isFollowElytra("DUMMY"));

        // Kill accepts the name in any case, removes the player from the server's list and marks
        // the entity through method_31481.
        assertTrue(BotManager.kill(server, "DUMMY"));
        assertFalse(server.method_3760().method_14571().contains(dummy));
        assertTrue(dummy.method_31481());
        assertTrue(names().isEmpty());
        // Follow, look-at, attack, FFA loot and practice state are all dropped together with the
        // bot, so a respawn under the same name starts clean.
        assertNull(BotManager.getFollowTarget("Dummy"));
        assertNull(BotManager.getLookAtTarget("Dummy"));
        assertNull(BotManager.getAttackTarget("Dummy"));
        assertFalse(BotManager.isInFfaLootMode("Dummy"));
        assertFalse(BotManager.isPracticeBot("Dummy"));
        // A second kill of the same name returns false because nothing is tracked under it any
        // more.
        assertFalse(BotManager.kill(server, "Dummy"));

        assertTrue(spawn("Dummy")); // the name is free again
        // killAll returns how many bots it removed: here only the respawned Dummy.
        assertEquals(1, BotManager.killAll(server));
    }
}
