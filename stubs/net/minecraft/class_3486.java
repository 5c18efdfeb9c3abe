package net.minecraft;

/** Stand-in for the game's fluid tags: only what this mod calls. */
public class class_3486 {
    public static final class_6862<class_1937.FluidState> field_15517 =
            new class_6862<>(class_5321.ofRegistry("fluid"), class_2960.method_60656("water"));
}
