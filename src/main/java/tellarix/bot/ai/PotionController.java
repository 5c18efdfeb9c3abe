package tellarix.bot.ai;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.InventoryUtils;

/**
 * Manages potion usage: instant healing, turtle master, buffs, and honey during poison.
 *
 * Buff queue (in priority order):
 *  Strength, Speed, Fire Resistance, Regeneration, Invisibility
 */
public final class PotionController {
    private final class_3222 bot;
    private final MinecraftServer server;

    // HP thresholds (absolute health points)
    private static final float INSTANT_HEAL_HP  = 6.0f;
    private static final float TURTLE_MASTER_HP = 4.0f;

    // Buff effects queued while a target is present, in priority order
    private static final List<class_6880<class_1291>> BUFF_EFFECTS = List.of(
        class_1294.field_5910,           // Strength
        class_1294.field_5904,            // Speed
        class_1294.field_5918,     // Fire Resistance
        class_1294.field_5924,           // Regeneration
        class_1294.field_5905        // Invisibility
    );

    private final Deque<class_6880<class_1291>> potionQueue = new ArrayDeque<>();

    // Cooldown between consecutive potion drinks / throws (ticks)
    private static final int QUEUE_GAP_TICKS = 5;
    private int queueGapTicks = 0;

    /** Re-scan interval while a target is active (ticks) — 3 seconds. */
    private static final int REBUFF_RESCAN_TICKS = 20 * 3;
    private boolean hadTarget   = false;
    private int     rescanTicks = 0;

    // Effect-expiry detection — these fields track whether we still have each buff
    private boolean prevStrength     = false;
    private boolean prevSpeed        = false;
    private boolean prevFireRes      = false;
    private boolean prevRegen        = false;
    private boolean prevInvis        = false;

    // Drinking state
    private boolean isDrinking     = false;
    private int     drinkTicksLeft = 0;
    private static final int DRINK_TICKS = 32;
    private static final int HONEY_DRINK_TICKS = 40;

    // Splash windup: look down, small delay, then useItem to throw. Queued
    // splashes are chained one after another.
    private int splashWindup  = 0;
    private static final int SPLASH_WINDUP_TICKS = 3;
    private int splashSlot    = -1;
    private boolean splashChaining = false;

    // Pitch applied during splash windups: straight down, so the potion lands on the bot.
    private static final float THROW_PITCH_SELF = 90.0f;

    public PotionController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
    }

    /* ------------------------------------------------------------------ */
    /*  Main tick                                                           */
    /* ------------------------------------------------------------------ */

    /**
     * Tick potion logic.
     *
     * @param target        current target, or null
     * @param dist          bot-to-target distance
     * @param allowDrinking when false, only SPLASH potions are thrown — no
     *                      drinking of potions or honey.
     * @return true when the bot is drinking or splash-throwing
     */
    public boolean tick(class_1309 target,
                        double dist,
                        boolean allowDrinking) {
        // Settings are rebuilt from the bot's name every tick, so turning potions off takes effect
        // on the next tick. Any windup in progress is cancelled so the bot does not stay crouched
        // with its pitch forced down.
        if (!new EffectiveSettings(bot.method_5477().getString()).usePotions()) {
            hadTarget = false;
            if (splashWindup > 0 || splashChaining) {
                bot.method_5660(false);
                splashWindup = 0;
                splashSlot = -1;
                splashChaining = false;
            }
            return false;
        }

        // ── Splash done-frame ─────────────────────────────────────────────────
        // After a queued splash is thrown, chain into the next queued splash
        // immediately.
        if (splashWindup > 0) {
            class_1661 inv = bot.method_31548();
            // Keep the hotbar slot pointed at the potion for the entire windup.
            if (splashSlot >= 0 && splashSlot < 9) inv.field_7545 = splashSlot;

            bot.method_5660(true);
            bot.method_36457(THROW_PITCH_SELF);

            splashWindup--;
            if (splashWindup == 0) {
                if (splashSlot >= 0) {
                    class_1799 hand = inv.method_5438(splashSlot);
                    // The item is checked again at throw time. If the slot no longer holds a
                    // splash potion, nothing is used, but the windup still ends and the chain
                    // moves on.
                    if (hand.method_31574(class_1802.field_8436)) {
                        bot.field_13974.method_14256(bot, bot.method_51469(),
                                hand, class_1268.field_5808);
                        bot.method_6104(class_1268.field_5808);
                    }
                }
                splashSlot = -1;
                // Short-circuit order matters here. The next splash is only pulled from the queue
                // while chaining, and a one-shot emergency throw never starts a chain.
                if (!splashChaining || !beginNextSplashFromQueue()) {
                    splashChaining = false;
                    bot.method_5660(false);
                    queueGapTicks = QUEUE_GAP_TICKS;
                }
            }
            return true;
        }

        // ── Drinking countdown ────────────────────────────────────────────────
        if (isDrinking) {
            drinkTicksLeft--;
            // Drinking also ends early when the bot stops using the item, for example after the
            // item was swapped or interrupted. The gap still applies after that.
            if (drinkTicksLeft <= 0 || !bot.method_6115()) {
                isDrinking = false;
                queueGapTicks = QUEUE_GAP_TICKS;
            } else {
                return true;
            }
        }

        // ── Honey during poison ───────────────────────────────────────────────
        // Honey is drunk, so only when drinking is allowed this tick.
        if (allowDrinking && bot.method_6059(class_1294.field_5899)) {
            int honeySlot = findItem(class_1802.field_20417, bot.method_31548());
            if (honeySlot >= 0) { drinkItem(honeySlot, bot.method_31548(), HONEY_DRINK_TICKS); return true; }
        }

        float hp = bot.method_6032();

        // ── Emergency: turtle master ─────────────────────────────────────────
        if (hp < TURTLE_MASTER_HP && !hasEffect(class_1294.field_5907)) {
            if (tryUsePotionNow(class_1294.field_5907, target, allowDrinking)) {
                queueGapTicks = QUEUE_GAP_TICKS; return isDrinking || splashWindup > 0;
            }
        }

        // ── Instant health threshold ─────────────────────────────────────────
        if (hp <= INSTANT_HEAL_HP && tryUsePotionNow(class_1294.field_5915, target, allowDrinking)) {
            queueGapTicks = QUEUE_GAP_TICKS; return isDrinking || splashWindup > 0;
        }

        // ── Target acquired / dropped ────────────────────────────────────────
        boolean hasTarget = target != null;
        // Buffs are enqueued once on the rising edge of a target, then every 60 ticks (3 s) while
        // the target stays. The buff queue itself is never cleared when the target is dropped.
        if (hasTarget && !hadTarget) {
            enqueueAvailableBuffs();
            rescanTicks = REBUFF_RESCAN_TICKS;
        }
        hadTarget = hasTarget;
        // The pre-decrement means the first rescan happens exactly 60 ticks after the target is
        // acquired.
        if (hasTarget && --rescanTicks <= 0) {
            enqueueAvailableBuffs();
            rescanTicks = REBUFF_RESCAN_TICKS;
        }

        // ── Effect-expiry detection ──────────────────────────────────────────
        checkEffectExpiry();

        // ── Queue gap cooldown ───────────────────────────────────────────────
        if (queueGapTicks > 0) { queueGapTicks--; return false; }

        // ── Drain queue ──────────────────────────────────────────────────────
        potionQueue.removeIf(this::hasEffect);
        // Splash potions are preferred over drinks and are thrown even when drinking is not
        // allowed this tick.
        if (beginNextSplashFromQueue()) {
            // Start splash windup. This path itself is the "throwing" action.
            bot.method_5660(true);
            bot.method_36457(THROW_PITCH_SELF);
            // The first throw of a chain waits 3 ticks. Each later chained throw waits
            // potIntervalTicks instead.
            splashWindup = SPLASH_WINDUP_TICKS;
            splashChaining = true;
            return true;
        }

        if (allowDrinking) {
            Iterator<class_6880<class_1291>> it = potionQueue.iterator();
            while (it.hasNext()) {
                class_6880<class_1291> effect = it.next();
                int slot = findPotion(class_1802.field_8574, effect, bot.method_31548());
                // Each entry is removed whether or not a drinkable potion exists. Effects with no
                // drinkable potion are therefore lost from the queue here, rather than retried.
                it.remove();
                if (slot >= 0) { drinkPotion(slot, bot.method_31548()); return true; }
            }
        }

        return false;
    }

    /* ------------------------------------------------------------------ */
    /*  Buff queue management                                               */
    /* ------------------------------------------------------------------ */

    /** Enqueues each buff the bot lacks and has a potion for in its inventory. */
    private void enqueueAvailableBuffs() {
        for (class_6880<class_1291> effect : BUFF_EFFECTS) {
            // The contains check keeps the queue free of duplicates, and the order follows
            // BUFF_EFFECTS, so Strength is handled first.
            if (!hasEffect(effect) && !potionQueue.contains(effect) && hasPotionInInventory(effect)) {
                potionQueue.add(effect);
            }
        }
    }

    /**
     * Checks whether any tracked buff has just expired and re-enqueues it if a
     * target is present and the bot has a potion with that effect in inventory.
     */
    private void checkEffectExpiry() {
        boolean curStrength  = hasEffect(class_1294.field_5910);
        boolean curSpeed     = hasEffect(class_1294.field_5904);
        boolean curFireRes   = hasEffect(class_1294.field_5918);
        boolean curRegen     = hasEffect(class_1294.field_5924);
        boolean curInvis     = hasEffect(class_1294.field_5905);

        maybeRequeue(class_1294.field_5910, prevStrength, curStrength);
        maybeRequeue(class_1294.field_5904,    prevSpeed,    curSpeed);
        maybeRequeue(class_1294.field_5918,  prevFireRes,  curFireRes);
        maybeRequeue(class_1294.field_5924,    prevRegen,    curRegen);
        maybeRequeue(class_1294.field_5905, prevInvis,    curInvis);

        prevStrength  = curStrength;
        prevSpeed     = curSpeed;
        prevFireRes   = curFireRes;
        prevRegen     = curRegen;
        prevInvis     = curInvis;
    }

    private void maybeRequeue(class_6880<class_1291> effect, boolean hadIt, boolean hasIt) {
        // Only a true-to-false change while a target is present counts as an expiry. A buff the bot
        // never had is left to enqueueAvailableBuffs.
        if (!hadIt || hasIt || !hadTarget) return;
        if (!potionQueue.contains(effect) && hasPotionInInventory(effect))
            potionQueue.add(effect);
    }

    /* ------------------------------------------------------------------ */
    /*  Immediate use helpers                                               */
    /* ------------------------------------------------------------------ */

    /** Throws a splash potion with this effect, or else drinks one if drinking is allowed. */
    private boolean tryUsePotionNow(class_6880<class_1291> wantedEffect, class_1309 target, boolean allowDrinking) {
        class_1661 inv = bot.method_31548();
        // Splash: a one-shot throw, usable even when drinking is not allowed.
        int slot = findPotion(class_1802.field_8436, wantedEffect, inv);
        if (slot >= 0) { throwSplashPotion(slot, inv, target); return true; }
        // Drink fallback: only when the caller allows drinking this tick.
        if (allowDrinking) {
            slot = findPotion(class_1802.field_8574, wantedEffect, inv);
            if (slot >= 0) { drinkPotion(slot, inv); return true; }
        }
        return false;
    }

    /** True if any potion of this effect type is in hotbar/inventory. */
    private boolean hasPotionInInventory(class_6880<class_1291> effect) {
        class_1661 inv = bot.method_31548();
        return findPotion(class_1802.field_8436, effect, inv) >= 0
            || findPotion(class_1802.field_8574, effect, inv) >= 0;
    }

    /**
     * Scans the inventory for a potion item whose contents include the given effect.
     *
     * <p>Hotbar (slots 0-8) is scanned first, then main inventory (slots 9-35).
     */
    private int findPotion(class_1792 potionItem, class_6880<class_1291> wantedEffect, class_1661 inv) {
        // The hotbar (0-8) is searched before the main inventory (9-35), so a potion already in
        // the hotbar is chosen over one that would need to be moved. The first matching slot wins.
        for (int pass = 0; pass < 2; pass++) {
            int from = pass == 0 ? 0  : 9;
            int to   = pass == 0 ? 9  : 36;
            for (int i = from; i < to; i++) {
                class_1799 s = inv.method_5438(i);
                if (!s.method_31574(potionItem)) continue;
                class_1844 contents = s.method_58694(class_9334.field_49651);
                // Potions with no contents component are skipped and are never matched.
                if (contents == null) continue;
                for (class_1293 inst : contents.method_57397()) {
                    if (inst.method_5579().equals(wantedEffect)) return i;
                }
            }
        }
        return -1;
    }

    /* ------------------------------------------------------------------ */
    /*  Actions                                                             */
    /* ------------------------------------------------------------------ */

    /** Arms a split-second windup: stable hotbar slot + look down before useItem. */
    private void throwSplashPotion(int slot, class_1661 inv, class_1309 target) {
        // The returned slot may differ from the one found, because the stack can be moved into the
        // hotbar. All later code uses the returned slot.
        slot = ensureHotbar(slot, inv);
        inv.field_7545 = slot;
        bot.method_5660(true);
        bot.method_36457(THROW_PITCH_SELF);
        splashSlot    = slot;
        splashWindup  = SPLASH_WINDUP_TICKS;
        // A one-shot throw does not chain, so when it finishes the queue gap applies.
        splashChaining = false;
        isDrinking = false;
    }

    private boolean beginNextSplashFromQueue() {
        class_1661 inv = bot.method_31548();
        Iterator<class_6880<class_1291>> it = potionQueue.iterator();
        while (it.hasNext()) {
            class_6880<class_1291> effect = it.next();
            if (hasEffect(effect)) { it.remove(); continue; }
            int slot = findPotion(class_1802.field_8436, effect, inv);
            if (slot < 0) continue;
            it.remove();
            slot = ensureHotbar(slot, inv);
            inv.field_7545 = slot;
            splashSlot = slot;
            // For a chained throw, the windup length comes from the difficulty settings and not
            // from SPLASH_WINDUP_TICKS.
            splashWindup = potChainTicks();
            return true;
        }
        return false;
    }

    private int potChainTicks() {
        return new EffectiveSettings(bot.method_5477().getString())
            .difficultyParams().potIntervalTicks();
    }

    private void drinkPotion(int slot, class_1661 inv) {
        drinkItem(slot, inv, DRINK_TICKS);
    }

    /** Selects a hotbar slot and starts using the item for the given number of ticks. */
    private void drinkItem(int slot, class_1661 inv, int ticks) {
        slot = ensureHotbar(slot, inv);
        inv.field_7545 = slot;
        bot.method_6019(class_1268.field_5808);
        isDrinking     = true;
        drinkTicksLeft = ticks;
    }

    private int findItem(class_1792 item, class_1661 inv) {
        // Unlike findPotion, this is a single pass over slots 0-35, so the lowest slot holding the
        // item wins.
        for (int i = 0; i < 36; i++) if (inv.method_5438(i).method_31574(item)) return i;
        return -1;
    }

    private int ensureHotbar(int slot, class_1661 inv) {
        return InventoryUtils.moveToHotbarSafe(inv, slot);
    }

    private boolean hasEffect(class_6880<class_1291> effect) {
        return bot.method_6059(effect);
    }
}
