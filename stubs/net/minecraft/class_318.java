package net.minecraft;

import java.util.function.Consumer;

/** Stand-in for the game's screenshot helper: only what this mod calls. */
public class class_318 {
    /** Reads the target's colour buffer back into a native image (ABGR, as the game's read-back gives it). */
    public static void method_1663(class_276 target, Consumer<class_1011> consumer) {
        int[] argb = target.standinPixels, abgr = new int[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int v = argb[i];
            abgr[i] = v & 0xFF00FF00 | (v >> 16 & 0xFF) | (v & 0xFF) << 16;
        }
        consumer.accept(new class_1011(target.field_1482, target.field_1481, abgr));
    }
}
