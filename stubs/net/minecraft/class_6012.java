package net.minecraft;

/** Stand-in for the game's weighted pool (of explosion block particles): only what this mod calls. */
public class class_6012 {
}
