package com.mojang.brigadier;

/** Stand-in for Brigadier's plain string message. */
public class LiteralMessage implements Message {
    private final String text;
    public LiteralMessage(String text) { this.text = text; }
    /**
     * There is no toString here, while Brigadier's returns the text.
     */
    @Override public String getString() { return text; }
}
