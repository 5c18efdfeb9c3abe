package net.minecraft;

/** Stand-in for the game's math helper: only what this mod calls. */
public class class_3532 {
    public static int method_15357(double v) { return (int) Math.floor(v); }
    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    /** Wraps degrees into [-180, 180). */
    public static float method_15393(float deg) {
        float d = deg % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }
}
