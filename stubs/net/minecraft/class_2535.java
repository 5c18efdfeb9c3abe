package net.minecraft;

/** Stand-in for the game's network connection: only what this mod calls. */
public class class_2535 {
}
