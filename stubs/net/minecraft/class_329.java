package net.minecraft;

/** Stand-in for the game's in-game HUD: only what this mod calls. */
public class class_329 {
    /** The HUD sprite of an effect's icon: mob_effect/ and the effect's id path. */
    public static class_2960 method_71644(class_6880<class_1291> effect) {
        return class_2960.method_60656("mob_effect/" + effect.method_40230().map(k -> k.method_29177().method_12832()).orElse("unknown"));
    }
}
