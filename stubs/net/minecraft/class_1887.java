package net.minecraft;

/** Stand-in for the game's enchantment: only what this mod calls. The stand-in registers the ones kits and the code name. */
public class class_1887 {
    static {
        // The game loads enchantments from data packs instead.
        for (String id : ("protection fire_protection feather_falling blast_protection projectile_protection respiration"
                + " aqua_affinity thorns depth_strider frost_walker binding_curse soul_speed swift_sneak sharpness smite"
                + " bane_of_arthropods knockback fire_aspect looting sweeping_edge efficiency silk_touch unbreaking fortune"
                + " power punch flame infinity luck_of_the_sea lure loyalty impaling riptide channeling multishot"
                + " quick_charge piercing density breach wind_burst lunge mending vanishing_curse").split(" "))
            class_2378.of(class_7924.field_41265).register(id, new class_1887());
    }

    @Override public String toString() { return "Enchantment " + class_2378.of(class_7924.field_41265).method_10221(this); }
}
