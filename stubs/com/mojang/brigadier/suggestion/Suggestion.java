package com.mojang.brigadier.suggestion;

/** Stand-in for Brigadier's suggestion: a text that replaces the input from start to its end. */
public class Suggestion {
    private final int start;
    private final String text;
    public Suggestion(int start, String text) { this.start = start; this.text = text; }
    public int getStart() { return start; }
    public String getText() { return text; }
}
