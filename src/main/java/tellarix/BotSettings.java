package tellarix;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import tellarix.bot.loadout.RandomGearConfig;
import tellarix.settings.TechniqueConfig;

/**
 * Global bot settings. A bot on a team reads the team's copy instead (see EffectiveSettings); a new
 * team starts from the global values of the moment.
 *
 * SettingsPersistence saves every public static field that is not transient, under its field name;
 * transient fields are runtime-only.
 */
public final class BotSettings {

    private BotSettings() {}

    /**
     * The order matters: DifficultyParams.forPreset uses the ordinal as the PRESETS column, so a
     * constant added or moved needs its column there too.
     */
    public enum Difficulty { EASY, MEDIUM, HARD, EXPERT, PERFECT }
    public enum PlayStyle { DEFAULT, SAFE, DEFENSIVE, BALANCED, AGGRESSIVE, ADAPTIVE }
    public enum BunnyHopMode { OFF, ON, SMART }
    public enum CartMode { SMART, PRE_CART, PRE_RAIL, INSTA_CART, XBOW_CART }
    public enum BridgeMode { NORMAL, SPEED }

    // Combat and gear
    public static boolean equipArmor = true;
    public static boolean usePotions = true;
    public static boolean retreat = true;
    /** Hearts (not health points); the menu's lore says bots retreat below 6 hearts. */
    public static double retreatHealthHearts = 6.0;
    /** Reach in blocks; 3.0 is the controller's own starting value. */
    public static double attackRange = 3.0;
    public static boolean useCobwebs = true;
    public static boolean useEnderPearl = true;
    public static boolean pearlChasing = true;
    public static boolean useBows = true;
    public static boolean useScaffolding = true;
    public static boolean chorusEscape = true;
    public static boolean fireEscape = true;
    public static boolean webEscape = true;
    public static boolean waterBucketClutch = true;
    public static boolean hitWeb = true;
    public static boolean useWebDrain = true;
    public static boolean shieldOnMaceDive = true;
    public static boolean useElytraMace = true;
    public static boolean useElytraSpear = true;
    // Off by default: they change the world (TNT, stolen loot) or the game's rules for everyone.
    public static boolean useCarting = false;
    public static boolean useOrbitalStrike = false;
    public static boolean shulkerSteal = false;
    public static boolean riptideAnywhere = false;
    public static boolean fastShieldCooldown = false;
    public static boolean botLeaveOnDeath = false;
    public static boolean wanderWhenIdle = false;
    public static BunnyHopMode bunnyHopMode = BunnyHopMode.OFF;
    public static CartMode cartMode = CartMode.SMART;
    public static BridgeMode bridgeMode = BridgeMode.NORMAL;
    /** Whole percentages, 0-100. */
    public static int webDrainChance = 100;
    public static int jumpResetChance = 50;
    public static int counterStunChance = 50;

    // Targeting: spawned bots fight back when hit but hunt no one until told to.
    public static boolean autoTarget = false;
    public static boolean targetPlayers = true;
    public static boolean targetBots = false;
    public static boolean targetMobs = false;
    public static boolean revengeMode = true;
    public static boolean ignoreCreative = true;

    public static Difficulty difficulty = Difficulty.MEDIUM;
    /**
     * Built from MEDIUM to match difficulty above; a changed default needs both changed.
     */
    public static DifficultyParams difficultyParams = DifficultyParams.forPreset(Difficulty.MEDIUM);
    public static TechniqueConfig techniques = new TechniqueConfig();
    public static RandomGearConfig randomGearConfig = new RandomGearConfig();
    /**
     * Its own instance, so tuning chest loot leaves randomGearConfig untouched.
     */
    public static RandomGearConfig randomChestLootConfig = new RandomGearConfig();
    /** A colour name from NameTagColour, or "none" for the plain tag. */
    public static String nameTagColour = "none";

    // Global only
    public static boolean openDoors = true;
    public static boolean advancedSpawn = false;
    public static boolean silentCommands = false;
    public static boolean kitPotionDoSplash = false;
    public static boolean ffaRandomDifficulties = false;
    public static boolean nullPortalJoinTeam = false;
    public static String nullPortalTeam = "nullportal";
    public static boolean nullPortalBreakAfterSpawn = true;
    public static boolean nullPortalSkin = true;

    /** Bot name to play style; a bot with no entry plays DEFAULT. */
    public static Map<String, PlayStyle> playStyles = new LinkedHashMap<>();

    // Runtime only
    public static transient boolean movementFrozen = false;
    /** Per-bot difficulty (dealt at FFA start), ahead of team and global parameters. */
    public static transient Map<String, DifficultyParams> botDifficulties = new HashMap<>();
    /**
     * Private and final, so SettingsPersistence never saves it: after a restart every ADAPTIVE bot
     * reads DEFAULT until setAdaptiveResolved runs again.
     */
    private static final Map<String, PlayStyle> adaptiveResolved = new HashMap<>();

    /**
     * Exact-case lookup, unlike BotManager's names; pass the bot's own spelling.
     */
    public static PlayStyle playStyleFor(String bot) {
        return playStyles.getOrDefault(bot, PlayStyle.DEFAULT);
    }

    /** Setting DEFAULT drops the entry; any change forgets what ADAPTIVE had resolved to. */
    public static void setPlayStyle(String bot, PlayStyle style) {
        if (style == PlayStyle.DEFAULT) playStyles.remove(bot);
        else playStyles.put(bot, style);
        // Cleared even when the style is unchanged.
        adaptiveResolved.remove(bot);
    }

    /** The concrete style an ADAPTIVE bot currently plays; DEFAULT until the bot has decided. */
    public static PlayStyle adaptiveResolvedFor(String bot) {
        return adaptiveResolved.getOrDefault(bot, PlayStyle.DEFAULT);
    }

    /**
     * No check of the bot's style; the entry stays until setPlayStyle runs for that bot.
     */
    public static void setAdaptiveResolved(String bot, PlayStyle style) {
        adaptiveResolved.put(bot, style);
    }

    /**
     * Null when the bot has no entry; the caller then falls back to team and global parameters.
     */
    public static DifficultyParams botDifficultyFor(String bot) {
        return botDifficulties.get(bot);
    }
}
