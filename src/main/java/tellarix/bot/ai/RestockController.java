package tellarix.bot.ai;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_2627;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3719;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * Refills a supply the bot has run out of (totems, golden apples, ender pearls, splash potions: kinds it has carried
 * before). The source is a container within a few blocks (chest, barrel, shulker box) that holds the missing kind, or
 * else a shulker box the bot carries: it sets the box down beside itself, takes what it lacks, breaks the box and
 * picks it up again. With an enemy close it first throws an escape pearl and restocks only once the enemy is away.
 */
public final class RestockController {

    /**
     * Kind k is bit 1 << k in seenKinds and in the missing masks, so this order fixes the bits:
     * totems are bit 0 and splash potions bit 3.
     */
    private static final List<Predicate<class_1799>> KINDS = List.of(
            s -> s.method_31574(class_1802.field_8288),
            s -> s.method_31574(class_1802.field_8463) || s.method_31574(class_1802.field_8367),
            s -> s.method_31574(class_1802.field_8634),
            s -> s.method_31574(class_1802.field_8436));
    private static final double SEARCH_RANGE = 8.0;
    private static final double REACH = 4.0;
    /** An enemy nearer than this leaves no time to restock. */
    private static final double SAFE_DIST = 6.0;
    /**
     * phaseTicks restarts with each phase, so this limit applies to each phase on its own.
     */
    private static final int MAX_TICKS = 200;
    private static final int PICKUP_TICKS = 60;
    /** Wait after a restock, and the longer wait after one that found nothing it lacked. */
    private static final int COOLDOWN = 100;
    /**
     * An empty visit waits 1200 ticks, twelve times the normal 100.
     */
    private static final int EMPTY_COOLDOWN = 1200;

    private enum Phase { IDLE, WALK, LOOT, PICKUP }

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private final EnderPearlController pearls;
    private final PathFollower path;

    /** Kinds seen in the inventory since the bot started, one bit each. */
    private int seenKinds = 0;
    private Phase phase = Phase.IDLE;
    private class_2338 source = null;
    private boolean ownBox = false;
    private int taken = 0;
    private int phaseTicks = 0;
    private int cooldown = 0;

    public RestockController(class_3222 bot, MinecraftServer server, EnderPearlController pearls) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
        this.pearls = pearls;
        this.path = new PathFollower(bot, server);
    }

    public boolean isExecuting() { return phase != Phase.IDLE; }

    /** True while restocking drives the bot this tick. */
    public boolean tick(class_1309 targetOrNull) {
        if (cooldown > 0) cooldown--;
        int missing = missingKinds();
        boolean threat = targetOrNull != null && targetOrNull.method_5805() && bot.method_5739(targetOrNull) < SAFE_DIST;
        if (phase == Phase.IDLE) {
            // Nothing starts while an escape pearl is still pending.
            if (missing == 0 || cooldown > 0 || pearls.isThrowPending()) return false;
            source = nearestContainer(bot, SEARCH_RANGE, c -> firstWanted(c, missing) >= 0);
            // With no nearby container holding a missing kind, the bot's own shulker box is the
            // source. If it carries none, it waits a COOLDOWN before searching again.
            ownBox = source == null;
            if (ownBox && ItemIds.find(bot, p -> p.endsWith("shulker_box")) < 0) {
                cooldown = COOLDOWN;
                return false;
            }
            // The threat is checked only once a source is known, so the escape pearl is thrown
            // only when there is something to restock from. Restocking itself starts on a later
            // tick, once the enemy is away.
            if (threat) return pearls.tryThrow(targetOrNull);
            // The box is placed only with no threat near. A placement that fails costs a COOLDOWN.
            if (ownBox && (source = placeOwnBox()) == null) {
                cooldown = COOLDOWN;
                return false;
            }
            taken = 0;
            enter(Phase.WALK);
        }
        if (++phaseTicks > MAX_TICKS) {
            end(COOLDOWN);
            return false;
        }
        // An enemy closing in ends it; an own box that is down is taken along first.
        if (threat && phase != Phase.PICKUP) {
            // Breaking moves to PICKUP, which a threat no longer interrupts, so a placed box is
            // not left behind. Otherwise end() makes the phase IDLE and the switch does nothing.
            if (ownBox && phase == Phase.LOOT) breakOwnBox();
            else end(COOLDOWN);
        }
        switch (phase) {
            case WALK -> {
                if (bot.method_73189().method_1022(class_243.method_24953(source)) > REACH) path.chase(class_243.method_24953(source));
                else enter(Phase.LOOT);
            }
            case LOOT -> loot();
            case PICKUP -> pickup();
            default -> { }
        }
        return phase != Phase.IDLE;
    }

    /** One stack of a kind the bot uses a tick; then closes the container, and breaks an own box to pick it up. */
    private void loot() {
        path.reset();
        // The container may have been broken or replaced since it was chosen.
        if (!(bot.method_51469().method_8321(source) instanceof class_1263 c)) {
            end(COOLDOWN);
            return;
        }
        lookAt(source);
        // Opened once, on the first LOOT tick: phaseTicks is 1 there after the increment in
        // tick().
        if (phaseTicks == 1) c.method_5435(bot);
        // Takes any kind ever carried, not only the missing ones, so one visit tops all of them
        // up.
        int slot = firstWanted(c, seenKinds);
        if (slot >= 0 && bot.method_31548().method_7376() >= 0) {
            // The copy, as left by the insert, is written back to the slot; an empty copy clears
            // the slot.
            class_1799 moving = c.method_5438(slot).method_7972();
            bot.method_31548().method_7394(moving);
            c.method_5447(slot, moving.method_7960() ? class_1799.field_8037 : moving);
            c.method_5431();
            bot.method_6104(class_1268.field_5808);
            taken++;
            return;
        }
        c.method_5432(bot);
        // With nothing taken, the longer EMPTY_COOLDOWN applies.
        if (ownBox) breakOwnBox();
        else end(taken > 0 ? COOLDOWN : EMPTY_COOLDOWN);
    }

    private void breakOwnBox() {
        path.reset();
        bot.method_6104(class_1268.field_5808);
        bot.method_51469().method_8651(source, true, bot);
        enter(Phase.PICKUP);
    }

    /** Walks onto the dropped box until it is picked up (or gives up). */
    private void pickup() {
        class_1542 drop = nearestDrop(bot, 6.0, s -> ItemIds.path(bot, s).endsWith("shulker_box"));
        if (drop == null || phaseTicks > PICKUP_TICKS) {
            end(taken > 0 ? COOLDOWN : EMPTY_COOLDOWN);
            return;
        }
        TechniqueGear.face(bot, drop.method_23317(), drop.method_23318(), drop.method_23321());
        BotCommands.setMovement(server, botName, 1f, 0f);
    }

    /** Sets a carried shulker box on free ground next to the bot; its position, or null. */
    private class_2338 placeOwnBox() {
        class_2338 feet = bot.method_24515();
        // Tries north, south, east and west in turn. A cell needs to be free, with a solid block
        // below it to set the box on.
        for (class_2338 cell : new class_2338[]{ feet.method_10095(), feet.method_10072(), feet.method_10078(), feet.method_10067() }) {
            if (!bot.method_51469().method_8320(cell).method_26215()
                    || bot.method_51469().method_8320(cell.method_10074()).method_26220(bot.method_51469(), cell.method_10074()).method_1110()) continue;
            class_1661 inv = bot.method_31548();
            inv.field_7545 = InventoryUtils.moveToHotbarSafe(inv, ItemIds.find(bot, p -> p.endsWith("shulker_box")));
            BotCommands.stopMoving(server, botName);
            lookAt(cell);
            // The UP face of the block below, so the box goes into the cell itself.
            bot.field_13974.method_14262(bot, bot.method_51469(), bot.method_6047(), class_1268.field_5808,
                    new class_3965(new class_243(cell.method_10263() + 0.5, cell.method_10264(), cell.method_10260() + 0.5),
                            class_2350.field_11036, cell.method_10074(), false));
            bot.method_6104(class_1268.field_5808);
            // Null unless a shulker box now stands in the cell, whatever the item use did.
            return bot.method_51469().method_8321(cell) instanceof class_2627 ? cell : null;
        }
        return null;
    }

    private void enter(Phase p) { phase = p; phaseTicks = 0; }

    private void end(int cooldownTicks) {
        if (phase != Phase.IDLE) path.reset(); // stops the bot too
        phase = Phase.IDLE;
        source = null;
        cooldown = cooldownTicks;
    }

    /** Kinds the bot has carried and now has none of (bits). Also remembers the kinds it carries. */
    private int missingKinds() {
        int have = 0;
        class_1661 inv = bot.method_31548();
        // 37 reads: slots 0 to 35, then slot 40 when i is 36. Slots 36 to 39 are skipped.
        for (int i = 0; i < 37; i++) {
            class_1799 s = inv.method_5438(i < 36 ? i : 40);
            for (int k = 0; k < KINDS.size(); k++) if (KINDS.get(k).test(s)) have |= 1 << k;
        }
        seenKinds |= have;
        // A kind never carried is never missing, so a bot that never had pearls does not go
        // looking for them.
        return seenKinds & ~have;
    }

    private static int firstWanted(class_1263 c, int kinds) {
        for (int i = 0; i < c.method_5439(); i++)
            for (int k = 0; k < KINDS.size(); k++)
                if ((kinds >> k & 1) != 0 && KINDS.get(k).test(c.method_5438(i))) return i;
        return -1;
    }

    /** The nearest chest, barrel or shulker box within range (in the bot's chunk and those around it) passing the test. */
    static class_2338 nearestContainer(class_3222 bot, double range, Predicate<class_1263> test) {
        if (!(bot.method_51469() instanceof class_3218 w)) return null;
        // Searches the 3×3 chunks around the bot. With range 8 and 16-block chunks, any container
        // in range lies inside them.
        int cx = bot.method_31476().field_9181, cz = bot.method_31476().field_9180;
        class_2338 best = null;
        // Squared distances are compared: range 8 gives 64.
        double bestD = range * range;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                class_2818 chunk = w.method_14178().method_21730(cx + dx, cz + dz);
                // Chunks that are not loaded are skipped.
                if (chunk == null) continue;
                for (Map.Entry<class_2338, class_2586> e : chunk.method_12214().entrySet()) {
                    class_2586 be = e.getValue();
                    if (!(be instanceof class_2595 || be instanceof class_3719 || be instanceof class_2627)) continue;
                    double d = class_243.method_24953(e.getKey()).method_1025(bot.method_73189());
                    // The test runs only for a candidate nearer than the best so far.
                    if (d < bestD && test.test((class_1263) be)) { bestD = d; best = e.getKey().method_10062(); }
                }
            }
        }
        return best;
    }

    /** The nearest dropped item within range whose stack passes the test, or null. */
    static class_1542 nearestDrop(class_3222 bot, double range, Predicate<class_1799> test) {
        class_1542 best = null;
        for (class_1542 it : bot.method_51469().method_8390(class_1542.class, bot.method_5829().method_1014(range),
                it -> it.method_5805() && test.test(it.method_6983())))
            if (best == null || bot.method_5858(it) < bot.method_5858(best)) best = it;
        return best;
    }

    private void lookAt(class_2338 pos) {
        TechniqueGear.face(bot, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }
}
