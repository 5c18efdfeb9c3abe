package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Stand-in for the game's potion contents component: a potion id, custom colour, custom effects and name. */
public record class_1844(Optional<String> potion, Optional<Integer> customColor, List<class_1293> customEffects, Optional<String> customName) {
    /** Potion path -> effects spec. The stand-in's potions: base, long_ and strong_ forms. */
    static final Map<String, String> POTIONS = new HashMap<>();
    static {
        // name effect ticks longTicks strongTicks strongAmplifier (0 = no such form)
        for (String row : new String[] {"swiftness speed 3600 9600 1800 1", "strength strength 3600 9600 1800 1",
                "fire_resistance fire_resistance 3600 9600 0 0", "regeneration regeneration 900 1800 450 1",
                "healing instant_health 1 0 1 1", "harming instant_damage 1 0 1 1", "poison poison 900 1800 432 1",
                "invisibility invisibility 3600 9600 0 0", "leaping jump_boost 3600 9600 1800 1",
                "slowness slowness 1800 4800 400 3", "weakness weakness 1800 4800 0 0", "night_vision night_vision 3600 9600 0 0",
                "water_breathing water_breathing 3600 9600 0 0", "slow_falling slow_falling 1800 4800 0 0"}) {
            String[] f = row.split(" ");
            POTIONS.put(f[0], f[1] + "/" + f[2] + "/0");
            if (!f[3].equals("0")) POTIONS.put("long_" + f[0], f[1] + "/" + f[3] + "/0");
            if (!f[4].equals("0")) POTIONS.put("strong_" + f[0], f[1] + "/" + f[4] + "/" + f[5]);
        }
        POTIONS.put("turtle_master", "slowness/400/3 resistance/400/2");
        POTIONS.put("long_turtle_master", "slowness/800/3 resistance/800/2");
        POTIONS.put("strong_turtle_master", "slowness/400/5 resistance/400/3");
    }

    /** The effects a drink or splash applies: the potion's, then the custom ones. */
    public Iterable<class_1293> method_57397() {
        List<class_1293> all = new ArrayList<>();
        potion.ifPresent(p -> all.addAll(effects(POTIONS.getOrDefault(class_2960.method_60654(p).method_12832(), ""))));
        all.addAll(customEffects);
        return all;
    }

    /** Effect instances from a spec "effect/ticks/amplifier ..."; effects the registry lacks are skipped. */
    static List<class_1293> effects(String spec) {
        List<class_1293> out = new ArrayList<>();
        class_2378<class_1291> reg = class_5455.INSTANCE.method_30530(class_7924.MOB_EFFECT);
        for (String e : spec.split(" ")) {
            if (e.isEmpty()) continue;
            String[] f = e.split("/");
            reg.holder(class_2960.method_60656(f[0]))
                    .ifPresent(h -> out.add(new class_1293(h, Integer.parseInt(f[1]), Integer.parseInt(f[2]))));
        }
        return out;
    }

    /** NBT form: {potion, custom_color, custom_name}; custom effects are not written. */
    class_2520 toNbt() {
        // Unlike the game, custom effects are not saved, so they are lost on reload.
        class_2487 c = new class_2487();
        potion.ifPresent(p -> c.method_10582("potion", p));
        customColor.ifPresent(v -> c.method_10569("custom_color", v));
        customName.ifPresent(n -> c.method_10582("custom_name", n));
        return c;
    }

    static class_1844 fromNbt(class_2520 tag) {
        if (tag instanceof class_2520.Str s) return new class_1844(Optional.of(s.value()), Optional.empty(), List.of(), Optional.empty());
        class_2487 c = (class_2487) tag;
        // Custom effects come back empty; the game reads them from custom_effects.
        return new class_1844(c.method_10558("potion"), c.method_10580("custom_color") instanceof class_2520.Num n ? Optional.of(n.value().intValue()) : Optional.empty(),
                List.of(), c.method_10558("custom_name"));
    }
}
