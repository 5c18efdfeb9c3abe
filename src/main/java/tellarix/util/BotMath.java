package tellarix.util;

/** Angles in the game's convention: yaw 0 faces +z and grows clockwise (atan2(-dx, dz)); pitch > 0 looks down. */
public final class BotMath {
    private BotMath() {}

    /** {yaw, pitch} to look from (ex, ey, ez) at (tx, ty, tz). */
    public static float[] getAngles(double ex, double ey, double ez, double tx, double ty, double tz) {
        double dx = tx - ex, dy = ty - ey, dz = tz - ez;
        // E.g. a target 1 block toward +x gives dx 1, dz 0 and a yaw of atan2(-1, 0) = -90.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // A target below gives dy < 0 and so a positive pitch.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        return new float[]{yaw, pitch};
    }

    /** cur turned the short way toward target by at most maxStep degrees (not wrapped). */
    public static float smoothYawToward(float cur, float target, float maxStep) {
        float delta = wrapDegrees(target - cur);
        // E.g. cur 170 and target -170: the delta wraps to 20, so a step of 10 gives 180.
        return cur + Math.max(-maxStep, Math.min(maxStep, delta));
    }

    /** The angle in [-180, 180). */
    public static float wrapDegrees(float deg) {
        // Java's % keeps the sign of deg, so d lies in (-360, 360): 350 becomes -10 and -190
        // becomes 170.
        float d = deg % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }
}
