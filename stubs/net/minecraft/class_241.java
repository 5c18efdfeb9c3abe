package net.minecraft;

/** Stand-in for the game's 2D vector (rotation): only what this mod calls. */
public class class_241 {
    /** A command source's rotation: field_1343 is the pitch, field_1342 the yaw. */
    public final float field_1343, field_1342;

    public class_241(float pitch, float yaw) { this.field_1343 = pitch; this.field_1342 = yaw; }
}
