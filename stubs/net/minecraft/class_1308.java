package net.minecraft;

/** Stand-in for the game's mob: only what this mod calls. */
public class class_1308 extends class_1309 {
    protected class_1308(class_1937 world, String typeName, float width, float height) { super(world, typeName, width, height); }
}
