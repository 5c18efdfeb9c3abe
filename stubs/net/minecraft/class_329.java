package net.minecraft;

/** Stand-in for the game's in-game HUD: only what this mod calls. */
public class class_329 {
}
