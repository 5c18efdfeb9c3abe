package net.minecraft;

/** Stand-in for the game's game mode: only what this mod calls. */
public enum class_1934 {
    SURVIVAL,
    field_9220, // creative
    /**
     * No adventure mode, so ordinals differ from the game's.
     */
    SPECTATOR
}
