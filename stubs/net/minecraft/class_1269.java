package net.minecraft;

/** Stand-in for the game's action result: only what this mod calls. */
public enum class_1269 {
    field_5811, // pass
    field_5812, // success
    field_5814, // fail
    field_21466 // consume
}
