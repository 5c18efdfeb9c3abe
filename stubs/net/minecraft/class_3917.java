package net.minecraft;

/** Stand-in for the game's menu type: only the generic chest menus this mod opens. */
public class class_3917<T extends class_1703> {
    public static final class_3917<class_1703> field_17326 = new class_3917<>(3);
    public static final class_3917<class_1703> field_17327 = new class_3917<>(6);

    /** Stand-in: rows of 9 slots in the menu's own part. */
    public final int rows;

    private class_3917(int rows) { this.rows = rows; }
}
