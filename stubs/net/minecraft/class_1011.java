package net.minecraft;

/** Stand-in for the game's native image (frame read-back): only what this mod calls. */
public class class_1011 {
}
