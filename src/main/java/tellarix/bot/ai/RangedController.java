package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Handles bow and crossbow draw, aim, and fire logic.
 */
public final class RangedController {

    // -----------------------------------------------------------------------
    // Timing constants
    // -----------------------------------------------------------------------

    /** Full-charge threshold for a bow in ticks. */
    private static final int FULL_DRAW_TICKS    = 20;

    /** Ticks to hold USE for a crossbow load (charge completion). */
    private static final int CROSSBOW_LOAD_TICKS = 30;

    /* ------------------------------------------------------------------ */
    /*  Aim tolerance                                                       */
    /* ------------------------------------------------------------------ */

    /** Yaw error (degrees) below which the bot is considered "facing" the target. */
    private static final float SHOOT_FACING_TOL = 15.0f;

    // -----------------------------------------------------------------------
    // Range
    // -----------------------------------------------------------------------

    public static final double MAX_RANGE = 35.0;

    // -----------------------------------------------------------------------
    // State
    // -----------------------------------------------------------------------

    private final class_3222 bot;


    // Bow state
    /** Ticks the bow has been drawn since USE was last pressed. */
    private int  drawTicks   = 0;
    private boolean isDrawing = false;

    // Crossbow state
    /** Tick counter while the crossbow is being loaded (held USE). */
    private int loadTicks    = 0;
    private int crossbowCooldown = 0;
    // ------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------

    public RangedController(class_3222 bot) {
        this.bot = bot;
    }

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    /**
     * Ticks the ranged shooting sequence. Should be called every tick when a
     * [WeaponSelector.WeaponType.BOW] or [WeaponSelector.WeaponType.CROSSBOW] is selected.
     *
     * @param target the target to shoot at
     * @param type   [WeaponSelector.WeaponType.BOW] or
     *               [WeaponSelector.WeaponType.CROSSBOW]
     * @return `true` while the controller is actively drawing/loading
     */
    public boolean tick(class_1309 target,
                                              WeaponSelector.WeaponType type) {
        // This distance is a straight-line 3D distance from the bot. Beyond 35 blocks, any draw or
        // load is cancelled and the cooldown is reset.
        double dist = bot.method_5739(target);
        if (dist > MAX_RANGE) {
            stopUsing();
            return false;  // out of range
        }
        aimAtTarget(target);
        return switch (type) {
            case BOW      -> tickBow(target);
            case CROSSBOW -> tickCrossbow(target);
            default       -> false;
        };
    }

    public void reset() {
        stopUsing();
    }

    /**
     * Loads the crossbow held in the main hand without aiming.
     *
     * <p>Only acts when a [class_1802#field_8399] is held in the main hand.
     *
     * <p>Behaviour:
     * <ul>
     *   <li>If the crossbow is already charged — keeps it charged and does nothing.</li>
     *   <li>If the crossbow is not charged — runs the same hold-USE loading
     *       state machine as [#tickCrossbow] (without aiming), and when the
     *       30-tick load completes calls [class_3222#method_6075] to release USE.</li>
     * </ul>
     */
    public void tickPreload() {
        class_1799 held = bot.method_6047();
        if (!held.method_31574(class_1802.field_8399)) {
            return;
        }

        // When preloading, an already charged crossbow is kept ready as it is.
        if (class_1764.method_7781(held)) {
            return;
        }

        // Safety reset if item was lost mid-load
        if (isDrawing && !bot.method_6115()) {
            isDrawing = false;
            loadTicks = 0;
        }

        if (!isDrawing) {
            bot.method_6019(class_1268.field_5808);
            isDrawing = true;
            loadTicks = 0;
        }
        loadTicks++;

        if (loadTicks >= CROSSBOW_LOAD_TICKS) {
            // Load complete — release USE.
            bot.method_6075();
            isDrawing = false;
            loadTicks = 0;
        }
    }
    // ------------------------------------------------------------------
    // Bow logic
    // ------------------------------------------------------------------

    /**
     * Manages the bow draw-and-release cycle.
     *
     * Timeline: start USE → hold until [FULL_DRAW_TICKS] elapsed AND bot is
     * facing the target → stop USE (release). After firing, drawing starts
     * again on the next tick.
     */
    private boolean tickBow(class_1309 target) {
        if (!isDrawing) {
            // Start drawing
            bot.method_6019(class_1268.field_5808);
            isDrawing = true;
            drawTicks = 0;
        }

        drawTicks++;

        // The bow fires only when both conditions hold. If the bot is never facing the target, the
        // draw keeps going past 20 ticks without any upper limit.
        if (drawTicks >= FULL_DRAW_TICKS) {
            if (isFacingTarget(target, SHOOT_FACING_TOL)) {
                bot.method_6075();
                isDrawing = false;
                drawTicks = 0;
            }
            // If not yet facing, keep drawing until aimed.
        }

        return true;
    }

    // ------------------------------------------------------------------
    // Crossbow logic
    // ------------------------------------------------------------------

    /**
     * Manages the crossbow load-and-fire cycle.
     *
     * While not charged, USE is held for [CROSSBOW_LOAD_TICKS] to load it. Once
     * charged, it is fired via [CrossbowHelper#fireIfCharged] when the bot faces
     * the target, followed by a cooldown.
     */
    private boolean tickCrossbow(class_1309 target) {
        // During the 35-tick post-fire cooldown, any charge is cleared every tick, so the next
        // shot reloads once the cooldown ends.
        if (crossbowCooldown > 0) {
            crossbowCooldown--;
            CrossbowHelper.clearCharge(bot);
            return true;
        }

        class_1799 held = CrossbowHelper.selectedStack(bot);

        // selectedStack is used for this check, while the USE calls always act on the main hand.
        if (!class_1764.method_7781(held)) {
            // Not loaded — hold USE to charge
            if (isDrawing && !bot.method_6115()) {
                // Safety reset if item was swapped mid-load
                isDrawing = false;
                loadTicks = 0;
            }
            if (!isDrawing) {
                bot.method_6019(class_1268.field_5808);
                isDrawing = true;
                loadTicks = 0;
            }
            loadTicks++;

            if (loadTicks >= CROSSBOW_LOAD_TICKS) {
                // Load complete — release USE.
                bot.method_6075();
                isDrawing = false;
                loadTicks = 0;
            }

            return true;
        }

        // Loaded — aim and fire when ready
        isDrawing = false;
        loadTicks = 0;

        if (isFacingTarget(target, SHOOT_FACING_TOL)) {
            if (CrossbowHelper.fireIfCharged(bot)) {
                // A successful shot starts a 35-tick cooldown. A failed fire clears the charge, so
                // the crossbow reloads on the next call.
                crossbowCooldown = 35;
            } else {
                CrossbowHelper.clearCharge(bot);
            }
        }
        return true;
    }

    // ------------------------------------------------------------------
    // Aim helpers
    // ------------------------------------------------------------------

    /**
     * Snaps the bot's head orientation directly to the target each tick,
     * raising the pitch to compensate for projectile drop.
     */
    private void aimAtTarget(class_1309 target) {
        double eyeX = bot.method_33571().field_1352;
        double eyeY = bot.method_33571().field_1351;
        double eyeZ = bot.method_33571().field_1350;

        double dx = target.method_23317() - eyeX;
        double dz = target.method_23321() - eyeZ;

        double horizDist = Math.sqrt(dx * dx + dz * dz);
        // Yaw follows the game's convention: 0 faces +Z and 90 faces -X, which is why dx is
        // negated.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));

        // Arc projectile trajectory compensation
        double arrowSpeed = 3.0;  // blocks/tick — nominal full-charge bow speed
        double gravity    = 0.025;
        double arrowTime  = horizDist / arrowSpeed;
        // The drop grows with the square of flight time. For example, at 30 blocks the time is 10
        // ticks, so 0.025·100 = 2.5 blocks are added to the aim height.
        double gravComp   = gravity * arrowTime * arrowTime;
        double adjustedDy = target.method_23320() - eyeY + gravComp;
        float pitch = (float) -Math.toDegrees(Math.atan2(adjustedDy, horizDist));
        // Clamping keeps the pitch within the game's valid look range.
        pitch = class_3532.method_15363(pitch, -90.0f, 90.0f);

        bot.method_36456(yaw);
        bot.method_36457(pitch);
        // The head yaw is set as well as the body yaw, so the facing check and the view agree
        // within the same tick.
        bot.field_6241 = yaw;
    }

    /** Returns true if the bot's current yaw is within [toleranceDeg] of the target bearing. */
    private boolean isFacingTarget(class_1309 target, float toleranceDeg) {
        // This measures from the bot's feet position, while aimAtTarget uses the eye position.
        // Only the horizontal bearing matters here, so the two agree.
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        float requiredYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // The yaw difference is wrapped into ±180 before taking the absolute value, so 350° versus
        // 10° counts as 20° apart.
        float delta = Math.abs(class_3532.method_15393(bot.method_36454() - requiredYaw));
        return delta < toleranceDeg;
    }

    // ------------------------------------------------------------------
    // Utility
    // ------------------------------------------------------------------

    /** Safely stops this controller's in-progress bow draw or crossbow load by releasing USE. */
    private void stopUsing() {
        // Only a draw or load this controller started is released, not food or a potion in use.
        if (isDrawing) {
            bot.method_6021();
        }
        isDrawing = false;
        drawTicks = 0;
        loadTicks = 0;
        crossbowCooldown = 0;
    }

}
