package com.mojang.brigadier;

/** Stand-in for Brigadier's message: a text with a plain string form. */
public interface Message {
    String getString();
}
