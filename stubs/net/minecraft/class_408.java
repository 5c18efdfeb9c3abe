package net.minecraft;

/** Stand-in for the game's chat screen: only what this mod calls. */
public class class_408 {
}
