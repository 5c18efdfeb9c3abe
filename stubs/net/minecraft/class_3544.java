package net.minecraft;

/** Stand-in for the game's string helper: only what this mod calls. */
public class class_3544 {
    /** Cuts chat text to the 256 characters a chat message may hold. */
    public static String method_43681(String text) { return text.length() > 256 ? text.substring(0, 256) : text; }
}
