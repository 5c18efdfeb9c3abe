/*
 * Drives a bot's SwordPvpController and the technique controllers in a small world, ticking the
 * server and then the controller. Bob becomes a bot through the join override, and each test works
 * on that player. TeamManager, BotManager's attack orders and BotSettings are static and shared,
 * so settings() resets them after every test; otherwise one test's teams, forced target or toggles
 * would leak into the next.
 */
package tellarix.bot.ai;

import tellarix.StandinWorld;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import tellarix.BotSettings;
import tellarix.DifficultyParams;
import tellarix.bot.BotManager;
import tellarix.team.TeamManager;

/** The rules the fight rests on: whom a bot fights, that its hits land, and when a technique may run. */
class FightTest extends StandinWorld {
    /**
     * Static settings outlive the test instance, so all four are reset here. This deletes every
     * team, clears Bob's forced target, drops the difficulties and turns the elytra-mace toggle
     * back on, which is the state the technique test expects before it switches the toggle off.
     */
    @AfterEach
    void settings() {
        TeamManager.teamNames().forEach(TeamManager::delete);
        BotManager.clearAttackTarget("Bob");
        BotSettings.botDifficulties.clear();
        BotSettings.useElytraMace = true;
    }

    /** A player at (x, 64, z); the one named Bob is a bot (tagged) at the PERFECT difficulty. */
    @Override protected class_3222 join(String name, double x, double z) {
        class_3222 p = super.join(name, x, z);
        if (name.equals("Bob")) {
            // Only Bob gets the tag and a difficulty entry, so Alex and Steve stay ordinary
            // players.
            p.method_5752().add("tellarix");
            BotSettings.botDifficulties.put(name, DifficultyParams.forPreset(BotSettings.Difficulty.PERFECT));
        }
        return p;
    }

    static class_1799 stack(String id, int count) {
        // Builds a stack from a bare item id such as "diamond_sword" through the item registry, so
        // tests can name items that have no constant here.
        return new class_1799(class_5455.INSTANCE.method_30530(class_7924.field_41197).method_63535(class_2960.method_60654(id)), count);
    }

    /** Server ticks, each followed by the bot's AI tick (as BotManager runs it). */
    void run(SwordPvpController ai, int ticks) {
        // For example, run(ai, 2) gives two server ticks and two AI ticks, interleaved, so the AI
        // always reacts to positions the server has just updated.
        for (int i = 0; i < ticks; i++) {
            server.standinTick();
            ai.tick();
        }
    }

    @Test
    void revengePicksTheAttackerAForcedAttackWinsAndTeammatesAndAlliesAreNeverTargeted() {
        class_3222 bob = join("Bob", 0.5, 0.5), alex = join("Alex", 0.5, 9.5), steve = join("Steve", 9.5, 0.5);
        SwordPvpController ai = new SwordPvpController(bob, server);
        // Two quiet ticks: nobody has hurt Bob and nothing is ordered, so the controller must stay
        // idle.
        run(ai, 2);
        assertNull(ai.getTarget()); // no auto-target by default, and nobody has hurt it
        // Steve hits Bob, which makes Steve the revenge target on the next AI tick.
        steve.method_7324(bob);
        run(ai, 1);
        assertSame(steve, ai.getTarget());
        // A forced order outranks revenge: Alex replaces Steve even though Steve is the one who
        // hurt Bob.
        BotManager.setAttackTarget("Bob", "Alex");
        run(ai, 1);
        assertSame(alex, ai.getTarget());

        // Putting Alex on Bob's team turns the forced order into an order on a teammate. The
        // controller drops it and falls back to revenge on Steve.
        TeamManager.addBotsToTeam("red", List.of("Bob"));
        TeamManager.addPlayerToTeam("red", "Alex");
        run(ai, 1);
        assertNull(BotManager.getAttackTarget("Bob")); // the order on a teammate is dropped
        assertSame(steve, ai.getTarget());
        // Once Steve's team is allied with Bob's, revenge on him is refused as well, which leaves
        // no target.
        TeamManager.addPlayerToTeam("blue", "Steve");
        TeamManager.addAlliance("red", "blue");
        run(ai, 1);
        assertNull(ai.getTarget()); // nor does it take revenge on an ally
    }

    @Test
    void aBotInReachWithAChargedWeaponHitsAndTheTargetsHealthDrops() {
        // Alex starts 3.0 - 0.5 = 2.5 blocks away along z, so the bot can hit without chasing.
        class_3222 bob = join("Bob", 0.5, 0.5), alex = join("Alex", 0.5, 3.0);
        bob.method_31548().method_5447(0, stack("diamond_sword", 1));
        BotManager.setAttackTarget("Bob", "Alex");
        SwordPvpController ai = new SwordPvpController(bob, server);
        // Ticks until Alex's health moves off 20 or 60 ticks pass. The loop gives the weapon time
        // to charge, and the cap ends a run that never lands a hit so the assert below can report
        // it.
        for (int i = 0; i < 60 && alex.method_6032() == 20f; i++) run(ai, 1);
        assertTrue(alex.method_6032() < 20f, "Alex still has full health");
        assertSame(alex, ai.getTarget());
    }

    @Test
    void aBotAtLowHealthDrinksItsHealingPotionInCombat() {
        class_3222 bob = join("Bob", 0.5, 0.5), alex = join("Alex", 0.5, 3.0);
        class_1799 potion = new class_1799(class_1802.field_8574);
        // Gives the potion contents that name healing, which the bot needs in order to recognise
        // the potion as a heal.
        potion.method_57379(class_9334.field_49651, new class_1844(Optional.of("healing"), Optional.empty(), List.of(), Optional.empty()));
        bob.method_31548().method_5447(0, potion);
        // The damage is attributed to Alex, so Bob starts the fight already hurt by his target.
        bob.method_64397(world, world.method_48963().method_48802(alex), 15f); // 5 HP
        BotManager.setAttackTarget("Bob", "Alex");
        SwordPvpController ai = new SwordPvpController(bob, server);
        run(ai, 40);
        // Both conditions matter. Health above 5 alone would not show where the healing came from,
        // so the potion stack must also be used up.
        assertTrue(bob.method_6032() > 5f && potion.method_7960(), "health " + bob.method_6032());
    }

    @Test
    void aTechniqueRunsOnlyWithItsSettingOnAndItsKitAndThenStrikes() {
        class_3222 bob = join("Bob", 0.5, 0.5), alex = join("Alex", 0.5, 20.5);
        // Two server ticks let both players settle onto the floor before the technique checks
        // their footing.
        server.standinTick();
        server.standinTick(); // both on the floor
        class_1661 inv = bob.method_31548();
        inv.method_5447(0, new class_1799(class_1802.field_49814));
        inv.method_5447(1, new class_1799(class_1802.field_8833));
        ElytraMaceController elytraMace = new ElytraMaceController(bob, server);
        assertFalse(elytraMace.tick(alex, 20)); // no fireworks to climb with
        // Eight rockets complete the kit, yet the next call still fails because the setting is
        // off, which shows that the kit and the toggle are both required.
        inv.method_5447(2, stack("firework_rocket", 8));
        BotSettings.useElytraMace = false;
        assertFalse(elytraMace.tick(alex, 20));
        BotSettings.useElytraMace = true;
        assertTrue(elytraMace.tick(alex, 20));
        assertTrue(bob.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)); // wears the elytra
        // Up to 100 ticks of the technique, each fed the current distance to Alex, stopping as
        // soon as Alex takes damage.
        for (int i = 0; i < 100 && alex.method_6032() == 20f; i++) {
            server.standinTick();
            elytraMace.tick(alex, bob.method_5739(alex));
        }
        assertTrue(alex.method_6032() < 20f, "the mace fall did not land");

        // Crystals: obsidian and a crystal beside the target, then the blast; tickDetap brings the follow-ups.
        bob.method_5859(0.5, 64, 0.5);
        // Bob goes back to the start, and Steve joins 3.5 blocks away as a fresh target with full
        // health.
        class_3222 steve = join("Steve", 0.5, 4.0);
        inv.method_5447(3, new class_1799(class_1802.field_8301, 8));
        inv.method_5447(4, new class_1799(class_1802.field_8281, 8));
        CrystalPvpController crystals = new CrystalPvpController(bob, server);
        int blasts = 0;
        // Each round runs tickDetap before tick, so follow-ups from the previous round happen
        // first. A round counts as a blast whenever Steve's health fell during it, and two or more
        // blasts show that the follow-ups fire and not only the first blast.
        for (int i = 0; i < 40; i++) {
            server.standinTick();
            float before = steve.method_6032();
            crystals.tickDetap();
            crystals.tick(steve, bob.method_5739(steve));
            if (steve.method_6032() < before) blasts++;
        }
        assertTrue(blasts >= 2, "blasts: " + blasts);
    }

    @Test
    void anOrbitalStrikeCountsAsActiveOnlyWhileItsBlastIsSurvived() {
        class_3222 bob = join("Bob", 0.5, 0.5), alex = join("Alex", 0.5, 5.5);
        class_2487 nuke = new class_2487();
        nuke.method_10569("nuke", 1);
        class_1799 rod = new class_1799(class_1802.field_8378);
        // The rod carries custom data nuke = 1, and this is the only thing that sets it apart from
        // a plain rod in this test.
        rod.method_57379(class_9334.field_49628, class_9279.method_57456(nuke));
        bob.method_31548().method_5447(0, rod);
        OrbitalStrikeController strike = new OrbitalStrikeController(bob, server);
        // Before any cast, the strike is not active.
        assertFalse(strike.isActive());
        assertTrue(strike.tick(alex, 5) && strike.isActive()); // a self-drop cast: the blast is survived
        // Sixty more ticks let the strike run its course. Afterwards isActive must be false, so it
        // does not stay on once the blast is over.
        for (int i = 0; i < 60; i++) strike.tick(alex, 5);
        assertFalse(strike.isActive());
    }
}
