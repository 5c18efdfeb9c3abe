/*
 * Exercises the world-changing techniques (scaffolding, mending, water clutch, restocking from a
 * carried shulker box, raiding a placed box, carting, tunnelling and elytra following), each
 * through its own controller on a real world and inventory. Most tests first show a technique
 * refusing without its kit or setting, then let it run to the end through run(), which ticks the
 * server before each step. The BotSettings toggles and difficulties are static, so settings()
 * restores them after every test.
 */
package tellarix.bot.ai;

import tellarix.StandinWorld;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1263;
import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_7924;
import net.minecraft.class_9288;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import tellarix.BotSettings;
import tellarix.DifficultyParams;

class WorldTechniquesTest extends StandinWorld {
    @AfterEach
    void settings() {
        // Restores the defaults the tests assume: scaffolding on, shulker stealing and carting
        // off, cart mode SMART, and no per-player difficulty.
        BotSettings.useScaffolding = true;
        BotSettings.shulkerSteal = false;
        BotSettings.useCarting = false;
        BotSettings.cartMode = BotSettings.CartMode.SMART;
        BotSettings.botDifficulties.clear();
    }

    @Override protected class_3222 join(String name, double x, double z) {
        class_3222 p = super.join(name, x, z);
        // Two extra server ticks after each join let the player settle before a test reads its
        // position or footing.
        server.standinTick();
        server.standinTick();
        return p;
    }

    static class_1799 stack(String id, int count) {
        // Ids here are bare, such as "netherrack", and are resolved through the item registry.
        return new class_1799(class_5455.INSTANCE.method_30530(class_7924.field_41197).method_63535(class_2960.method_60656(id)), count);
    }

    static class_1799 enchanted(String id, String enchantment) {
        // Puts a level-1 enchantment on a single item, looking the enchantment up by id.
        // orElseThrow makes a misspelt id fail the test at once instead of quietly giving an
        // unenchanted item.
        class_1799 s = stack(id, 1);
        s.method_57379(class_9334.field_49633, new class_9304(Map.of(class_5455.INSTANCE.method_30530(class_7924.field_41265)
                .holder(class_2960.method_60656(enchantment)).orElseThrow(), 1)));
        return s;
    }

    /** Runs a server tick then the step, until the step says stop (at most n times); true if it stopped. */
    boolean run(int n, BooleanSupplier step) {
        // Returns true as soon as a step returns false after its tick, and false if all n ticks
        // pass. A step that returns true until it is done therefore lets run(n, ...) assert that
        // the technique finished within n ticks.
        for (int i = 0; i < n; i++) {
            server.standinTick();
            if (!step.getAsBoolean()) return true;
        }
        return false;
    }

    /**
     * Any block other than field_10124, the block the scaffold test places to open its gap, counts
     * as filled.
     */
    boolean filled(int x, int y, int z) { return world.method_8320(new class_2338(x, y, z)).method_26204() != class_2246.field_10124; }

    int count(class_3222 p, String id) {
        int n = 0;
        // Sums all 41 slots, 0 through 40, so stacks outside the main rows also count, such as the
        // totem the restock test puts in slot 40.
        for (int i = 0; i <= 40; i++) if (ItemIds.path(p, p.method_31548().method_5438(i)).equals(id)) n += p.method_31548().method_5438(i).method_7947();
        return n;
    }

    @Test
    void scaffoldBridgesAGapOnlyWhenAllowedAndWithBlocks() {
        // Clears x = 0, z = 1 to 3, y = 60 to 63, which opens a gap between Alex at z = 0.5 and
        // Bob at z = 5.5.
        for (int z = 1; z <= 3; z++) for (int y = 60; y <= 63; y++) world.method_8652(new class_2338(0, y, z), class_2246.field_10124.method_9564(), 3);
        class_3222 alex = join("Alex", 0.5, 0.5), bob = join("Bob", 0.5, 5.5);
        ScaffoldController scaffold = new ScaffoldController(alex, server);
        assertFalse(scaffold.tick(bob)); // no blocks
        // Sixteen netherrack go into slot 7, but the next call still fails while scaffolding is
        // off.
        alex.method_31548().method_5447(7, stack("netherrack", 16));
        BotSettings.useScaffolding = false;
        assertFalse(scaffold.tick(bob));
        BotSettings.useScaffolding = true;
        // One tick places a single block in the first gap cell at (0, 63, 1), which leaves 16 - 1
        // = 15.
        assertTrue(scaffold.tick(bob));
        assertTrue(filled(0, 63, 1));
        assertEquals(15, count(alex, "netherrack"));
    }

    @Test
    void mendingThrowsBottlesUntilTheArmourIsWhole() {
        class_3222 alex = join("Alex", 0.5, 0.5);
        class_1799 chest = enchanted("netherite_chestplate", "mending");
        // 500 points of damage on the chestplate give mending something to repair.
        chest.method_57379(class_9334.DAMAGE, 500);
        alex.method_5673(class_1304.field_6174, chest);
        MendingController mending = new MendingController(alex, server);
        assertFalse(mending.wantsToMend()); // no bottles
        alex.method_31548().method_5447(20, stack("experience_bottle", 64));
        // With bottles in slot 20 it now wants to mend, and the damaged chestplate counts as a
        // critical piece.
        assertTrue(mending.wantsToMend() && mending.hasCriticalPiece());
        // tick takes no target here. run stops when tick returns false, and that must happen
        // within 100 ticks.
        assertTrue(run(100, () -> mending.tick(null)));
        assertEquals(0, chest.method_58694(class_9334.DAMAGE));
        // 500 / 14 rounds up to 36 bottles: 35 bottles repair 490 points, and the 36th covers the
        // last 10. That leaves 64 - 36 = 28.
        assertEquals(64 - 36, count(alex, "experience_bottle")); // 14 durability a bottle
        assertFalse(mending.isMending() || mending.wantsToMend());
    }

    @Test
    void waterClutchPoursBeforeAFastLandingAndScoopsTheWaterBack() {
        class_3222 alex = join("Alex", 0.5, 0.5);
        BotSettings.botDifficulties.put("Alex", DifficultyParams.forPreset(BotSettings.Difficulty.PERFECT));
        alex.method_31548().method_5447(4, stack("water_bucket", 1));
        // 201.3 is 137.3 blocks above the floor at 64, a fall long enough to pass 2 blocks a tick.
        alex.method_5859(0.5, 201.3, 0.5); // lands at more than 2 blocks a tick
        WaterBucketClutchController clutch = new WaterBucketClutchController(alex);
        boolean[] poured = {false};
        // Each tick records whether exactly one empty bucket was ever held, which means the water
        // was poured. The loop ends once Alex is on the ground.
        assertTrue(run(200, () -> { clutch.tick(); poured[0] |= count(alex, "bucket") == 1; return !alex.method_24828(); }));
        assertTrue(poured[0]);
        // After landing, the water is scooped back: the water bucket is in the inventory again and
        // (0, 64, 0) holds no block.
        assertEquals(1, count(alex, "water_bucket"));
        assertFalse(filled(0, 64, 0));
    }

    @Test
    void restockTakesARunOutSupplyFromACarriedShulkerBox() {
        class_3222 alex = join("Alex", 0.5, 0.5);
        class_1661 inv = alex.method_31548();
        // A totem in slot 40 means nothing has run out yet.
        inv.method_5447(40, new class_1799(class_1802.field_8288));
        RestockController restock = new RestockController(alex, server, new EnderPearlController(alex, server));
        assertFalse(restock.tick(null)); // nothing run out
        inv.method_5447(40, class_1799.field_8037); // the totem popped
        // A 27-slot content list, empty except for a totem in slot 3, is stored as the box's
        // contents.
        List<class_1799> held = new ArrayList<>(Collections.nCopies(27, class_1799.field_8037));
        held.set(3, new class_1799(class_1802.field_8288));
        class_1799 box = stack("black_shulker_box", 1);
        box.method_57379(class_9334.field_49622, class_9288.method_57493(held));
        inv.method_5447(9, box);
        // With the totem gone and a box carried, restock starts, and run must then finish it
        // within 40 ticks.
        assertTrue(restock.tick(null));
        assertTrue(run(40, () -> restock.tick(null)));
        assertEquals(1, count(alex, "totem_of_undying"));
        assertEquals(1, count(alex, "black_shulker_box")); // broken and picked up again
    }

    @Test
    void shulkerRaidStealsANearbyBoxOnlyWhenAllowed() {
        class_3222 alex = join("Alex", 0.5, 0.5), bob = join("Bob", 12.5, 0.5);
        class_2338 at = new class_2338(2, 64, 0);
        // A box two blocks from Alex, with 16 ender pearls in its slot 0.
        world.method_8652(at, class_2246.standinShulkerBox.method_9564(), 3);
        ((class_1263) world.method_8321(at)).method_5447(0, new class_1799(class_1802.field_8634, 16));
        ShulkerRaidController raid = new ShulkerRaidController(alex, server);
        // Refused while shulkerSteal is off, which is its value after settings().
        assertFalse(raid.tick(bob));
        BotSettings.shulkerSteal = true;
        assertTrue(raid.tick(bob));
        assertTrue(run(60, () -> raid.tick(bob)));
        // When the raid is done, Alex has all 16 pearls and the box itself as an item, and the
        // box's block is gone.
        assertEquals(16, count(alex, "ender_pearl"));
        assertEquals(1, count(alex, "black_shulker_box"));
        assertFalse(filled(2, 64, 0));
    }

    @Test
    void cartBlowsUpTheTargetOnlyWithCartingOnAndTheKit() {
        class_3222 alex = join("Alex", 0.5, 0.5), bob = join("Bob", 0.5, 4.5);
        CartController cart = new CartController(alex, server);
        class_1661 inv = alex.method_31548();
        // The rails and the TNT minecart are set before the bow, so the first refusal can only
        // come from the missing flame bow.
        inv.method_5447(1, stack("rail", 8));
        inv.method_5447(2, stack("tnt_minecart", 1));
        BotSettings.useCarting = true;
        assertFalse(cart.tick(bob, 4.0)); // no flame bow
        inv.method_5447(3, enchanted("bow", "flame"));
        BotSettings.useCarting = false;
        // With carting off, neither the immediate attempt nor the wish to chase into cart range
        // holds.
        assertFalse(cart.tick(bob, 4.0) || cart.wantsToChaseForCart(bob, 8.0));
        BotSettings.useCarting = true;
        // With carting back on, a target 8 blocks away is worth chasing for the cart.
        assertTrue(cart.wantsToChaseForCart(bob, 8.0));
        BotSettings.cartMode = BotSettings.CartMode.PRE_CART;
        assertTrue(cart.tick(bob, 4.0));
        // run keeps ticking while tick and isExecuting both report true, so the cart attack must
        // end within 40 ticks.
        assertTrue(run(40, () -> cart.tick(bob, alex.method_5739(bob)) && cart.isExecuting()));
        assertTrue(bob.method_6032() < 20f);
        assertTrue(filled(0, 64, 4)); // the rail
        assertEquals(class_1802.field_8102, inv.method_5438(3).method_7909()); // the bow is back
    }

    @Test
    void tunnelDigsThroughAWallWhenStuck() {
        // A stone wall at z = 2, spanning x = -3 to 3 and three blocks high (y 64 to 66), stands
        // between Alex at z = 1.5 and Bob at z = 6.5.
        for (int x = -3; x <= 3; x++) for (int y = 64; y <= 66; y++) world.method_8652(new class_2338(x, y, 2), class_2246.standinStone.method_9564(), 3);
        class_3222 alex = join("Alex", 0.5, 1.5), bob = join("Bob", 0.5, 6.5);
        alex.method_31548().method_5447(0, stack("netherite_pickaxe", 1));
        TunnelController tunnel = new TunnelController(alex, server);
        // The step always returns true, so all 80 ticks run whatever progress is made.
        run(80, () -> { tunnel.tick(bob, alex.method_5739(bob)); return true; });
        // Only the two-high opening at x = 0, y 64 to 65 is dug. The block beside it and the one
        // above stay, so the tunnel is no wider or taller than the player needs.
        assertFalse(filled(0, 64, 2) || filled(0, 65, 2));
        assertTrue(filled(1, 64, 2) && filled(0, 66, 2));
    }

    @Test
    void elytraFollowTakesOffForAFarGoalAndLandsWithTheChestplateBack() {
        class_3222 alex = join("Alex", 0.5, 0.5);
        class_1799 chestplate = stack("diamond_chestplate", 1);
        alex.method_5673(class_1304.field_6174, chestplate);
        alex.method_31548().method_5447(10, new class_1799(class_1802.field_8833));
        alex.method_31548().method_5447(11, stack("firework_rocket", 8));
        ElytraFollowController fly = new ElytraFollowController(alex, server);
        class_243 goal = new class_243(0.5, 64, 60.5);
        // The goal 8 blocks off is refused, while the goal at z = 60.5 is accepted.
        assertFalse(fly.tickFly(new class_243(0.5, 64, 8.5), 64)); // near: walk
        assertTrue(fly.tickFly(goal, 64)); // jump
        // One tick after the jump, the next call puts Alex in flight and uses a rocket, so 8 - 1 =
        // 7 remain.
        server.standinTick();
        assertTrue(fly.tickFly(goal, 64) && alex.method_6128() && fly.isFlying());
        assertEquals(7, count(alex, "firework_rocket"));
        run(10, () -> fly.tickFly(goal, 64));
        assertTrue(alex.method_23321() > 3);
        // land() ends the flight and puts the original chestplate back in the chest slot.
        fly.land();
        assertFalse(fly.isFlying());
        assertEquals(chestplate, alex.method_6118(class_1304.field_6174));
    }
}
