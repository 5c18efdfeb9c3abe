package tellarix.command;

import java.util.Locale;
import java.util.Random;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;

import tellarix.BotSettings;
import tellarix.DifficultyParams;
import tellarix.SettingsPersistence;
import tellarix.TellaRix;
import tellarix.gui.TellaRixSettingsMenu;
import tellarix.settings.GameplaySettingsScope;
import tellarix.settings.SettingsCli;
import tellarix.team.TeamManager;

public class TellaRixCommand {

    private static final String[] DIFFICULTY_KNOBS = {
            "misschance", "accuracy", "clutch", "reaction",
            "shielddisablespeed", "shieldcharge", "strafe",
            "crittiming", "anchorspeed", "stunslam",
            "potspeed", "webdrainspeed", "webescapespeed",
            "elytramace"};

    private static final String[] LEVEL_NAMES = {"easy", "medium", "hard", "expert", "professional"};

    /** Preset names listed in the unknown-preset hint (uppercase = Difficulty enum names). */
    private static final String[] DIFFICULTY_PRESETS = {"easy", "medium", "hard", "expert", "perfect"};

    private static String randomNullName(Random rng) {
        String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789";
        // About 15% of names take the segmented form. Three segments of up to 4 characters plus
        // two underscores make at most 14 characters, so the 16-character cap cannot be reached at
        // present.
        if (rng.nextInt(100) < 15) {
            // 15%: 2-3 short segments joined by underscores, capped at 16 chars
            StringBuilder sb = new StringBuilder();
            int segs = 2 + rng.nextInt(2);
            for (int s = 0; s < segs; s++) {
                if (s > 0) sb.append('_');
                int segLen = 1 + rng.nextInt(4);
                for (int i = 0; i < segLen; i++) sb.append(alphabet.charAt(rng.nextInt(alphabet.length())));
            }
            return sb.length() > 16 ? sb.substring(0, 16) : sb.toString();
        }
        // Otherwise 7-9 plain chars
        int len = 7 + rng.nextInt(3);
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) sb.append(alphabet.charAt(rng.nextInt(alphabet.length())));
        return sb.toString();
    }

    // --- Settings CLI (console-accessible mirror of the in-game GUI) ---

    private static int settingsRoot(class_2168 source) {
        // A player sender gets the GUI. Console and other non-player sources get a text listing
        // instead.
        if (source.method_44023() != null) return openSettingsGui(source, null);
        return SettingsCli.listAll(source, GameplaySettingsScope.global());
    }

    private static int settingsShow(class_2168 source, String setting) {
        // "list" is treated as a keyword rather than a setting name, so a setting literally named
        // "list" cannot be shown one at a time.
        if ("list".equalsIgnoreCase(setting)) return SettingsCli.listAll(source, GameplaySettingsScope.global());
        return SettingsCli.showOne(source, GameplaySettingsScope.global(), setting);
    }

    private static int settingsApply(class_2168 source, String setting, String value) {
        return SettingsCli.apply(source, GameplaySettingsScope.global(), setting, value);
    }

    private static int teamSettingsRoot(class_2168 source, String teamName) {
        if (source.method_44023() != null) return openSettingsGui(source, teamName);
        return SettingsCli.listAll(source, GameplaySettingsScope.forTeam(teamName));
    }

    private static int teamSettingsShow(class_2168 source, String teamName, String setting) {
        if ("list".equalsIgnoreCase(setting)) return SettingsCli.listAll(source, GameplaySettingsScope.forTeam(teamName));
        return SettingsCli.showOne(source, GameplaySettingsScope.forTeam(teamName), setting);
    }

    private static int teamSettingsApply(class_2168 source, String teamName, String setting, String value) {
        return SettingsCli.apply(source, GameplaySettingsScope.forTeam(teamName), setting, value);
    }

    private static int openSettingsGui(class_2168 source, String teamName) {
        try {
            class_3222 player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470("[TellaRix] Settings GUI requires a player. Use §e/tellarix settings list§r or §e/tellarix settings <setting> <value>§r."));
                return 0;
            }
            // Opening a team's GUI creates the team if it is missing, so the menu always has a
            // team to bind to.
            if (teamName != null) TeamManager.getOrCreate(teamName);
            String title = teamName != null
                    ? ("Team settings: " + teamName)
                    : "TellaRix Settings";
            // The menu factory chooses the team-scoped or global constructor based on whether a
            // team name was given.
            player.method_17355(new class_747((containerId, inventory, owner) -> teamName != null
                    ? new TellaRixSettingsMenu(containerId, inventory, teamName)
                    : new TellaRixSettingsMenu(containerId, inventory), class_2561.method_43470(title)));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openSettingsGui crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    // --- Difficulty command helpers ---

    /** Parse an easy/medium/hard/expert/professional word to a 1-5 level; -1 if unknown. */
    private static int levelFromName(String raw) {
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "easy" -> 1;
            case "medium", "normal" -> 2;
            case "hard" -> 3;
            case "expert" -> 4;
            // "perfect" maps to level 5 so the preset word is also accepted as an elytramace
            // level.
            case "professional", "pro", "perfect" -> 5;
            default -> -1;
        };
    }

    private static String levelName(int lvl) {
        // Out-of-range levels are clamped before naming, so 0 reads "easy" and 7 reads
        // "professional".
        return switch (Math.max(1, Math.min(5, lvl))) {
            case 1 -> "easy";
            case 2 -> "medium";
            case 3 -> "hard";
            case 4 -> "expert";
            default -> "professional";
        };
    }

    /**
     * Only the elytramace knob takes level words. Every other knob is numeric, so level names are
     * rejected for them before the level is parsed.
     */
    private static boolean isLevelKnob(String knob) {
        String k = knob.toLowerCase(Locale.ROOT);
        return k.equals("elytramace") || k.equals("elytramacelevel");
    }

    /**
     * Rejects non-level knobs first, then unknown words, then delegates using the 1-5 integer as
     * the numeric value.
     */
    private static int setDifficultyKnobNamed(class_2168 source, DifficultyParams p, String scope, String knob, String levelWord) {
        if (!isLevelKnob(knob)) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] '§e" + knob + "§r' takes a number, not a level name. Only §eelytramace§r uses easy/medium/hard/expert/professional."));
            return 0;
        }
        int lvl = levelFromName(levelWord);
        if (lvl < 0) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] Unknown level '§e" + levelWord + "§r'. Use: §e" + String.join(", ", LEVEL_NAMES) + "§r (or 1-5)."));
            return 0;
        }
        return setDifficultyKnob(source, p, scope, knob, lvl);
    }

    private static int setDifficultyKnobTeamNamed(class_2168 source, String teamName, String knob, String levelWord) {
        if (!isLevelKnob(knob)) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] '§e" + knob + "§r' takes a number, not a level name. Only §eelytramace§r uses easy/medium/hard/expert/professional."));
            return 0;
        }
        int lvl = levelFromName(levelWord);
        if (lvl < 0) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] Unknown level '§e" + levelWord + "§r'. Use: §e" + String.join(", ", LEVEL_NAMES) + "§r (or 1-5)."));
            return 0;
        }
        return setDifficultyKnobTeam(source, teamName, knob, lvl);
    }

    private static BotSettings.Difficulty parseDifficulty(String raw) {
        // Enum names are uppercase, so input is uppercased with Locale.ROOT to avoid
        // locale-specific case mappings. An unknown name returns null instead of throwing.
        try { return BotSettings.Difficulty.valueOf(raw.toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException e) { return null; }
    }

    /** Set the global preset AND bundle every global difficulty knob in one go. */
    private static int setGlobalDifficultyPreset(class_2168 source, String raw) {
        BotSettings.Difficulty d = parseDifficulty(raw);
        if (d == null) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] Unknown preset '§e" + raw + "§r'. Use: §e" + String.join(", ", DIFFICULTY_PRESETS)));
            return 0;
        }
        BotSettings.difficulty = d;
        // Replaces the whole knob bundle with fresh preset values, discarding any individual knob
        // tweaks made earlier at this scope.
        BotSettings.difficultyParams = DifficultyParams.forPreset(d);
        SettingsPersistence.save(source.method_9211());
        String name = d.name().toLowerCase(Locale.ROOT);
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §aGlobal difficulty preset set to §e" + name + "§a — all knobs bundled. §7/tellarix difficulty list§r to see them."), false);
        return 1;
    }

    /** Set a team's preset AND bundle every difficulty knob for that team in one go. */
    private static int setTeamDifficultyPreset(class_2168 source, String team, String raw) {
        // Presets apply only to existing teams. Unlike the GUI path, no team is created here.
        if (!TeamManager.exists(team)) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] §cTeam '" + team + "' does not exist."));
            return 0;
        }
        BotSettings.Difficulty d = parseDifficulty(raw);
        if (d == null) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] Unknown preset '§e" + raw + "§r'. Use: §e" + String.join(", ", DIFFICULTY_PRESETS)));
            return 0;
        }
        TeamManager.BotTeam t = TeamManager.get(team);
        t.difficulty = d;
        t.difficultyParams = DifficultyParams.forPreset(d);
        SettingsPersistence.save(source.method_9211());
        String name = d.name().toLowerCase(Locale.ROOT);
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §aTeam §e" + team + "§a difficulty preset set to §e" + name + "§a — all knobs bundled."), false);
        return 1;
    }

    private static int difficultyList(class_2168 source, DifficultyParams p, String scope) {
        StringBuilder sb = new StringBuilder("[TellaRix] §bDifficulty knobs §7(" + scope + ")§r:");
        sb.append("\n  §emisschance§r ").append(Math.round(p.missChance * 100)).append("§7%  (aim off-head)");
        sb.append("\n  §eaccuracy§r ").append(Math.round(p.accuracy * 100)).append("§7%  (advanced tech)");
        sb.append("\n  §eclutch§r ").append(Math.round(p.clutchAccuracy * 100)).append("§7%  (water-bucket)");
        sb.append("\n  §ereaction§r ").append(p.reactionMinTicks).append("§7-§e").append(p.reactionMaxTicks).append("§7 ticks  (general)");
        sb.append("\n  §eshielddisablespeed§r ").append(p.shieldReactionMs).append("§7±").append(p.shieldReactionJitterMs).append(" ms  (react + disable your shield)");
        sb.append("\n  §eshieldcharge§r ").append(Math.round(p.shieldDisableCharge * 100)).append("§7%  (axe charge to pop shield)");
        sb.append("\n  §estrafe§r ").append(Math.round(p.strafeAngle)).append("§7°  (strafe width)");
        sb.append("\n  §ecrittiming§r ").append(critTimingPct(p.critThreshold)).append("§7%  (100 = optimal)");
        sb.append("\n  §eanchorspeed§r ").append(p.anchorIntervalTicks).append("§7 ticks  (anchor place interval)");
        sb.append("\n  §estunslam§r ").append(p.stunSlamChance).append("§7%  (axe-disable → mace smash)");
        sb.append("\n  §epotspeed§r ").append(p.potIntervalSeconds).append("§7 s  (between potion throws)");
        sb.append("\n  §ewebdrainspeed§r ").append(p.webDrainDelaySeconds).append("§7 s  (react to escape water)");
        sb.append("\n  §ewebescapespeed§r ").append(p.webEscapeDelaySeconds).append("§7 s  (delay before escaping a web)");
        sb.append("\n  §eelytramace§r ").append(levelName(p.elytraMaceLevel)).append("§7 (")
          .append(p.elytraMaceLevel).append("/5, professional = full strength)");
        String out = sb.toString();
        source.method_9226(() -> class_2561.method_43470(out), false);
        return 1;
    }

    /** crittiming is stored as a threshold (0 optimal .. -0.15 or lower worst); show as a 0-100% "timing". */
    private static long critTimingPct(double threshold) {
        // Inverse of the setter: -0.075 gives (1 - 0.5) * 100 = 50. A threshold below -0.15 would
        // go negative and one above 0 would exceed 100, so the result is clamped to 0-100.
        return Math.max(0, Math.min(100, Math.round((1.0 + threshold / 0.15) * 100)));
    }

    /** Show one difficulty knob's value across every preset, using the preset names. */
    private static int difficultyKnobPresets(class_2168 source, String knobRaw) {
        String knob = knobRaw.toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder("[TellaRix] §b" + knob + "§r by preset:");
        // The knob is checked against every preset. The loop stops on the first null, which for an
        // unknown knob is the first preset, and reports one error without printing a partial list.
        for (BotSettings.Difficulty d : BotSettings.Difficulty.values()) {
            String v = knobPresetValue(DifficultyParams.forPreset(d), knob);
            if (v == null) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] Unknown knob '§e" + knobRaw + "§r'. Try: §e" + String.join(", ", DIFFICULTY_KNOBS)));
                return 0;
            }
            sb.append("\n  §e").append(d.name().toLowerCase(Locale.ROOT)).append("§r ").append(v);
        }
        String out = sb.toString();
        source.method_9226(() -> class_2561.method_43470(out), false);
        return 1;
    }

    /** Human-readable value for one knob in a given preset's bundle (null = unknown knob). */
    private static String knobPresetValue(DifficultyParams p, String knob) {
        return switch (knob) {
            case "misschance" -> String.valueOf(Math.round(p.missChance * 100));
            case "accuracy" -> String.valueOf(Math.round(p.accuracy * 100));
            case "clutch" -> String.valueOf(Math.round(p.clutchAccuracy * 100));
            // Reaction is stored in ticks but shown in seconds at 0.05 s per tick, so 4-8 ticks
            // reads "0.2-0.4 s". When min equals max, a single value is shown.
            case "reaction" -> p.reactionMinTicks == p.reactionMaxTicks
                    ? secs(p.reactionMinTicks * 0.05) + " s"
                    : secs(p.reactionMinTicks * 0.05) + "-" + secs(p.reactionMaxTicks * 0.05) + " s";
            // The aliases here must match the ones in setDifficultyKnob, or a knob could be
            // settable but not viewable by preset, or the reverse.
            case "shielddisablespeed", "shieldreaction" ->
                    secs(p.shieldReactionMs / 1000.0) + (p.shieldReactionJitterMs > 0 ? " ±" + secs(p.shieldReactionJitterMs / 1000.0) : "") + " s";
            case "shieldcharge" -> String.valueOf(Math.round(p.shieldDisableCharge * 100));
            case "strafe" -> String.valueOf(Math.round(p.strafeAngle));
            case "crittiming" -> String.valueOf(critTimingPct(p.critThreshold));
            case "anchorspeed" -> secs(p.anchorIntervalTicks * 0.05) + " s";
            case "stunslam" -> String.valueOf(p.stunSlamChance);
            case "potspeed" -> secs(p.potIntervalSeconds) + " s";
            case "webdrainspeed", "webdrain" -> secs(p.webDrainDelaySeconds) + " s";
            case "webescapespeed", "webescape" -> secs(p.webEscapeDelaySeconds) + " s";
            case "elytramace", "elytramacelevel" -> levelName(p.elytraMaceLevel) + " (" + p.elytraMaceLevel + "/5)";
            default -> null;
        };
    }

    /** Format seconds without a pointless trailing ".0"/float artifacts. */
    private static String secs(double s) {
        // Whole values print without ".0", so 2.0 gives "2". Other values are rounded to two
        // decimals, so 0.15000000000000002 gives "0.15".
        return s == Math.floor(s) ? String.valueOf((long) s) : String.valueOf(Math.round(s * 100) / 100.0);
    }

    private static int setDifficultyKnob(class_2168 source, DifficultyParams p, String scope, String knob, double v) {
        String shown;
        switch (knob.toLowerCase(Locale.ROOT)) {
            // The value comes in as a percentage and is stored as a 0-1 fraction. The echoed text
            // shows the raw input, so 150 is reported as "150%" even though 1.0 is stored.
            case "misschance" -> { p.missChance = clamp01(v / 100.0); shown = Math.round(v) + "% off-head"; }
            case "accuracy" -> { p.accuracy = clamp01(v / 100.0); shown = Math.round(v) + "% advanced tech"; }
            case "clutch" -> { p.clutchAccuracy = clamp01(v / 100.0); shown = Math.round(v) + "% water-bucket"; }
            case "reaction" -> {
                // Input is in milliseconds and one tick is 50 ms, so 120 ms rounds to 2 ticks and
                // 20 ms rounds to 0. Negative input is clamped to 0 ticks. Min and max are both
                // set, which collapses any jitter range into a fixed reaction time.
                int t = Math.max(0, (int) Math.round(v / 50.0));
                p.reactionMinTicks = t; p.reactionMaxTicks = t;
                shown = Math.round(v) + " ms (" + t + " ticks)";
            }
            case "shielddisablespeed", "shieldreaction" -> { p.shieldReactionMs = Math.max(0, (int) Math.round(v)); shown = p.shieldReactionMs + " ms to react + disable your shield"; }
            case "shieldcharge" -> { p.shieldDisableCharge = clamp01(v / 100.0); shown = Math.round(v) + "% axe charge to pop shield"; }
            case "strafe" -> { p.strafeAngle = Math.max(0.0, Math.min(90.0, v)); shown = Math.round(p.strafeAngle) + "° strafe width"; }
            case "crittiming" -> {
                double pct = Math.max(0, Math.min(100, v));
                // Maps 0-100% onto the stored threshold: 100 gives 0 (optimal), 0 gives -0.15, 50
                // gives -0.075. critTimingPct inverts this, so changing the 0.15 scale here means
                // changing it there too.
                p.critThreshold = -(1.0 - pct / 100.0) * 0.15;
                shown = Math.round(pct) + "% crit timing";
            }
            // Clamped to at least 1 tick, so an anchor is never placed every 0 ticks.
            case "anchorspeed" -> { p.anchorIntervalTicks = Math.max(1, (int) Math.round(v)); shown = p.anchorIntervalTicks + " ticks anchor interval"; }
            case "stunslam" -> { p.stunSlamChance = Math.max(0, Math.min(100, (int) Math.round(v))); shown = p.stunSlamChance + "% stun-slam chance"; }
            // The lower bound is 0.05 s (one tick) rather than 0, so potion throws always have at
            // least a one-tick gap. The upper bound is 5 s.
            case "potspeed" -> { p.potIntervalSeconds = Math.max(0.05, Math.min(5.0, v)); shown = p.potIntervalSeconds + " s between potion throws"; }
            case "webdrainspeed", "webdrain" -> { p.webDrainDelaySeconds = Math.max(0.0, Math.min(5.0, v)); shown = p.webDrainDelaySeconds + " s to react + scoop escape water"; }
            case "webescapespeed", "webescape" -> { p.webEscapeDelaySeconds = Math.max(0.0, Math.min(5.0, v)); shown = p.webEscapeDelaySeconds + " s to start escaping a web"; }
            // Any number is accepted here and rounded into 1-5, so 0 gives easy (1) and 9 gives
            // professional (5).
            case "elytramace", "elytramacelevel" -> {
                // A level, not a number: clamp to the 1-5 ladder.
                p.elytraMaceLevel = Math.max(1, Math.min(5, (int) Math.round(v)));
                shown = "elytra-mace " + levelName(p.elytraMaceLevel) + " (" + p.elytraMaceLevel + "/5)"
                        + (p.elytraMaceLevel == 5 ? " — full strength" : "");
            }
            default -> {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] Unknown knob '§e" + knob + "§r'. Try: §e" + String.join(", ", DIFFICULTY_KNOBS)));
                return 0;
            }
        }
        // Every knob change is persisted immediately. Unknown knobs return in the default branch
        // before this point, so nothing is saved for them.
        SettingsPersistence.save(source.method_9211());
        String msg = "[TellaRix] §aDifficulty §e" + knob.toLowerCase(Locale.ROOT) + "§a (" + scope + ") set to §e" + shown + "§r.";
        source.method_9226(() -> class_2561.method_43470(msg), false);
        return 1;
    }

    private static int difficultyListTeam(class_2168 source, String team) {
        if (!TeamManager.exists(team)) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] §cTeam '" + team + "' does not exist."));
            return 0;
        }
        return difficultyList(source, TeamManager.get(team).difficultyParams, "team " + team);
    }

    private static int setDifficultyKnobTeam(class_2168 source, String team, String knob, double v) {
        if (!TeamManager.exists(team)) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] §cTeam '" + team + "' does not exist."));
            return 0;
        }
        return setDifficultyKnob(source, TeamManager.get(team).difficultyParams, "team " + team, knob, v);
    }

}
