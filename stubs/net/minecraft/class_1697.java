package net.minecraft;

/** Stand-in for the game's command-block minecart: only what this mod calls. */
public class class_1697 extends class_1297 {
    public class_1697(class_1937 world) { super(world, "Minecart with Command Block", 0.98f, 0.7f); }
}
