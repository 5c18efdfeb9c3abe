package net.minecraft;

/** Stand-in for the game's fog renderer: only what this mod calls. */
public class class_758 {
}
