package net.minecraft;

/** Stand-in for the game's particle types (each also a plain particle effect): only what this mod calls. */
public class class_2398 implements class_2394 {
    public static final class_2398 field_11205 = new class_2398("crit");
    public static final class_2398 field_11218 = new class_2398("item");
    /** Stand-in: the wind charge's burst. */
    public static final class_2398 standinGust = new class_2398("gust");

    private final String id;

    class_2398(String path) { id = "minecraft:" + path; }

    @Override public String toString() { return id; }
}
