/*
 * Holds just nine effects, each registered at class load with a beneficial flag; the game defines
 * many more.
 */
package net.minecraft;

/** Stand-in for the game's status effect constants (registered as minecraft:ID): only what this mod calls. */
public class class_1294 {
    public static final class_6880<class_1291> field_5910 = reg("strength", true);
    public static final class_6880<class_1291> field_5904 = reg("speed", true);
    public static final class_6880<class_1291> field_5918 = reg("fire_resistance", true);
    public static final class_6880<class_1291> field_5924 = reg("regeneration", true);
    public static final class_6880<class_1291> field_5905 = reg("invisibility", true);
    public static final class_6880<class_1291> field_5899 = reg("poison", false);
    /** The turtle master potion's effect. */
    public static final class_6880<class_1291> field_5907 = reg("resistance", true);
    public static final class_6880<class_1291> field_5915 = reg("instant_health", true);
    public static final class_6880<class_1291> field_5913 = reg("jump_boost", true);

    private static class_6880<class_1291> reg(String path, boolean beneficial) {
        return class_2378.of(class_7924.MOB_EFFECT).register(path, new class_1291(beneficial));
    }
}
