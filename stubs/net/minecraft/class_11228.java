package net.minecraft;

/** Stand-in for the game's GUI renderer: only what this mod calls. */
public class class_11228 {
}
