package net.minecraft;

/** Stand-in for the game's particle effect: only what this mod calls. */
public interface class_2394 {
}
