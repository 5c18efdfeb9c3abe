package net.minecraft;

/** Stand-in for the game's splash text manager: only what this mod calls. */
public class class_4008 {
}
