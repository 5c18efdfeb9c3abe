package net.minecraft;

/** Stand-in for the game's GUI draw context: only what this mod calls. */
public class class_332 {
}
