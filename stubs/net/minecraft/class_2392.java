package net.minecraft;

/** Stand-in for the game's item particle effect: only what this mod calls. */
public class class_2392 implements class_2394 {
    private final class_2398 type;
    private final class_1799 stack;

    public class_2392(class_2398 type, class_1799 stack) {
        this.type = type;
        this.stack = stack;
    }
}
