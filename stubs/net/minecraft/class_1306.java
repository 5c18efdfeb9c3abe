package net.minecraft;

/** Stand-in for the game's arm: only what this mod calls. */
public enum class_1306 {
    field_6182, // left
    RIGHT;

    public class_1306 method_5928() { return this == RIGHT ? field_6182 : RIGHT; }
}
