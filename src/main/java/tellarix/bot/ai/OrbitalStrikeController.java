/*
 * Drives a bot's use of a tagged rod item: each tick() call counts down a cooldown, finds a rod
 * whose custom-data keys mark it as a strike, checks range (plus a method_6057 check on the target
 * for aim-tagged rods), moves it to the hotbar, stops the bot, turns it and uses the item.
 * Aim-tagged casts finish at once, while others enter a SURVIVE phase that tickSurvive() runs for
 * SURVIVE_TICKS calls. phase, phaseTick and cooldown persist between calls, so tick() is meant to
 * run once per tick, and reset() can end SURVIVE early.
 */
package tellarix.bot.ai;

import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

public final class OrbitalStrikeController {

    /**
     * Compared with tick()'s dist argument: an aim-tagged rod is used at dist up to 40, any other
     * up to 10, so dist 25 passes only for an aim rod.
     */
    private static final double AIM_RANGE = 40;
    private static final double SELFDROP_RANGE = 10;
    private static final int SURVIVE_TICKS = 60;
    /**
     * Counts tick() calls: set to 200 after a cast, it blocks the next 199 calls, and the 200th
     * decrements it to 0 and may cast again.
     */
    private static final int COOLDOWN = 200;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private enum Phase { IDLE, CASTING, SURVIVE }

    private Phase phase = Phase.IDLE;
    private int phaseTick = 0;
    private int cooldown = 0;

    public OrbitalStrikeController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    public boolean isActive() {
        return phase != Phase.IDLE;
    }

    public void reset() {
        // Only in SURVIVE does reset call method_6021, ending what tickSurvive started; cooldown
        // keeps running.
        if (phase == Phase.SURVIVE && bot.method_6115()) bot.method_6021();
        phase = Phase.IDLE; phaseTick = 0;
    }

    /** Returns true if the orbital strike was cast or is still being survived this tick. */
    public boolean tick(class_1309 target, double dist) {
        // Decremented before every other check, so the cooldown advances even during SURVIVE or
        // with no target.
        if (cooldown > 0) cooldown--;

        // SURVIVE continues whatever the target is, even null.
        if (phase == Phase.SURVIVE) return tickSurvive();

        if (target == null || !target.method_5805() || cooldown > 0) return false;

        int slot = findOrbitalRodSlot();
        if (slot < 0) return false;

        class_1799 rod = bot.method_31548().method_5438(slot);
        boolean aim = isAimRod(rod);
        if (aim) {
            if (dist > AIM_RANGE || !bot.method_6057(target)) return false;
        } else {
            if (dist > SELFDROP_RANGE) return false;
        }

        class_1661 inv = bot.method_31548();
        // moveToHotbarSafe returns the hotbar index now holding the rod, which is stored in
        // field_7545 before the stack is reread.
        inv.field_7545 = InventoryUtils.moveToHotbarSafe(inv, slot);
        BotCommands.stopMoving(server, botName);
        if (aim) faceEntity(target); else faceCastForward();

        // Reread after the move and used only if it is still the rod item, though the cooldown
        // below is set either way.
        rod = bot.method_6047();
        if (rod.method_31574(class_1802.field_8378)) {
            bot.method_6104(class_1268.field_5808);
            bot.field_13974.method_14256(
                    bot, bot.method_51469(), rod, class_1268.field_5808);
        }

        cooldown = COOLDOWN;
        if (aim) return true;
        // Self-drop strike: hold still and block until the blast is over
        phase = Phase.SURVIVE; phaseTick = 0;
        return true;
    }

    private boolean tickSurvive() {
        phaseTick++;
        BotCommands.stopMoving(server, botName);
        bot.method_5728(false);
        int shieldSlot = findShieldSlot();
        if (shieldSlot >= 0) {
            class_1661 inv = bot.method_31548();
            inv.field_7545 = InventoryUtils.moveToHotbarSafe(inv, shieldSlot);
            bot.method_36457(90f);
            bot.field_6241 = bot.method_36454();
            if (!bot.method_6115()) bot.method_6019(class_1268.field_5808);
        }
        // With SURVIVE_TICKS at 60, the 60th call ends the phase and returns false, so the caller
        // gets 59 true returns after the cast.
        if (phaseTick >= SURVIVE_TICKS) {
            if (bot.method_6115()) bot.method_6021();
            phase = Phase.IDLE; phaseTick = 0;
            return false;
        }
        return true;
    }

    private int findOrbitalRodSlot() {
        class_1661 inv = bot.method_31548();
        // Scans indices 0 to 35 and returns the first match, so the lowest slot wins when several
        // rods exist.
        for (int i = 0; i < 36; i++) if (isOrbitalRod(inv.method_5438(i))) return i;
        return -1;
    }

    private static boolean isOrbitalRod(class_1799 st) {
        if (st.method_7960() || !st.method_31574(class_1802.field_8378)) return false;
        class_9279 customData = st.method_58694(class_9334.field_49628);
        if (customData == null) return false;
        class_2487 t = customData.method_57461();
        for (String k : t.method_10541()) {
            String lk = k.toLowerCase(Locale.ROOT);
            // Keys match by case-insensitive prefix, so "StabX" or "NUKE2" qualify.
            if (lk.startsWith("stab") || lk.startsWith("nuke") || lk.startsWith("c_nuke")) return true;
        }
        return false;
    }

    /**
     * Matches "aim" anywhere in a key, case-insensitively, without checking the item type; tick()
     * calls it only on stacks isOrbitalRod accepted.
     */
    private static boolean isAimRod(class_1799 st) {
        class_9279 customData = st.method_58694(class_9334.field_49628);
        if (customData == null) return false;
        for (String k : customData.method_57461().method_10541())
            if (k.toLowerCase(Locale.ROOT).contains("aim")) return true;
        return false;
    }

    private int findShieldSlot() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++)
            if (inv.method_5438(i).method_31574(class_1802.field_8255)) return i;
        return -1;
    }

    private void faceEntity(class_1309 target) {
        double dx = target.method_23317() - bot.method_23317();
        double dy = target.method_23320() - bot.method_23320();
        double dz = target.method_23321() - bot.method_23321();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Example: dx 3, dz 4, dy 5 gives horiz 5, a first angle of atan2(-3, 4) ≈ -36.87 degrees
        // and a second of -45 degrees.
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        // Math.max keeps the second atan2 argument at least 0.001 when the target is directly
        // above or below.
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.max(horiz, 0.001))));
        bot.field_6241 = bot.method_36454();
    }

    private void faceCastForward() {
        // Only the second angle is zeroed; the first stays as it was.
        bot.method_36457(0f);
        bot.field_6241 = bot.method_36454();
    }
}
