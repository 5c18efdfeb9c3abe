package com.mojang.brigadier.context;

/** Stand-in for Brigadier's parsed argument: the value read and where it stood in the input. */
public record ParsedArgument<S, T>(int start, int end, T result) {}
