package net.minecraft;

/** Stand-in for the game's text: only what this mod calls. */
public interface class_2561 extends com.mojang.brigadier.Message {
    static class_5250 method_43470(String text) { return new class_5250(text); }
}
