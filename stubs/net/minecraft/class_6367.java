package net.minecraft;

/** Stand-in for the game's texture render target: only what this mod calls (name and depth flag change nothing here). */
public class class_6367 extends class_276 {
    public class_6367(String name, int width, int height, boolean useDepth) { super(width, height); }
}
