package net.minecraft;

/** Stand-in for the game's game renderer: only what this mod calls. */
public class class_757 {
}
