package net.minecraft;

/** Stand-in for the game's item tags: only what this mod calls (membership is set when class_1802 registers items). */
public class class_3489 {
    public static final class_6862<class_1792> field_42611 = tag("swords");
    public static final class_6862<class_1792> field_42612 = tag("axes");
    public static final class_6862<class_1792> field_18317 = tag("arrows");
    public static final class_6862<class_1792> field_15539 = tag("logs");

    private static class_6862<class_1792> tag(String path) { return new class_6862<>(class_7924.field_41197, class_2960.method_60656(path)); }
}
