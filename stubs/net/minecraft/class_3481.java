package net.minecraft;

/** Stand-in for the game's block tags: only what this mod calls (a block's tags are kept on the block). */
public class class_3481 {
    public static final class_6862<class_2248> field_22414 = tag("climbable");
    public static final class_6862<class_2248> field_15493 = tag("buttons");

    private static class_6862<class_2248> tag(String path) { return new class_6862<>(class_7924.BLOCK, class_2960.method_60656(path)); }
}
