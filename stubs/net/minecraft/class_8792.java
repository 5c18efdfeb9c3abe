package net.minecraft;

/** Stand-in for the game's connection cookie: only what this mod calls. */
public record class_8792() {
}
