package net.minecraft;

/** Stand-in for the game's boat item: only what this mod calls (placing a boat is not modelled). */
public class class_1749 extends class_1792 {
}
