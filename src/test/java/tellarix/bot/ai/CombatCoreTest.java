/*
 * Tests the bot combat controllers one at a time against players joined into the world from
 * StandinWorld, advancing time with server.standinTick. It covers armour choice, offhand totem and
 * shield, shield raising, placing and escaping webs, crossbow charging, healing by eating, and a
 * swap attack that launches the bot. The local join overload gives each joined name the PERFECT
 * difficulty through BotSettings.botDifficulties. Tests also switch useCobwebs and hitWeb, and
 * @AfterEach clears those difficulties and sets both flags back to true because all of this is
 * static state.
 */
package tellarix.bot.ai;

import tellarix.StandinWorld;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_7924;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import tellarix.BotSettings;
import tellarix.DifficultyParams;
import tellarix.EffectiveSettings;

class CombatCoreTest extends StandinWorld {
    @AfterEach
    void settings() {
        BotSettings.botDifficulties.clear();
        BotSettings.useCobwebs = true;
        BotSettings.hitWeb = true;
    }

    /** A player at (x, 64, z) facing yaw, settled on the floor, with the PERFECT difficulty. */
    class_3222 join(String name, double x, double z, float yaw) {
        class_3222 p = join(name, x, z);
        p.method_36456(yaw);
        BotSettings.botDifficulties.put(name, DifficultyParams.forPreset(BotSettings.Difficulty.PERFECT));
        server.standinTick();
        server.standinTick(); // on the floor
        return p;
    }

    /**
     * Builds a one-item stack by looking up an id string such as "diamond_chestplate" in the item
     * registry.
     */
    static class_1799 stack(String id) {
        class_1792 item = class_5455.INSTANCE.method_30530(class_7924.field_41197).method_63535(class_2960.method_60654(id));
        return new class_1799(item);
    }

    @Test
    void armourScoringWearsTheBetterPiece() {
        class_1799 iron = stack("iron_chestplate"), diamond = stack("diamond_chestplate");
        // The slot reported for a chestplate is the same field_6174 slot the equip check below
        // uses; a non-armour item gets null.
        assertEquals(class_1304.field_6174, ArmorEvaluator.getSlot(diamond));
        // Scores order diamond above iron above an empty stack, and that ordering is what drives
        // the swap below.
        assertTrue(ArmorEvaluator.score(diamond) > ArmorEvaluator.score(iron));
        assertTrue(ArmorEvaluator.score(iron) > ArmorEvaluator.score(class_1799.field_8037));
        assertFalse(ArmorEvaluator.isArmor(new class_1799(class_1802.field_8833))); // worn on the chest, no armour
        assertNull(ArmorEvaluator.getSlot(stack("diamond_sword")));

        class_3222 bob = join("Bob", 0.5, 0.5, 0);
        bob.method_5673(class_1304.field_6174, iron);
        bob.method_31548().method_5447(12, diamond);
        // With iron worn and diamond in slot 12, equipFromInventory puts the diamond on and the
        // iron piece lands in slot 12, the slot the better piece came from.
        new ArmorManager(bob, server).equipFromInventory();
        assertTrue(bob.method_6118(class_1304.field_6174).method_31574(diamond.method_7909()));
        assertTrue(bob.method_31548().method_5438(12).method_31574(iron.method_7909()));
    }

    @Test
    void offhandKeepsATotemOrTheShield() {
        class_3222 bob = join("Bob", 0.5, 0.5, 0);
        class_1661 inv = bob.method_31548();
        inv.method_5447(5, new class_1799(class_1802.field_8288));
        inv.method_5447(20, new class_1799(class_1802.field_8255));
        OffhandManager off = new OffhandManager(bob);
        // tickTotem moves the item from slot 5 into the offhand as the totem. tick(true) then
        // brings the shield from slot 20 and the totem takes that slot, and tick(false) swaps the
        // totem back.
        off.tickTotem();
        assertTrue(off.hasTotemInOffhand());
        off.tick(true);
        assertTrue(off.hasShieldInOffhand());
        assertTrue(inv.method_5438(20).method_31574(class_1802.field_8288)); // swapped, not lost
        off.tick(false);
        assertTrue(off.hasTotemInOffhand());
    }

    @Test
    void shieldRisesAgainstATargetInFrontAndDropsForTheOwnSwing() {
        class_3222 bot = join("Bot", 0.5, 0.5, 0);    // faces +z
        class_3222 alex = join("Alex", 0.5, 3.5, 180); // faces the bot, 3 blocks away
        bot.method_31548().method_5447(40, new class_1799(class_1802.field_8255));
        ShieldController shield = new ShieldController(bot);
        bot.method_7350(); // the bot's own swing is not ready
        // Up to five ticks are allowed for the shield to rise, and the loop stops as soon as it
        // does.
        for (int i = 0; i < 5 && !shield.isBlocking(); i++) { shield.tick(alex, true); server.standinTick(); }
        // The controller's own flag and the player's method_6039 must agree.
        assertTrue(shield.isBlocking() && bot.method_6039());
        for (int i = 0; i < 15; i++) server.standinTick(); // own swing charged, Alex within reach
        // With the swing charged and Alex in front within reach, a single tick lowers the shield
        // so the bot can attack.
        shield.tick(alex, true);
        assertFalse(shield.isBlocking() || bot.method_6039());

        alex.method_5859(0.5, 64, -2.5); // behind the bot: no block
        bot.method_7350();
        // With Alex behind the bot the shield stays down, even though the swing is again not
        // ready.
        for (int i = 0; i < 5; i++) shield.tick(alex, true);
        assertFalse(shield.isBlocking());
    }

    @Test
    void webGoesUnderACloseTargetOnlyWhenAllowed() {
        class_3222 bot = join("Bot", 0.5, 0.5, 0);
        class_3222 alex = join("Alex", 0.5, 2.5, 180);
        bot.method_31548().method_5447(15, new class_1799(class_1802.field_8786, 4));
        // The web is meant to go into the block cell Alex stands in.
        class_2338 cell = alex.method_24515();

        // With cobwebs disabled, neither the regular tick nor tryEmergencyWeb places anything, so
        // the cell stays empty.
        BotSettings.useCobwebs = false;
        CobwebTrapController trap = new CobwebTrapController(bot, server);
        assertFalse(trap.tick(alex, true, false));
        trap.tryEmergencyWeb(alex);
        assertTrue(world.method_8320(cell).method_26215());

        BotSettings.useCobwebs = true;
        // Placing takes two ticks: the first starts it and the second puts the web down and ends
        // the placing state.
        assertTrue(trap.tick(alex, true, false) && trap.isPlacing());
        assertTrue(trap.tick(alex, true, false));
        assertTrue(world.method_8320(cell).method_27852(class_2246.field_10343));
        assertTrue(trap.placedWebRecently() && !trap.isPlacing());
        // Three of the four webs remain, now in slot 0 instead of slot 15.
        assertEquals(3, bot.method_31548().method_5438(0).method_7947());
        assertFalse(trap.tick(alex, true, false)); // cooling down
    }

    @Test
    void webEscapeBreaksTheWebByHittingOrWalksOut() {
        class_3222 bot = join("Bot", 0.5, 0.5, 0);
        bot.method_31548().method_5447(3, stack("diamond_sword"));
        class_2338 feet = bot.method_24515();
        world.method_8652(feet, class_2246.field_10343.method_9564(), 3);
        CobwebEscapeController escape = new CobwebEscapeController(bot);
        // Counts the ticks on which tick() reports it is in control. The web must be gone, and the
        // controller must have let go before all ten ticks were used.
        int owned = 0;
        for (int i = 0; i < 10; i++) if (escape.tick()) owned++;
        assertTrue(world.method_8320(feet).method_26215());
        assertTrue(owned > 0 && owned < 10);
        assertEquals(0, bot.method_31548().field_7545); // the sword was put away again

        // With hitWeb off and the server ticking, the web stays in place but the bot ends up in
        // another block, so it walked out instead.
        BotSettings.hitWeb = false;
        world.method_8652(feet, class_2246.field_10343.method_9564(), 3);
        for (int i = 0; i < 20; i++) { escape.tick(); server.standinTick(); }
        assertTrue(world.method_8320(feet).method_27852(class_2246.field_10343));
        assertFalse(feet.equals(bot.method_24515()));
    }

    @Test
    void crossbowsAreChargedAheadAndFired() {
        class_3222 bot = join("Bot", 0.5, 0.5, 0);
        class_1661 inv = bot.method_31548();
        inv.method_5447(2, new class_1799(class_1802.field_8399));
        CrossbowChargeController charge = new CrossbowChargeController(bot);
        assertFalse(charge.tick()); // no arrows
        inv.method_5447(20, new class_1799(class_1802.ARROW, 8));
        int ticks = 0;
        while (charge.tick() && ticks++ < 40) server.standinTick();
        assertTrue(class_1764.method_7781(inv.method_5438(2)));
        // Charging leaves the crossbow charged and selects slot 0 again.
        assertEquals(0, inv.field_7545);
        // After slot 2 is selected, fireIfCharged fires once; the second call finds nothing loaded
        // and returns false.
        inv.field_7545 = 2;
        assertTrue(CrossbowHelper.fireIfCharged(bot));
        assertFalse(CrossbowHelper.fireIfCharged(bot));
        RangedController ranged = new RangedController(bot);
        for (int i = 0; i < 40; i++) { ranged.tickPreload(); server.standinTick(); }
        assertTrue(class_1764.method_7781(inv.method_5438(2))); // preloaded, and kept charged
    }

    @Test
    void aTopUpOutOfReachEatsOneGoldenApple() {
        class_3222 bot = join("Bot", 0.5, 0.5, 0);
        // Alex stands 30 blocks away, out of reach, so only a top-up heal applies.
        class_3222 alex = join("Alex", 0.5, 30.5, 180);
        class_1661 inv = bot.method_31548();
        inv.method_5447(0, new class_1799(class_1802.field_8463, 2));
        bot.method_64397(world, world.method_48963().method_48802(alex), 4f); // 16 HP: above safe health, 4 short of full
        HealingController healing = new HealingController(bot, server);
        // Ticks for at most 60 rounds until the stack in slot 0 drops below 2; exactly one item
        // must be eaten.
        for (int i = 0; i < 60 && inv.method_5438(0).method_7947() == 2; i++) { healing.tick(true, alex, false); server.standinTick(); }
        assertEquals(1, inv.method_5438(0).method_7947());
    }

    @Test
    void aHealSeesEachBiteAndEndsOnceSafeHealthIsPredicted() {
        class_3222 bot = join("Bot", 0.5, 0.5, 0);
        class_3222 alex = join("Alex", 0.5, 3.5, 180);
        class_1661 inv = bot.method_31548();
        inv.method_5447(0, new class_1799(stack("bread").method_7909(), 5));
        bot.method_64397(world, world.method_48963().method_48802(alex), 18f); // 2 HP
        HealingController healing = new HealingController(bot, server);
        // A first tick at 2 HP starts the heal, and the loop then runs until isHealing turns false
        // or 200 ticks pass.
        assertTrue(healing.tick(false, null, false));
        for (int i = 0; i < 200 && healing.isHealing(); i++) { server.standinTick(); healing.tick(false, null, false); }
        // the first bread predicts 13 HP (short of 14), the second 19: two bites, each seen
        assertFalse(healing.isHealing());
        // Two of the five breads were eaten, leaving 3.
        assertEquals(3, inv.method_5438(0).method_7947());
    }

    @Test
    void windLaunchSwapHitsAndLaunchesOnce() {
        class_3222 bot = join("Bot", 0.5, 0.5, 0);
        class_3222 alex = join("Alex", 0.5, 2.5, 180);
        class_1661 inv = bot.method_31548();
        inv.method_5447(0, stack("diamond_sword"));
        inv.method_5447(1, new class_1799(class_1802.field_49814));
        inv.method_5447(2, new class_1799(class_1802.field_49098, 3));
        // Fifteen ticks charge the swing before the swap attack.
        for (int i = 0; i < 15; i++) server.standinTick();
        SwapTechniques swaps = new SwapTechniques(bot);
        assertTrue(swaps.maybeSwapAttack(alex, bot.method_5739(alex), new EffectiveSettings("Bot")));
        assertTrue(alex.method_6032() < 20f);
        // Reading the launch flag clears it, so a second read returns false.
        assertTrue(swaps.consumeLaunchFlag() && !swaps.consumeLaunchFlag());
        for (int i = 0; i < 3; i++) server.standinTick();
        // The bot started at y 64, so after three ticks it has risen more than 1.3 blocks.
        assertTrue(bot.method_23318() > 65.3, "launched to " + bot.method_23318());
        assertFalse(MaceSmashGates.botMayUseSmashFallBonus(bot)); // rising, not falling
    }
}
