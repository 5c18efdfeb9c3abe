package net.minecraft;

/** Stand-in for the game's barrel block entity: only what this mod calls (a 27-slot container). */
public class class_3719 extends class_2586 implements class_1263 {
    public class_3719(class_2338 pos) { super(pos, 27); }
}
