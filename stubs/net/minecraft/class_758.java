package net.minecraft;

/** Stand-in for the game's fog renderer: only what this mod calls. */
public class class_758 {
    /** Sets up the fog of a render pass and returns it. */
    public class_4596 method_71109(class_4596 fog) { return fog; }

    /** A fog: from start to end (blocks) the world fades into the sky colour. */
    public enum class_4596 {
        field_60101(Float.MAX_VALUE, Float.MAX_VALUE), // none (the GUI)
        standinWorld(40, 96);

        public final float start, end;

        class_4596(float start, float end) {
            this.start = start;
            this.end = end;
        }
    }
}
