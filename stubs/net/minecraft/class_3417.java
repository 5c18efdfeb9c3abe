package net.minecraft;

/** Stand-in for the game's sound event constants: only what this mod calls (nothing is played). */
public class class_3417 {
    public static final class_3417 field_14664 = new class_3417("block.door.open");
    public static final class_3417 field_20614 = new class_3417("entity.player.eat");
    public static final class_3417 field_19149 = new class_3417("entity.player.burp");
    /** Stand-in: the wind charge's burst. */
    public static final class_3417 standinWindBurst = new class_3417("entity.wind_charge.burst");

    private final String id;

    class_3417(String path) { id = "minecraft:" + path; }

    @Override public String toString() { return id; }
}
