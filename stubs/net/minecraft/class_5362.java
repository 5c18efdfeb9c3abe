package net.minecraft;

/** Stand-in for the game's explosion behaviour: only what this mod calls. */
public class class_5362 {
}
