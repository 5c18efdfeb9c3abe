package net.minecraft;

/** Stand-in for the game's custom data component: only what this mod calls. Holds its own copy of the tag. */
public final class class_9279 {
    private final class_2487 tag;

    private class_9279(class_2487 tag) { this.tag = tag; }

    public static class_9279 method_57456(class_2487 tag) { return new class_9279(tag.copy()); }

    /** A copy of the stored tag. */
    public class_2487 method_57461() { return tag.copy(); }

    @Override public boolean equals(Object o) { return o instanceof class_9279 d && d.tag.equals(tag); }
    @Override public int hashCode() { return tag.hashCode(); }
    @Override public String toString() { return tag.toString(); }
}
