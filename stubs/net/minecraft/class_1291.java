package net.minecraft;

/** Stand-in for the game's status effect (registered with an id by class_1294): only what this mod calls. */
public class class_1291 {
    private final boolean beneficial;

    class_1291(boolean beneficial) { this.beneficial = beneficial; }

    public boolean method_5573() { return beneficial; }
}
