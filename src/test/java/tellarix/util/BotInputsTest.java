/*
 * Tests the bot helpers on players in a StandinWorld. Movement, jump and attack inputs go through
 * BotCommands and take effect over server ticks. The pure angle math in BotMath and the hotbar
 * moves in InventoryUtils are checked next. The terrain checks in LedgeGuard and WebDetect run
 * last, on blocks placed by hand.
 */
package tellarix.util;

import tellarix.StandinWorld;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class BotInputsTest extends StandinWorld {
    @Test
    void inputsLatchJumpActsThisTickAndAttackHitsWhatIsAimedAt() {
        class_3222 bob = join("Bob", 0.5, 0.5);
        server.standinTick(); // settle on the floor
        BotCommands.setMovement(server, "bob", 1f, 0f); // names ignore case; yaw 0 walks towards +z
        for (int i = 0; i < 5; i++) server.standinTick();
        double z = bob.method_23321();
        // Starting from z 0.5, five ticks of forward input must carry Bob past z 1.5.
        assertTrue(z > 1.5, "walked to " + z);
        BotCommands.stopMoving(server, "Bob");
        server.standinTick();
        server.standinTick();
        // Bob may drift up to half a block in the two ticks after stopping, but a third tick must
        // leave z unchanged.
        assertEquals(bob.method_23321(), z, 0.5);
        double still = bob.method_23321();
        server.standinTick();
        assertEquals(still, bob.method_23321(), 1e-9);

        BotCommands.jumpOnce(server, "Bob");
        // field_1351 of the velocity is already 0.42 before any tick, and one tick from y 64 lifts
        // Bob above 64.3.
        assertEquals(0.42, bob.method_18798().field_1351, 1e-9);
        server.standinTick();
        assertTrue(bob.method_23318() > 64.3);

        class_3222 alice = join("Alice", 5.5, 0.5);
        class_3222 carl = join("Carl", 3.5, 0.5);
        for (int i = 0; i < 20; i++) server.standinTick();
        carl.method_36456(90f); // facing -x: nobody within reach
        BotCommands.attackOnce(server, "Carl");
        assertEquals(20f, alice.method_6032());
        assertEquals(20f, bob.method_6032());
        carl.method_36456(-90f); // facing +x: Alice is two blocks away
        BotCommands.attackOnce(server, "Carl");
        assertTrue(alice.method_6032() < 20f);
    }

    @Test
    void mathInventoryAndGuards() {
        // 190 wraps to 190 - 360 = -170, and 180 itself maps to -180.
        assertEquals(-170f, BotMath.wrapDegrees(190f), 1e-4);
        assertEquals(-180f, BotMath.wrapDegrees(180f), 1e-4);
        // From 170 the wrapped difference to -160 is +30. That is capped at the step of 20, giving
        // 190, which is left unwrapped.
        assertEquals(190f, BotMath.smoothYawToward(170f, -160f, 20f), 1e-4); // the short way round
        // A point 1 along x and 1 up from the origin gives yaw -90 and pitch -45.
        float[] a = BotMath.getAngles(0, 0, 0, 1, 1, 0);
        assertEquals(-90f, a[0], 1e-4);
        assertEquals(-45f, a[1], 1e-4);

        class_3222 bob = join("Bob", 0.5, 0.5);
        class_1661 inv = bob.method_31548();
        for (int i = 0; i < 9; i++) inv.method_5447(i, new class_1799(class_1802.field_8634));
        class_1799 shield = new class_1799(class_1802.field_8255);
        inv.method_5447(20, shield);
        assertEquals(4, InventoryUtils.moveToHotbarSafe(inv, 4));
        inv.field_7545 = 2;
        assertEquals(2, InventoryUtils.moveToHotbarSafe(inv, 20)); // hotbar full: swaps with the selected slot
        assertSame(shield, inv.method_5438(2));
        assertTrue(inv.method_5438(20).method_31574(class_1802.field_8634));
        inv.method_5447(7, class_1799.field_8037);
        inv.method_5447(30, shield);
        // Once slot 7 is empty, the move from slot 30 goes there instead of swapping.
        assertEquals(7, InventoryUtils.moveToHotbarSafe(inv, 30));
        assertTrue(InventoryUtils.moveToHotbarSafe(inv, 40) < 0);

        // A pit 2 deep at x = 1 and one 5 deep at x = -1 (floor at y 63 everywhere else).
        for (int y = 62; y <= 63; y++) world.method_8652(new class_2338(1, y, 0), class_2246.field_10124.method_9564(), 3);
        for (int y = 59; y <= 63; y++) world.method_8652(new class_2338(-1, y, 0), class_2246.field_10124.method_9564(), 3);
        server.standinTick();
        // Bob stands at x 0.5 with his feet at y 64. Only the call with -1, 0 and a last argument
        // of 3 reports danger, matching the 5-deep pit at x = -1; with 5 it does not.
        assertFalse(LedgeGuard.wouldFallDangerously(bob, 3, 0, 3));
        assertTrue(LedgeGuard.wouldFallDangerously(bob, -1, 0, 3));
        assertFalse(LedgeGuard.wouldFallDangerously(bob, -1, 0, 5));
        assertFalse(LedgeGuard.wouldFallDangerously(bob, 0, 1, 3));

        assertFalse(WebDetect.touchingWeb(bob));
        // Placing field_10343 at y 65, within Bob's height, makes touchingWeb true.
        world.method_8652(new class_2338(0, 65, 0), class_2246.field_10343.method_9564(), 3);
        assertTrue(WebDetect.touchingWeb(bob));
    }
}
