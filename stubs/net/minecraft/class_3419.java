package net.minecraft;

/** Stand-in for the game's sound category: only what this mod calls. */
public enum class_3419 {
    field_15245, // blocks
    field_15248, // players
    field_15254
}
