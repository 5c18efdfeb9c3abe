package net.minecraft;

/** Stand-in for the game's text field widget: only what this mod calls. */
public class class_342 {
}
