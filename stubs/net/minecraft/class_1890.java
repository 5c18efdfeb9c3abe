package net.minecraft;

/** Stand-in for the game's enchantment helper: only what this mod calls. */
public class class_1890 {
    /** Riptide launch strength: the stack's riptide level (0 without riptide). */
    public static float method_60123(class_1799 stack, class_1309 user) {
        class_9304 ench = stack.method_58694(class_9334.field_49633);
        // The game gives 1.5, plus 0.75 per level above one; here, the bare level.
        return ench == null ? 0f : ench.level("riptide");
    }
}
