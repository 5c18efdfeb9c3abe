package net.minecraft;

/** Stand-in for the game's shulker box block entity: only what this mod calls (a 27-slot container). */
public class class_2627 extends class_2586 implements class_1263 {
    public class_2627(class_2338 pos) { super(pos, 27); }
}
