package net.minecraft;

/** Stand-in for the game's splash text: only what this mod calls. */
public class class_8519 {
}
