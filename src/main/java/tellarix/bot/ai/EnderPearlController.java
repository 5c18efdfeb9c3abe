package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * Ender-pearl tactics: an escape throw ({@link #tryThrow}) and an offensive
 * throw toward a target ({@link #tryThrowToward}).
 *
 * A throw may first queue a jump when the bot is grounded; {@link #tickPearlState}
 * fires the deferred throw once the bot is rising, or after
 * {@link #JUMP_QUEUE_MAX_TICKS} ticks at the latest.
 */
public final class EnderPearlController {

    private static final Logger LOGGER = LoggerFactory.getLogger("TellaRix-Pearl");

    private static final float  THROW_PITCH             = -22.0f;
    private static final int    COOLDOWN_TICKS          = 120;
    private static final int    OFFENSIVE_COOLDOWN_TICKS = 44;   // ~2.2s
    // Web placement stays suppressed for this many ticks after an offensive
    // pearl has landed.
    private static final int    POST_LAND_WEB_BLOCK_TICKS = 20;
    private static final int    PEARL_FLIGHT_MAX_TICKS  = 60;
    private static final int    JUMP_QUEUE_MAX_TICKS    = 4;
    /** Distance to the target at or beyond which an offensive pearl queues a
     *  jump first. */
    private static final double JUMP_BOOST_MIN_DIST     = 20.0;
    // Second-pearl chaining: within this window of the escape cooldown, a threat
    // that is still close to the bot allows one extra escape pearl.
    private static final int    CHAIN_MIN_ELAPSED       = 20;
    private static final int    CHAIN_MAX_ELAPSED       = 90;
    private static final double CHAIN_THREAT_DIST       = 9.0;
    // Aim lead: assumed pearl travel speed in blocks per tick.
    private static final double PEARL_SPEED_BPT         = 1.5;
    /** Below this horizontal speed the target is treated as standing still. */
    private static final double LEAD_MIN_SPEED          = 0.08;
    /** Upper bound, in blocks, on how far ahead of a moving target the aim
     *  point is led. */
    private static final double LEAD_MAX_BLOCKS         = 6.0;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private int     cooldownLeft          = 0;
    private int     offensiveCooldownLeft = 0;
    private boolean chainUsed             = false;          // one second-pearl per escape only

    /** Ticks left before a queued throw fires even if the bot is not yet rising. */
    private int             pendingTicks  = 0;
    private class_1309      pendingEntity = null;
    private boolean         pendingToward = false;          // true → offensive throw

    private boolean     offensivePearlInFlight = false;
    private int         postLandWebBlock       = 0;
    private int         flightTicks            = 0;
    private class_243   prevBotPos             = null;      // last tick's position (teleport detection)

    public EnderPearlController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    /** True while an escape/offensive throw is queued (waiting on the jump). */
    public boolean isThrowPending() { return pendingEntity != null; }

    /**
     * Escape throw: fire a pearl AWAY from {@code threat}. The caller decides
     * when to call this; the controller only enforces the {@link #COOLDOWN_TICKS}
     * rate-limit. Queues a jump first when grounded.
     */
    public boolean tryThrow(class_1309 threat) {
        // Only one deferred throw may be queued; a second call would overwrite the pending target
        // before the jump resolves.
        if (pendingEntity != null) return false;

        if (cooldownLeft > 0) {
            // The cooldown only counts down while this method is being called, so it measures
            // calls rather than wall-clock ticks.
            cooldownLeft--;
            // One second pearl may be thrown inside the cooldown window when the
            // threat is still within range.
            int elapsed = COOLDOWN_TICKS - cooldownLeft;
            boolean chased = !chainUsed
                    && elapsed >= CHAIN_MIN_ELAPSED && elapsed <= CHAIN_MAX_ELAPSED
                    && threat != null && threat.method_5805()
                    && bot.method_5739(threat) <= CHAIN_THREAT_DIST;
            if (!chased) {
                // The chain allowance resets only when the cooldown runs out on a refused call, so
                // each full cooldown allows one second pearl.
                if (cooldownLeft == 0) chainUsed = false;
                return false;
            }
            chainUsed = true;
            LOGGER.info("[Pearl] {} double-pearls — {} chased through the first",
                    botName, threat.method_5477().getString());
        }
        // A missing pearl is checked before the cooldown is armed, so having no pearl never starts
        // a cooldown.
        if (findInInventory() < 0) return false;

        // The cooldown is armed before the jump is queued, so a deferred throw that later fails or
        // is dropped still costs the full cooldown.
        cooldownLeft = COOLDOWN_TICKS;

        // A grounded bot jumps first so the pearl leaves from a higher point; tickPearlState fires
        // it once the bot is rising.
        if (bot.method_24828()) {
            BotCommands.jumpOnce(server, botName);
            pendingEntity = threat;
            pendingToward = false;
            pendingTicks = JUMP_QUEUE_MAX_TICKS;
            return true;
        }
        return fireEscape(threat);
    }

    /**
     * Offensive throw: launch a pearl toward the target's current position,
     * led by its movement. Only fires while the target is on the ground.
     * Queues a jump first when the bot is grounded and the distance is at
     * least {@link #JUMP_BOOST_MIN_DIST}.
     */
    public boolean tryThrowToward(class_1309 target) {
        if (pendingEntity != null) return false;
        // Like the escape cooldown, this one only counts down on calls, so it lasts 44 calls
        // (about 2.2s if called every tick).
        if (offensiveCooldownLeft > 0) { offensiveCooldownLeft--; return false; }
        if (target == null || !target.method_5805()) return false;
        if (!target.method_24828()) return false;   // wait for the target to land
        if (findInInventory() < 0)     return false;

        offensiveCooldownLeft = OFFENSIVE_COOLDOWN_TICKS;

        // A short-range throw fires straight away even when the bot is grounded; the jump is only
        // worth it at 20 blocks or more.
        if (bot.method_24828() && bot.method_5739(target) >= JUMP_BOOST_MIN_DIST) {
            BotCommands.jumpOnce(server, botName);
            pendingEntity = target;
            pendingToward = true;
            pendingTicks = JUMP_QUEUE_MAX_TICKS;
            return true;
        }
        return fireOffensive(target);
    }

    /** Throw a pearl away from the threat's current position. */
    private boolean fireEscape(class_1309 threat) {
        double dx = bot.method_23317() - threat.method_23317();
        double dz = bot.method_23321() - threat.method_23321();
        double len = Math.sqrt(dx * dx + dz * dz);
        // If the threat is almost exactly on the bot, there is no away direction, so the throw
        // falls back to +X.
        if (len < 0.01) { dx = 1; dz = 0; } else { dx /= len; dz /= len; }

        // atan2(-dx, dz) turns the direction into a Minecraft yaw, where yaw 0 faces +Z and yaw 90
        // faces -X.
        float yaw = (float)Math.toDegrees(Math.atan2(-dx, dz));
        bot.method_36456(yaw);
        bot.method_36457(THROW_PITCH);
        // The head yaw is set too so the thrown projectile follows the same facing as the body.
        bot.field_6241 = yaw;

        if (!useHeldPearl()) return false;

        LOGGER.info("[Pearl] {} threw ender pearl away from {}", botName, threat.method_5477().getString());
        return true;
    }

    /**
     * Throw a pearl at the target. A moving target is led by its velocity times
     * the estimated flight time ({@code distance / PEARL_SPEED_BPT}), capped at
     * {@link #LEAD_MAX_BLOCKS}; a standing target is led a little in its look
     * direction. The pitch aims at a point above the target's head.
     */
    private boolean fireOffensive(class_1309 target) {
        // ── Lead the target by its own measured velocity ────────────────────────
        double tx = target.method_23317(), tz = target.method_23321();
        class_243 vel = target.method_18798();
        double horizV = Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350);

        double h0 = Math.sqrt((tx - bot.method_23317()) * (tx - bot.method_23317())
                                   + (tz - bot.method_23321()) * (tz - bot.method_23321()));
        if (horizV > LEAD_MIN_SPEED && target.method_24828()) {
            // time for the pearl (flying at PEARL_SPEED_BPT) to close the range
            double leadTicks = Math.min(h0 / PEARL_SPEED_BPT, LEAD_MAX_BLOCKS / Math.max(horizV, 0.01));
            tx += vel.field_1352 * leadTicks;
            tz += vel.field_1350 * leadTicks;
        } else if (target.method_24828()) {
            // Standing target — lead 2 blocks toward where it is looking.
            class_243 look = target.method_5720();
            double lh = Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350);
            // Only a clearly horizontal gaze (horizontal part above 0.3) is led; looking almost
            // straight up or down gives no usable direction.
            if (lh > 0.3) { tx += look.field_1352 / lh * 2.0; tz += look.field_1350 / lh * 2.0; }
        }

        double dx = tx - bot.method_23317();
        double dz = tz - bot.method_23321();
        double h  = Math.sqrt(dx * dx + dz * dz);
        // An aim point on the bot's own column has no defined yaw, so the throw is abandoned.
        if (h < 0.01) return false;

        float yaw = (float)Math.toDegrees(Math.atan2(-dx, dz));

        // Aim above the target's head, higher the farther away it is.
        double headLead = 0.6 + 0.05 * h;
        double aimY = target.method_23318() + target.method_17682() + headLead;
        double dyAim = aimY - bot.method_23320();    // target above bot → +
        // Minecraft pitch is negative when looking up, hence the sign flip.
        float pitch = (float) -Math.toDegrees(Math.atan2(dyAim, h));

        bot.method_36456(yaw);
        bot.method_36457(pitch);
        bot.field_6241 = yaw;

        if (!useHeldPearl()) return false;

        // Flight tracking starts only after a throw succeeds; it drives suppressesWebs.
        offensivePearlInFlight = true;
        flightTicks = 0;
        // This is the baseline for teleport detection on the next tick.
        prevBotPos = bot.method_73189();
        LOGGER.info("[Pearl] {} pearled TOWARD {} (h={})", botName,
                target.method_5477().getString(), String.format("%.1f", h));
        return true;
    }

    /** Select a pearl (moving it into the hotbar if needed) and throw it. */
    private boolean useHeldPearl() {
        int pearlSlot = findInInventory();
        if (pearlSlot < 0) return false;
        // Throwing uses the selected slot, which must be a hotbar index, so the pearl is moved
        // there first.
        pearlSlot = moveToHotbar(pearlSlot);

        bot.method_31548().field_7545 = pearlSlot;
        class_1799 stack = bot.method_31548().method_5438(pearlSlot);
        // This rechecks the stack after the move in case the slot returned does not hold a pearl.
        if (!stack.method_31574(class_1802.field_8634)) return false;

        try {
            bot.field_13974.method_14256(bot, bot.method_51469(), stack, class_1268.field_5808);
            return true;
        } catch (Exception e) {
            LOGGER.warn("[Pearl] {} throw failed: {}", botName, e.getMessage());
            return false;
        }
    }

    /**
     * Per-tick driver. First fires a queued throw once the bot is rising (or
     * after {@link #JUMP_QUEUE_MAX_TICKS}), then retires a completed offensive
     * flight when the bot has teleported or the flight has timed out.
     */
    public void tickPearlState() {
        // Deferred throw — aim is recomputed against the entity's current position.
        if (pendingEntity != null) {
            // The counter falls on every tick, so a throw queued with 4 fires within 4 ticks even
            // if the bot never leaves the ground.
            pendingTicks--;
            boolean rising = !bot.method_24828() && bot.method_18798().field_1351 > 0.05;
            if (rising || pendingTicks <= 0) {
                class_1309 e = pendingEntity;
                boolean toward = pendingToward;
                // The queue is cleared before firing, so a failed or skipped throw is dropped
                // instead of retried.
                pendingEntity = null;
                // A target that has died while queued cancels the throw, but its cooldown has
                // already been spent.
                if (e != null && e.method_5805()) {
                    if (toward) fireOffensive(e);
                    else        fireEscape(e);
                }
            }
        }
        if (postLandWebBlock > 0) postLandWebBlock--;

        if (!offensivePearlInFlight) return;

        flightTicks++;
        class_243 now = bot.method_73189();
        // A jump of more than 3 blocks between two ticks is read as the pearl landing and
        // teleporting the bot.
        boolean teleported = prevBotPos != null && now.method_1022(prevBotPos) > 3.0;
        if (teleported || flightTicks >= PEARL_FLIGHT_MAX_TICKS) {
            offensivePearlInFlight = false;
            postLandWebBlock       = POST_LAND_WEB_BLOCK_TICKS;
        }
        // The position is updated every tick so the next teleport check compares only consecutive
        // ticks.
        prevBotPos = now;
    }

    /** True while web placement must be held back (offensive pearl in flight
     *  or recently landed). */
    public boolean suppressesWebs() {
        return offensivePearlInFlight || postLandWebBlock > 0;
    }

    private int findInInventory() {
        class_1661 inv = bot.method_31548();
        // Hotbar slots 0–8 are searched first, so a pearl already there is preferred over moving
        // one from the main inventory.
        for (int i = 0; i < 9; i++)
            if (inv.method_5438(i).method_31574(class_1802.field_8634)) return i;
        for (int i = 9; i < 36; i++)
            if (inv.method_5438(i).method_31574(class_1802.field_8634)) return i;
        return -1;
    }

    private int moveToHotbar(int slot) {
        return InventoryUtils.moveToHotbarSafe(bot.method_31548(), slot);
    }
}
