package net.minecraft;

/** Stand-in for the game's texture render target: only what this mod calls. */
public class class_6367 extends class_276 {
}
