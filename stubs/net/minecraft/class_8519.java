package net.minecraft;

/** Stand-in for the game's splash text: only what this mod calls. */
public class class_8519 {
    private final class_2561 text;

    public class_8519(class_2561 text) { this.text = text; }

    public class_2561 standinText() { return text; }
}
