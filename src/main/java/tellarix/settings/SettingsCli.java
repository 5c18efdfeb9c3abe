package tellarix.settings;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.class_2172;
import net.minecraft.class_2561;

import tellarix.BotSettings;
import tellarix.DifficultyParams;
import tellarix.SettingsPersistence;
import tellarix.team.TeamManager;
import tellarix.util.NameTagColour;
import tellarix.util.NameTagPainter;

/**
 * Console mirror of the settings menu: list, show and set settings by key, globally or for one
 * team. A key is the lowercased name of the BotSettings field (and of the team field of the same
 * name); a key the team has no field for is global only. stunslamchance is the scope's
 * difficulty knob of that name.
 */
public final class SettingsCli {

    private static final String STUN_SLAM_CHANCE = "stunSlamChance";

    /** Listing order. */
    private static final String[] NAMES = {
        "equipArmor", "usePotions", "retreat", "retreatHealthHearts", "attackRange",
        "autoTarget", "targetPlayers", "targetBots", "targetMobs", "revengeMode", "ignoreCreative",
        "bunnyHopMode", "wanderWhenIdle", "useCobwebs", "hitWeb", "webEscape", "useWebDrain", "webDrainChance",
        "useEnderPearl", "pearlChasing", "useBows", "useScaffolding", "bridgeMode",
        "chorusEscape", "fireEscape", "waterBucketClutch", "jumpResetChance", "counterStunChance",
        "shieldOnMaceDive", "fastShieldCooldown", STUN_SLAM_CHANCE,
        "useElytraMace", "useElytraSpear", "riptideAnywhere", "useCarting", "cartMode", "useOrbitalStrike",
        "shulkerSteal", "botLeaveOnDeath", "nameTagColour",
        "openDoors", "advancedSpawn", "silentCommands", "kitPotionDoSplash"
    };

    private static final String[] BOOL_VALUES = {"true", "false", "toggle"};

    private SettingsCli() {}

    public static int listAll(class_2168 source, GameplaySettingsScope scope) {
        if (missingTeam(source, scope)) return 0;
        StringBuilder sb = new StringBuilder("[TellaRix] §bSettings §7(" + scope.label() + ")§r:");
        for (String name : NAMES) {
            if (!inScope(scope, name)) continue;
            sb.append("\n  §e").append(key(name)).append("§r = §f").append(show(get(scope, name)));
        }
        sb.append(scope.isGlobal()
                ? "\n§8Set: §e/tellarix settings <setting> <value>§8."
                : "\n§8Set: §e/tellarix teamsettings " + scope.teamName + " <setting> <value>§8.");
        String out = sb.toString();
        source.method_9226(() -> class_2561.method_43470(out), false);
        return 1;
    }

    public static int showOne(class_2168 source, GameplaySettingsScope scope, String key) {
        String name = resolve(source, scope, key);
        if (name == null) return 0;
        String out = "[TellaRix] §e" + key(name) + "§r (" + scope.label() + ") = §f" + show(get(scope, name))
                + "\n§8Values: " + String.join(", ", valuesOf(name));
        source.method_9226(() -> class_2561.method_43470(out), false);
        return 1;
    }

    /** Like the menu, autotarget cannot be on while targetplayers, targetbots and targetmobs are all off. */
    public static int apply(class_2168 source, GameplaySettingsScope scope, String key, String value) {
        String name = resolve(source, scope, key);
        if (name == null) return 0;
        Object v = parse(name, value, get(scope, name));
        if (v == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] Invalid value '§e" + value + "§r' for §e"
                    + key(name) + "§r. Use: §e" + String.join(", ", valuesOf(name)) + "§r."));
            return 0;
        }
        boolean anyTarget = on(scope, "targetPlayers") || on(scope, "targetBots") || on(scope, "targetMobs");
        if (name.equals("autoTarget") && Boolean.TRUE.equals(v) && !anyTarget) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] Enable §etargetplayers§r, §etargetbots§r or §etargetmobs§r first — nothing to target."));
            return 0;
        }
        set(scope, name, v);
        String extra = "";
        if (name.startsWith("target") && !on(scope, "targetPlayers") && !on(scope, "targetBots")
                && !on(scope, "targetMobs") && on(scope, "autoTarget")) {
            set(scope, "autoTarget", false);
            extra = " §7(autotarget turned off: nothing left to target)";
        }
        if (name.equals("nameTagColour")) NameTagPainter.repaint();
        SettingsPersistence.save(source.method_9211());
        String msg = "[TellaRix] §a" + key(name) + "§r (" + scope.label() + ") set to §f" + show(v) + "§r." + extra;
        source.method_9226(() -> class_2561.method_43470(msg), false);
        return 1;
    }

    public static CompletableFuture<Suggestions> suggestSettings(class_2168 source, SuggestionsBuilder builder) {
        List<String> keys = new ArrayList<>();
        for (String n : NAMES) keys.add(key(n));
        return class_2172.method_9265(keys, builder);
    }

    public static CompletableFuture<Suggestions> suggestValues(class_2168 source, SuggestionsBuilder builder, String key) {
        String name = nameFor(key);
        if (name == null || isNumber(name)) return builder.buildFuture();
        return class_2172.method_9253(valuesOf(name), builder);
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    /** Ignores case, '-' and '_'. */
    private static String nameFor(String key) {
        String k = key.toLowerCase(Locale.ROOT).replace("-", "").replace("_", "");
        for (String n : NAMES) if (key(n).equals(k)) return n;
        return null;
    }

    private static boolean missingTeam(class_2168 source, GameplaySettingsScope scope) {
        if (scope.isGlobal() || scope.team() != null) return false;
        source.method_9213(class_2561.method_43470("[TellaRix] §cTeam '" + scope.teamName + "' does not exist."));
        return true;
    }

    /** The field name for the key, or null after telling the source why not. */
    private static String resolve(class_2168 source, GameplaySettingsScope scope, String key) {
        if (missingTeam(source, scope)) return null;
        String name = nameFor(key);
        if (name == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] Unknown setting '§e" + key
                    + "§r'. See §e/tellarix settings list§r."));
            return null;
        }
        if (!inScope(scope, name)) {
            source.method_9213(class_2561.method_43470("[TellaRix] §e" + key(name)
                    + "§r is a global setting. Use §e/tellarix settings " + key(name) + " <value>§r."));
            return null;
        }
        return name;
    }

    /** The BotSettings field, or the team's field; null when the team has none of that name. */
    private static Field field(GameplaySettingsScope scope, String name) {
        if (name.equals(STUN_SLAM_CHANCE)) return null;
        try {
            return scope.isGlobal() ? BotSettings.class.getField(name) : TeamManager.BotTeam.class.getField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static boolean inScope(GameplaySettingsScope scope, String name) {
        return name.equals(STUN_SLAM_CHANCE) || field(scope, name) != null;
    }

    private static Class<?> typeOf(String name) {
        if (name.equals(STUN_SLAM_CHANCE)) return int.class;
        return field(GameplaySettingsScope.global(), name).getType();
    }

    private static DifficultyParams params(GameplaySettingsScope scope) {
        return scope.isGlobal() ? BotSettings.difficultyParams : scope.team().difficultyParams;
    }

    private static Object get(GameplaySettingsScope scope, String name) {
        if (name.equals(STUN_SLAM_CHANCE)) return params(scope).stunSlamChance;
        try {
            return field(scope, name).get(scope.team());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(GameplaySettingsScope scope, String name, Object v) {
        if (name.equals(STUN_SLAM_CHANCE)) {
            params(scope).stunSlamChance = (Integer) v;
            return;
        }
        try {
            field(scope, name).set(scope.team(), v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean on(GameplaySettingsScope scope, String name) {
        return (Boolean) get(scope, name);
    }

    private static boolean isNumber(String name) {
        Class<?> t = typeOf(name);
        return t == int.class || t == double.class;
    }

    /** Lowest and highest value a number setting takes. */
    private static double[] range(String name) {
        return switch (name) {
            case "attackRange" -> new double[]{1, 6};
            case "retreatHealthHearts" -> new double[]{0, 10};
            default -> new double[]{0, 100};
        };
    }

    private static String[] valuesOf(String name) {
        Class<?> t = typeOf(name);
        if (t == boolean.class) return BOOL_VALUES;
        if (name.equals("nameTagColour")) {
            String[] out = new String[NameTagColour.COLOURS.length + 1];
            out[0] = "none";
            System.arraycopy(NameTagColour.COLOURS, 0, out, 1, NameTagColour.COLOURS.length);
            return out;
        }
        if (t.isEnum()) {
            Object[] cs = t.getEnumConstants();
            String[] out = new String[cs.length];
            for (int i = 0; i < cs.length; i++) out[i] = ((Enum<?>) cs[i]).name().toLowerCase(Locale.ROOT);
            return out;
        }
        double[] r = range(name);
        return new String[]{show(r[0]) + "-" + show(r[1])};
    }

    /** The value to store, or null when raw does not read as one. */
    private static Object parse(String name, String raw, Object current) {
        String v = raw.strip().toLowerCase(Locale.ROOT);
        Class<?> t = typeOf(name);
        try {
            if (t == boolean.class) {
                return switch (v) {
                    case "true", "on", "yes", "enable", "1" -> Boolean.TRUE;
                    case "false", "off", "no", "disable", "0" -> Boolean.FALSE;
                    case "toggle" -> !(Boolean) current;
                    default -> null;
                };
            }
            if (t == int.class || t == double.class) {
                double d = Double.parseDouble(v);
                double[] r = range(name);
                if (!(d >= r[0] && d <= r[1])) return null;
                return t == int.class ? (Object) (int) Math.round(d) : (Object) d;
            }
            if (name.equals("nameTagColour")) return NameTagColour.isValid(v) ? v : null;
            if (t.isEnum()) {
                String want = v.replace('-', '_');
                for (Object c : t.getEnumConstants()) {
                    if (((Enum<?>) c).name().equalsIgnoreCase(want)) return c;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    private static String show(Object v) {
        if (v == null) return "none";
        if (v instanceof Boolean b) return b ? "§atrue" : "§cfalse";
        if (v instanceof Enum<?> e) return e.name().toLowerCase(Locale.ROOT);
        if (v instanceof Double d && d == Math.floor(d)) return String.valueOf(d.longValue());
        return String.valueOf(v);
    }
}
