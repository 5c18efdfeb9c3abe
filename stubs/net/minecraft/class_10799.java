package net.minecraft;

/** Stand-in for the game's render pipelines: only what this mod calls (a pipeline is just a token here). */
public class class_10799 {
    /** The textured GUI pipeline. */
    public static final class_10799 field_56883 = new class_10799();
}
