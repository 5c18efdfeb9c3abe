package net.minecraft;

/** Stand-in for the game's GUI renderer: only what this mod calls. */
public class class_11228 {
    private final class_11246 state;

    public class_11228(class_11246 state) { this.state = state; }

    /** Draws the GUI state into the client's current main target, GUI coordinates scaled to its pixels. */
    public void method_70890(class_758.class_4596 fog) {
        class_310 mc = class_310.method_1551();
        class_276 t = mc.method_1522();
        double sx = (double) t.field_1482 / mc.method_22683().method_4486(), sy = (double) t.field_1481 / mc.method_22683().method_4502();
        for (int[] r : state.standinRects)
            t.standinFill((int) (r[0] * sx), (int) (r[1] * sy), (int) (r[2] * sx), (int) (r[3] * sy), r[4]);
    }
}
