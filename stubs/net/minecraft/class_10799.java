package net.minecraft;

/** Stand-in for the game's GUI render pipelines: only what this mod calls. */
public class class_10799 {
}
