package net.minecraft;

/** Stand-in for the game's text style: only what this mod calls. */
public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null);
    private final Boolean italic;

    private class_2583(Boolean italic) { this.italic = italic; }

    public class_2583 method_10978(Boolean italic) { return new class_2583(italic); }
}
