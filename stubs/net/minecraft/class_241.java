package net.minecraft;

/** Stand-in for the game's 2D vector (rotation): only what this mod calls. */
public class class_241 {
    /** The mod reads field_1343 as yaw and field_1342 as pitch. */
    public final float field_1343, field_1342;

    public class_241(float yaw, float pitch) { this.field_1343 = yaw; this.field_1342 = pitch; }
}
