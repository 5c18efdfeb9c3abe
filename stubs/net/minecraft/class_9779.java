package net.minecraft;

/** Stand-in for the game's render tick counter: only what this mod calls. */
public class class_9779 {
}
