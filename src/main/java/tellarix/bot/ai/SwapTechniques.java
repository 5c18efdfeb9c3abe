package tellarix.bot.ai;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.EnchantmentUtils;
import tellarix.util.EquipmentSync;
import tellarix.util.SwapEngine;

/**
 * Swap attacks: melee hits in which the hotbar slot changes around the swing (util.SwapEngine).
 * Each needs the bot's swing fully charged, the target in reach and sight, not blocking and able
 * to take a hit, and succeeds the difficulty's accuracy roll (a failed roll waits out the cooldown).
 * <ul>
 *   <li>Wind launch: with a mace and a wind charge in the hotbar and the bot on the ground next to
 *       the target, a synced hit with the sword or axe, then in the same tick a jump and a wind
 *       charge at the feet that launches the bot, for a mace smash or elytra follow-up on the way
 *       down. {@link #consumeLaunchFlag()} reports the launch once.</li>
 *   <li>Breach swap: against a target wearing two or more armour pieces, the synced sword swings and
 *       the slot changes to a breach mace in the same tick (a stale swap), so the hit takes the
 *       mace's armour piercing; the sword is selected again right after.</li>
 * </ul>
 */
public final class SwapTechniques {

    private static final float READY_CHARGE = 0.95f;
    private static final double LAUNCH_RANGE = 3.0;
    private static final int COOLDOWN = 20;          // ticks between swap attacks or rolls
    private static final int LAUNCH_COOLDOWN = 100;  // ticks between launches

    private final class_3222 bot;
    private int nextTick = 0;
    private int nextLaunchTick = 0;
    private boolean launched = false;

    public SwapTechniques(class_3222 bot) {
        this.bot = bot;
    }

    /** True when a swap attack was done this tick. */
    public boolean maybeSwapAttack(class_1309 target, double dist, EffectiveSettings es) {
        MinecraftServer server = bot.method_51469().method_8503();
        int now = server.method_3780();
        if (target == null || !target.method_5805() || now < nextTick) return false;
        if (dist > es.attackRange() || !bot.method_6057(target)) return false;
        // The bot's swing must be at least 95% charged.
        if (target.method_6039() || target.field_6008 > 10 || bot.method_7261(0.0f) < READY_CHARGE) return false;
        // A sword is preferred; an axe stands in only when the hotbar has no sword.
        int weapon = hotbar(WeaponSelector.WeaponType.SWORD);
        if (weapon < 0) weapon = hotbar(WeaponSelector.WeaponType.AXE);
        if (weapon < 0) return false;
        int mace = hotbar(WeaponSelector.WeaponType.MACE);
        int windCharge = -1;
        for (int i = 0; i < 9 && windCharge < 0; i++) {
            if (bot.method_31548().method_5438(i).method_31574(class_1802.field_49098)) windCharge = i;
        }
        // The wind charge cooldown is checked on a fresh stack, since it is kept per item rather
        // than per stack.
        boolean canLaunch = mace >= 0 && windCharge >= 0 && now >= nextLaunchTick && bot.method_24828()
                && dist <= LAUNCH_RANGE
                && !bot.method_7357().method_7904(new class_1799(class_1802.field_49098));
        int breach = breachMace();
        // The breach swap needs the chosen weapon to be a sword, so an axe picked above rules it
        // out.
        boolean canBreach = breach >= 0 && WeaponSelector.getType(bot.method_31548().method_5438(weapon))
                == WeaponSelector.WeaponType.SWORD && armourPieces(target) >= 2;
        if (!canLaunch && !canBreach) return false;
        // The cooldown is set before the roll, so a failed roll still waits 20 ticks.
        nextTick = now + COOLDOWN;
        if (!es.roll()) return false;

        // Launch takes precedence when both attacks are possible.
        if (canLaunch) {
            SwapEngine.syncedAttack(bot, weapon, target);
            // The hit counts even if the launch fails; only a successful launch sets the flag and
            // the 100-tick launch cooldown.
            if (SwapEngine.sameTickJumpAndWc(server, bot, windCharge)) {
                launched = true;
                nextLaunchTick = now + LAUNCH_COOLDOWN;
            }
            return true;
        }
        class_1661 inv = bot.method_31548();
        // Selects and syncs the sword first, so the swing goes out with it before the slot moves
        // to the breach mace.
        inv.field_7545 = weapon;
        EquipmentSync.syncNow(bot);
        SwapEngine.staleSwapAttackWindowed(bot, breach, target);
        inv.field_7545 = weapon;
        return true;
    }

    /** True once after a swap attack launched the bot. */
    public boolean consumeLaunchFlag() {
        boolean l = launched;
        launched = false;
        return l;
    }

    public void reset() {
        launched = false;
    }

    /** The best-scoring hotbar slot of that weapon type, or -1. */
    private int hotbar(WeaponSelector.WeaponType type) {
        class_1661 inv = bot.method_31548();
        int best = -1;
        // Ties keep the lower slot, as only a strictly higher score replaces the best.
        double bestScore = -1;
        for (int i = 0; i < 9; i++) {
            class_1799 s = inv.method_5438(i);
            if (WeaponSelector.getType(s) != type) continue;
            double sc = type == WeaponSelector.WeaponType.MACE ? ItemEvaluator.scoreMace(s) : ItemEvaluator.scoreWeapon(s);
            if (sc > bestScore) { bestScore = sc; best = i; }
        }
        return best;
    }

    private int breachMace() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 9; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_31574(class_1802.field_49814) && EnchantmentUtils.hasEnchantAtLeast(s, "breach", 1)) return i;
        }
        return -1;
    }

    /**
     * Counts armour in the four armour slots; the breach swap wants two or more.
     */
    private static int armourPieces(class_1309 target) {
        int n = 0;
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166}) {
            if (ArmorEvaluator.isArmor(target.method_6118(slot))) n++;
        }
        return n;
    }
}
