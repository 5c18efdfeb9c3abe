package net.minecraft;

/** Stand-in for the game's hand: only what this mod calls. */
public enum class_1268 {
    field_5808, // main hand
    field_5810  // off hand
}
