package net.minecraft;

/** Stand-in for the game's text field widget: only what this mod calls. */
public class class_342 {
    private String text = "";
    private int maxLength = 32;

    /** Sets the maximum length (the text is cut to it). */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        standinType("");
    }

    /** Stand-in: typing; what goes past the maximum length is lost. */
    public void standinType(String typed) {
        text += typed;
        if (text.length() > maxLength) text = text.substring(0, maxLength);
    }

    public String standinText() { return text; }
}
