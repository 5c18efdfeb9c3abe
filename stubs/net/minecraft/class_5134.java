package net.minecraft;

/** Stand-in for the game's attributes (each constant is an attribute with its default value): only what this mod calls. */
public class class_5134 {
    /**
     * The game registers attack damage with a default of 2; players get 1.
     */
    public static final class_5134 field_23721 = new class_5134("attack_damage", 1);
    /** Entity interaction (attack) range. */
    public static final class_5134 field_47759 = new class_5134("entity_interaction_range", 3);
    public static final class_5134 field_49079 = new class_5134("safe_fall_distance", 3);
    /** Stand-in: armour points (class_1309.method_6096), from worn items' attribute modifiers. */
    public static final class_5134 standinArmor = new class_5134("armor", 0);

    private final String id;
    final double defaultValue;

    private class_5134(String path, double defaultValue) {
        this.id = "minecraft:" + path;
        this.defaultValue = defaultValue;
    }

    @Override public String toString() { return id; }
}
