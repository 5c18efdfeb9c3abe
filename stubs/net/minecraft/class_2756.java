package net.minecraft;

/** Stand-in for the game's double block half: only what this mod calls. */
public enum class_2756 {
    field_12609 // upper
}
