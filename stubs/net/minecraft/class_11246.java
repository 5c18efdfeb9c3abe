package net.minecraft;

/** Stand-in for the game's GUI render state: only what this mod calls. */
public class class_11246 {
}
