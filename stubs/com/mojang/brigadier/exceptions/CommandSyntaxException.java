package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** Stand-in for Brigadier's syntax error: a message, and where in the input it happened (cursor -1: nowhere). */
public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) { this(message, null, -1); }

    public CommandSyntaxException(Message message, String input, int cursor) {
        // This stub never records a stack trace, while Brigadier does by default.
        super(null, null, false, false);
        this.message = message; this.input = input; this.cursor = cursor;
    }

    public Message getRawMessage() { return message; }

    /** The message, then up to ten characters of input before the cursor, e.g. {@code ... at position 9: arix spawn<--[HERE]}. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return message.getString();
        int from = Math.max(0, cursor - 10);
        return message.getString() + " at position " + cursor + ": " + (from > 0 ? "..." : "")
                + input.substring(from, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
