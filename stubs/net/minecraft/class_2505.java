package net.minecraft;

/** Stand-in for the game's NBT size limits: only what this mod calls. */
public class class_2505 {
    private final long max;
    private long used;

    private class_2505(long max) { this.max = max; }

    public static class_2505 method_53899(long maxBytes) { return new class_2505(maxBytes); }

    /** Counts bytes read; throws once the limit is passed. */
    void add(long bytes) {
        used += bytes;
        if (used > max) throw new RuntimeException("NBT tag is too big: more than " + max + " bytes");
    }
}
