package net.minecraft;

/** Stand-in for the game's damage source: only what this mod calls. */
public class class_1282 {
    private final String type;
    private final class_1297 attacker;

    class_1282(String type, class_1297 attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    /** The entity that caused the damage, or null. */
    public class_1297 method_5529() { return attacker; }

    @Override public String toString() { return type + (attacker == null ? "" : " by " + attacker.method_5820()); }

    /** The damage sources a world hands out. */
    public static class Sources {
        public class_1282 method_48802(class_1657 player) { return new class_1282("player", player); }
    }
}
