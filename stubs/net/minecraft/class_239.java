package net.minecraft;

/** Stand-in for the game's hit result: only what this mod calls. */
public class class_239 {
    private final class_243 pos;

    public class_239(class_243 pos) { this.pos = pos; }

    public class_243 method_17784() { return pos; }
}
