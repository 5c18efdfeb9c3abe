package net.minecraft;

/** Stand-in for the game's registry keys: only what this mod calls, plus the keys the stand-in registers under. */
public class class_7924 {
    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.ofRegistry("item");
    public static final class_5321<class_2378<class_1887>> field_41265 = class_5321.ofRegistry("enchantment");
    // Stand-in names (the mod never names these keys).
    public static final class_5321<class_2378<class_2248>> BLOCK = class_5321.ofRegistry("block");
    public static final class_5321<class_2378<class_1291>> MOB_EFFECT = class_5321.ofRegistry("mob_effect");
}
