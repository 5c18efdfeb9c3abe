package net.minecraft;

/** Stand-in for the game's render target: only what this mod calls. */
public class class_276 {
}
