package net.minecraft;

/** Stand-in for the game's packet: only what this mod calls. */
public interface class_2596 {
}
