package net.minecraft;

/** Stand-in for the game's hostile-monster marker: only what this mod calls. */
public interface class_1569 {
}
