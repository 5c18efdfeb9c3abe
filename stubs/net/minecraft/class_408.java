package net.minecraft;

import org.apache.commons.lang3.StringUtils;

/** Stand-in for the game's chat screen: only what this mod calls. */
public class class_408 {
    protected class_342 field_2382;

    /** Sets the screen up: an input field that holds a chat message's 256 characters. */
    public void method_25426() {
        field_2382 = new class_342();
        field_2382.method_1880(256);
    }

    /** A typed line made ready to send: trimmed, runs of spaces made one, cut to a chat message's length. */
    public String method_44054(String text) { return class_3544.method_43681(StringUtils.normalizeSpace(text.trim())); }

    /** Sends a typed line: a command (leading slash) runs as the local player's, anything else is chat. */
    public void method_44056(String text, boolean addToHistory) {
        // addToHistory is ignored here; the game adds the line to the chat history.
        String line = this.method_44054(text);
        if (line.isEmpty()) return;
        if (line.startsWith("/")) class_310.method_1551().standinCommand(line.substring(1));
        else class_310.method_1551().standinChat(line);
    }

    /** Stand-in: the player types into the input field and presses enter. */
    public void standinTypeAndSend(String typed) {
        field_2382.standinType(typed);
        method_44056(field_2382.standinText(), true);
    }
}
