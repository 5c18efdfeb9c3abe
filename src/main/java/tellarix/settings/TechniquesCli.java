/*
 * Console handlers that read and change one scope's TechniqueConfig, resolving a lowercased
 * technique key to an array index. The index picks the same slot in the NAMES, INFO and KEYS
 * arrays. Each handler first resolves the scope's config, then the index, and stops with 0 after
 * reporting an error if either fails. Boolean fields are read and written by reflection through
 * the camel-case name, so NAMES must match public boolean fields of TechniqueConfig exactly. Every
 * change is saved through SettingsPersistence before the confirmation message is sent, and 1 is
 * returned on success.
 */
package tellarix.settings;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.class_2172;
import net.minecraft.class_2561;

import tellarix.SettingsPersistence;

/**
 * Console handlers for /tellarix techniques and teamtechniques. A technique's key is its
 * TechniqueConfig field name in lower case; only stunslam has variants.
 */
public final class TechniquesCli {

    /**
     * Parallel to INFO and KEYS: index i names the same technique in all three, so entries must be
     * added or reordered together.
     */
    private static final String[] NAMES = {
        "pearlGrapple", "hotbarShieldTracking", "groundBackstab", "shieldDrain",
        "spearDash", "stunSlam", "pearlCatch", "pearlCatchGlide"
    };
    private static final String[] INFO = {
        "pearl toward a far target it can see",
        "keep a shield in the hotbar while fighting",
        "circle a blocking target and hit it from behind",
        "axe a blocking target's shield down",
        "spear-dash at the top of a wind-charge launch",
        "axe-disable the shield, then smash with the mace",
        "wind charge up, then a pearl for a higher mace dive",
        "glide with an elytra during the pearl catch"
    };
    /**
     * Built from NAMES in the static block below, so it always has the same length and order;
     * "hotbarShieldTracking" becomes "hotbarshieldtracking".
     */
    private static final String[] KEYS = new String[NAMES.length];
    static {
        for (int i = 0; i < NAMES.length; i++) KEYS[i] = NAMES[i].toLowerCase(Locale.ROOT);
    }
    /**
     * Only the suggestion list; apply also accepts synonyms such as "yes" and "0".
     */
    private static final String[] STATES = {"on", "off", "toggle"};
    private static final String VARIANT_KEY = "stunslam";

    private TechniquesCli() {}

    /**
     * Prints every technique's line in array order and ends with a usage hint whose command word
     * depends on whether the scope is global or a team; returns 0 only when the team is missing.
     */
    public static int listAll(class_2168 source, GameplaySettingsScope scope) {
        TechniqueConfig cfg = config(source, scope);
        if (cfg == null) return 0;
        StringBuilder sb = new StringBuilder("[TellaRix] §bTechniques §7(" + scope.label() + ")§r:");
        for (int i = 0; i < KEYS.length; i++) sb.append("\n  ").append(line(cfg, i));
        sb.append("\n§8Set: §e/tellarix ").append(scope.isGlobal() ? "techniques" : "teamtechniques " + scope.teamName)
                .append(" <technique> <on|off|toggle>§8, variants: §e<technique> variant <name>§8.");
        String out = sb.toString();
        source.method_9226(() -> class_2561.method_43470(out), false);
        return 1;
    }

    public static int showOne(class_2168 source, GameplaySettingsScope scope, String technique) {
        TechniqueConfig cfg = config(source, scope);
        // With a null config, index is never called, so a missing team yields one error message
        // rather than two.
        int i = cfg == null ? -1 : index(source, technique);
        if (i < 0) return 0;
        // Only the stunslam entry gets the extra line listing its variant names.
        String out = "[TellaRix] " + line(cfg, i) + " §7(" + scope.label() + ")§r — " + INFO[i]
                + (KEYS[i].equals(VARIANT_KEY) ? "\n§8Variants: " + String.join(", ", variantNames()) : "");
        source.method_9226(() -> class_2561.method_43470(out), false);
        return 1;
    }

    public static int apply(class_2168 source, GameplaySettingsScope scope, String technique, String state) {
        TechniqueConfig cfg = config(source, scope);
        int i = cfg == null ? -1 : index(source, technique);
        if (i < 0) return 0;
        boolean v;
        // The state is matched after lowercasing, so "ON" and "True" work; toggle reads the
        // current value first, so it flips whatever the scope holds.
        switch (state.toLowerCase(Locale.ROOT)) {
            case "on", "true", "enable", "yes", "1" -> v = true;
            case "off", "false", "disable", "no", "0" -> v = false;
            case "toggle" -> v = !get(cfg, i);
            default -> {
                source.method_9213(class_2561.method_43470("[TellaRix] Invalid state '§e" + state + "§r'. Use: on, off, toggle."));
                return 0;
            }
        }
        try {
            // Writes the field named by NAMES, not KEYS, because reflection needs the exact case
            // of the field name.
            TechniqueConfig.class.getField(NAMES[i]).setBoolean(cfg, v);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Saved with whatever source.method_9211() returns, and only after the write succeeded.
        SettingsPersistence.save(source.method_9211());
        String out = "[TellaRix] §aTechnique §e" + KEYS[i] + "§a (" + scope.label() + ") set to "
                + (v ? "§aon" : "§coff") + "§r.";
        source.method_9226(() -> class_2561.method_43470(out), false);
        return 1;
    }

    public static int applyVariant(class_2168 source, GameplaySettingsScope scope, String technique, String variant) {
        TechniqueConfig cfg = config(source, scope);
        int i = cfg == null ? -1 : index(source, technique);
        if (i < 0) return 0;
        // Variants exist only for stunslam; any other valid key is rejected here even though index
        // found it.
        if (!KEYS[i].equals(VARIANT_KEY)) {
            source.method_9213(class_2561.method_43470("[TellaRix] §e" + KEYS[i] + "§r has no variants. Only §e"
                    + VARIANT_KEY + "§r does."));
            return 0;
        }
        TechniqueConfig.StunSlamVariant chosen = null;
        for (TechniqueConfig.StunSlamVariant sv : TechniqueConfig.StunSlamVariant.values()) {
            // Dashes become underscores before a case-blind compare, so "legacy-1tick" matches
            // LEGACY_1TICK. Enum names are unique, so at most one constant matches, even though
            // the loop never breaks.
            if (sv.name().equalsIgnoreCase(variant.replace('-', '_'))) chosen = sv;
        }
        if (chosen == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] Unknown variant '§e" + variant + "§r'. Use: §e"
                    + String.join(", ", variantNames()) + "§r."));
            return 0;
        }
        cfg.stunSlamVariant = chosen;
        SettingsPersistence.save(source.method_9211());
        String out = "[TellaRix] §aTechnique §e" + VARIANT_KEY + "§a (" + scope.label() + ") variant set to §e"
                + chosen.name().toLowerCase(Locale.ROOT) + "§r.";
        source.method_9226(() -> class_2561.method_43470(out), false);
        return 1;
    }

    public static CompletableFuture<Suggestions> suggestKeys(SuggestionsBuilder builder) {
        return class_2172.method_9253(KEYS, builder);
    }

    /**
     * The technique argument is ignored; every key gets the same three states.
     */
    public static CompletableFuture<Suggestions> suggestState(String technique, SuggestionsBuilder builder) {
        return class_2172.method_9253(STATES, builder);
    }

    public static CompletableFuture<Suggestions> suggestVariants(String technique, SuggestionsBuilder builder) {
        // For any other technique this returns an empty suggestion list, so no variant names are
        // offered.
        return VARIANT_KEY.equalsIgnoreCase(technique)
                ? class_2172.method_9253(variantNames(), builder) : builder.buildFuture();
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /** The scope's techniques, or null after reporting a missing team. */
    private static TechniqueConfig config(class_2168 source, GameplaySettingsScope scope) {
        // A null result is taken to mean the scope's team does not exist, and the message uses
        // scope.teamName.
        TechniqueConfig cfg = scope.techniques();
        if (cfg == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] §cTeam '" + scope.teamName + "' does not exist."));
        }
        return cfg;
    }

    private static int index(class_2168 source, String technique) {
        // Case-blind match against the lowercased keys, so "StunSlam" finds index 5; returns -1
        // only after listing all valid keys to the source.
        for (int i = 0; i < KEYS.length; i++) if (KEYS[i].equalsIgnoreCase(technique)) return i;
        source.method_9213(class_2561.method_43470("[TellaRix] Unknown technique '§e" + technique + "§r'. Try: §e"
                + String.join(", ", KEYS) + "§r."));
        return -1;
    }

    private static boolean get(TechniqueConfig cfg, int i) {
        try {
            // Throws IllegalStateException if NAMES has an entry with no matching public boolean
            // field.
            return TechniqueConfig.class.getField(NAMES[i]).getBoolean(cfg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String line(TechniqueConfig cfg, int i) {
        // Uses § colour codes: green for on, red for off. Stunslam also shows its current variant
        // in lower case.
        return "§e" + KEYS[i] + "§r = " + (get(cfg, i) ? "§aon" : "§coff")
                + (KEYS[i].equals(VARIANT_KEY) ? " §7(variant §f" + cfg.stunSlamVariant.name().toLowerCase(Locale.ROOT) + "§7)" : "");
    }

    private static String[] variantNames() {
        TechniqueConfig.StunSlamVariant[] vs = TechniqueConfig.StunSlamVariant.values();
        String[] out = new String[vs.length];
        // Declaration order gives "legacy_1tick", "optimal", "delayed", with underscores kept;
        // applyVariant accepts these or their dashed forms.
        for (int i = 0; i < vs.length; i++) out[i] = vs[i].name().toLowerCase(Locale.ROOT);
        return out;
    }
}
