package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;
import tellarix.util.SwapEngine;

/**
 * The course the airborne mace and spear techniques share: launch (fireworks, a wind charge, riptide), glide towards
 * the target with the elytra if the technique flies, then take the elytra off above the target and fall onto it with
 * the mace, or strike it in flight (hover 0). Subclasses say when they may start, how they launch, how they keep
 * flying and how high above the target they drop.
 */
abstract class AirStrikeController {
    /**
     * At 20 ticks a second: 10 s for the whole course, 1.5 s for the launch alone.
     */
    private static final int MAX_TICKS = 200;
    private static final int LAUNCH_MAX_TICKS = 30;
    /** Reach of the falling smash and the in-flight strike. */
    private static final double STRIKE_REACH = 3.2;
    /** Flat distance from the target within which the elytra comes off for the drop, before drift and steering. */
    private static final double DROP_FLAT_DIST = 1.5;

    private enum Phase { IDLE, LAUNCH, GLIDE, DROP }

    protected final class_3222 bot;
    protected final MinecraftServer server;
    protected final String botName;
    private Phase phase = Phase.IDLE;
    protected int phaseTicks;
    /**
     * Counts down on every call to tick, whatever the phase and target.
     */
    private int cooldown;
    private boolean withElytra;
    /** Inventory slot holding the chest piece that the elytra replaced, or -1. */
    private int chestSwapSlot = -1;
    /**
     * A no-op until set, so drop can always run it.
     */
    private Runnable onSmashLanded = () -> {};

    AirStrikeController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    /** Runs after a falling mace smash has hit (the wind-burst follow-up arms on it). */
    public void setOnSmashLanded(Runnable r) { onSmashLanded = r; }

    public boolean isExecuting() { return phase != Phase.IDLE; }

    public void reset() {
        // Ends with no cooldown, so a technique may start again at once.
        if (phase != Phase.IDLE) end(0);
    }

    /** True while the technique drives the bot this tick. */
    public boolean tick(class_1309 target, double dist) {
        if (cooldown > 0) cooldown--;
        // A missing or dead target ends a running technique with no cooldown.
        if (target == null || !target.method_5805()) {
            reset();
            return false;
        }
        if (phase == Phase.IDLE) {
            // A technique only starts from the ground, off cooldown, when the subclass's gate holds.
            if (cooldown > 0 || !bot.method_24828() || !canStart(target, dist)) return false;
            withElytra = flies();
            // Without an elytra to wear the bot stays IDLE with no cooldown and may try again next
            // tick.
            if (withElytra && !putOnElytra()) return false;
            phase = Phase.LAUNCH;
            phaseTicks = 0;
        }
        // && binds tighter than ||: the 30-tick limit holds only in LAUNCH, while phaseTicks
        // carries over between phases, so the 200 ticks cover the whole course.
        if (++phaseTicks > MAX_TICKS || phase == Phase.LAUNCH && phaseTicks > LAUNCH_MAX_TICKS) {
            end(cooldownTicks());
            return false;
        }
        switch (phase) {
            case LAUNCH -> {
                // launch may have aborted, which sets IDLE; the phase check keeps that from being
                // overwritten.
                if (launch(target, phaseTicks) && phase == Phase.LAUNCH) phase = withElytra ? Phase.GLIDE : Phase.DROP;
            }
            case GLIDE -> glide(target, dist);
            default -> drop(target, dist);
        }
        // False from the tick the technique ends.
        return phase != Phase.IDLE;
    }

    /** The subclass's gate (the bot is on the ground and off cooldown when asked). */
    protected abstract boolean canStart(class_1309 target, double dist);

    /** Launch tick n (from 1); true once the bot is in the air and the next phase may begin. */
    protected abstract boolean launch(class_1309 target, int n);

    /** Whether the technique glides with the elytra (asked once, at the start). */
    protected boolean flies() { return true; }

    /** Height above the target to reach before the drop; 0 strikes in flight. */
    protected double hover() { return 2.5; }

    /** Keeps the glide going (fireworks). */
    protected void boost(class_1309 target) {}

    /** The in-flight strike when hover is 0. */
    protected void strike(class_1309 target) {}

    protected int cooldownTicks() { return 60; }

    /** Ends the technique at once (a launch that failed). */
    protected void abort() { end(cooldownTicks()); }

    private void glide(class_1309 t, double dist) {
        // The bot must already be gliding or start now; otherwise the technique ends.
        if (!bot.method_6128() && !bot.standinStartGliding()) {
            end(cooldownTicks());
            return;
        }
        double h = hover(), flat = TechniqueGear.flatDist(bot, t), above = bot.method_23318() - t.method_23318();
        // An in-flight strike aims a block over the head (a glide sinks); below the drop height the aim climbs,
        // the steeper the farther off the target still is.
        double aimY = h <= 0 ? t.method_23318() + t.method_17682() + 1 : t.method_23318() + h + (above < h ? flat * 0.5 : 0);
        TechniqueGear.face(bot, t.method_23317(), aimY, t.method_23321());
        boost(t);
        if (h <= 0) {
            if (dist <= STRIKE_REACH) {
                strike(t);
                end(cooldownTicks());
            }
        } else if (above >= h * 0.5 && flat < reachWhileFalling(above)) {
            takeOffElytra();
            phase = Phase.DROP;
        }
    }

    /**
     * How far the bot gets while falling the height: its flat momentum fades by air drag (0.91 a tick) and it
     * steers in at walking speed; the elytra comes off once that covers the rest of the way.
     */
    private double reachWhileFalling(double height) {
        // For example, height 4 gives 10 fall ticks; at a speed of 1 the drift is 10 × (1 −
        // 0.91^10) ≈ 6.1, plus 2 of steering and the 1.5 margin, about 9.6 blocks.
        double fallTicks = 5 * Math.sqrt(height);
        return DROP_FLAT_DIST + Math.sqrt(bot.method_18798().method_37268()) * 10 * (1 - Math.pow(0.91, fallTicks))
                + 0.2 * fallTicks;
    }

    /** Falls onto the target steering towards it; the mace smash needs a fall of more than 1.5 blocks. */
    private void drop(class_1309 t, double dist) {
        // Landing without a smash also ends the technique, with the usual cooldown.
        if (bot.method_24828()) {
            end(cooldownTicks());
            return;
        }
        TechniqueGear.face(bot, t.method_23317(), t.method_23323(0.5), t.method_23321());
        // Walks in only while more than 0.8 blocks off flat, then falls straight.
        BotCommands.setMovement(server, botName, TechniqueGear.flatDist(bot, t) > 0.8 ? 1f : 0f, 0f);
        TechniqueGear.hold(bot, TechniqueGear.MACE);
        if (dist <= STRIKE_REACH && bot.field_6017 > 1.5 && TechniqueGear.strike(bot, t, TechniqueGear.MACE)) {
            end(cooldownTicks());
            // Runs after end, so the callback finds the technique idle and the cooldown set.
            onSmashLanded.run();
        }
    }

    /** Jump, then in the air open the elytra and fire a rocket climbing towards the target. */
    protected boolean takeOff(class_1309 t) {
        // The first call only jumps; launch is asked again next tick with the bot in the air.
        if (bot.method_24828()) {
            BotCommands.jumpOnce(server, botName);
            return false;
        }
        // abort has already set IDLE and the cooldown; returning false keeps tick from moving to
        // the next phase.
        if (!bot.standinStartGliding()) {
            abort();
            return false;
        }
        TechniqueGear.face(bot, t.method_23317(), t.method_23318(), t.method_23321());
        // Negative pitch looks up, so the rocket climbs at 50 degrees.
        bot.method_36457(-50f);
        rocket();
        return true;
    }

    protected boolean rocket() { return TechniqueGear.use(bot, s -> TechniqueGear.isFirework(bot, s)); }

    /** Jump and fire a wind charge at the feet in the same tick; true near the top of the rise. */
    protected boolean windLaunch(class_1309 target, int n) {
        // Tick 1 jumps and fires together; with no wind charge on the hotbar, or if the same-tick
        // move fails, the technique aborts.
        if (n == 1) {
            int wc = TechniqueGear.hotbar(bot, TechniqueGear.WIND_CHARGE);
            if (wc < 0 || !SwapEngine.sameTickJumpAndWc(server, bot, wc)) abort();
            return false;
        }
        // Still on the ground after tick 1 means the launch didn't lift the bot.
        if (bot.method_24828()) {
            abort();
            return false;
        }
        TechniqueGear.face(bot, target.method_23317(), target.method_23318(), target.method_23321());
        BotCommands.setMovement(server, botName, 1f, 0f);
        // Rising by no more than 0.05 a tick: near the top of the rise.
        return bot.method_18798().field_1351 <= 0.05;
    }

    private boolean putOnElytra() {
        chestSwapSlot = TechniqueGear.putOnElytra(bot);
        // -2 from TechniqueGear.putOnElytra means no elytra could be worn; -1 means there is no
        // chest piece to swap back.
        return chestSwapSlot != -2;
    }

    /** The chest piece goes back on; an elytra that was already worn goes into a free slot, so the glide ends. */
    private void takeOffElytra() {
        if (chestSwapSlot >= 0) {
            TechniqueGear.swapChest(bot, chestSwapSlot);
            chestSwapSlot = -1;
        } else if (TechniqueGear.wearsElytra(bot) && bot.method_31548().method_7376() >= 0) {
            TechniqueGear.swapChest(bot, bot.method_31548().method_7376());
        }
    }

    private void end(int cooldownTicks) {
        // Only an elytra swapped in by this technique comes off here; one the bot already wore
        // stays on.
        if (chestSwapSlot >= 0) takeOffElytra();
        BotCommands.stopMoving(server, botName);
        phase = Phase.IDLE;
        cooldown = cooldownTicks;
    }
}
