package net.minecraft;

/** Stand-in for the game's screenshot helper: only what this mod calls. */
public class class_318 {
}
