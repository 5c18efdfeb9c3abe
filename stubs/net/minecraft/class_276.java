package net.minecraft;

/** Stand-in for the game's render target: only what this mod calls. */
public class class_276 {
    public int field_1482, field_1481;
    /** Stand-in: the colour buffer, one ARGB int per pixel, rows from the top. */
    public int[] standinPixels;

    public class_276(int width, int height) { method_1234(width, height); }

    /** Resizes (the buffer is cleared). */
    public void method_1234(int width, int height) {
        field_1482 = width;
        field_1481 = height;
        standinPixels = new int[width * height];
    }

    /** Frees the buffer. */
    public void method_1238() { standinPixels = null; }

    /** Stand-in: fills the rectangle [x0, x1) x [y0, y1), clipped, blending the ARGB colour by its alpha. */
    public void standinFill(int x0, int y0, int x1, int y1, int argb) {
        int a = argb >>> 24;
        for (int y = Math.max(y0, 0); y < Math.min(y1, field_1481); y++)
            for (int x = Math.max(x0, 0), i = y * field_1482 + x; x < Math.min(x1, field_1482); x++, i++) {
                int d = standinPixels[i], out = 0xFF000000;
                for (int s = 0; s < 24; s += 8)
                    out |= (((argb >> s & 0xFF) * a + (d >> s & 0xFF) * (255 - a)) / 255) << s;
                standinPixels[i] = out;
            }
    }
}
