package net.minecraft;

/** Stand-in for the game's game client: only what this mod calls. */
public class class_310 {
}
