package net.minecraft;

/** Stand-in for the game's game event constants: only what this mod calls (nothing listens). */
public class class_5712 {
    public static final class_5712 field_28168 = new class_5712("block_open");

    private final String id;

    class_5712(String path) { id = "minecraft:" + path; }

    @Override public String toString() { return id; }
}
