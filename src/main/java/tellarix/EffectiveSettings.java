/*
 * Resolves the settings that one bot acts on. Each getter returns the value from the bot's team
 * when it has one, and otherwise the global BotSettings value. The team, the per-bot difficulty
 * parameters and the play style are looked up once in the constructor, so a change of team or
 * style needs a new instance. The values themselves are read on each call. Play style adjusts
 * retreat behaviour, and the roll methods turn accuracy and percentage chances into random yes/no
 * decisions.
 */
package tellarix;

import java.util.concurrent.ThreadLocalRandom;

import tellarix.settings.TechniqueConfig;
import tellarix.team.TeamManager;

public final class EffectiveSettings {

    /**
     * Null when the bot has no team; every team-or-global getter then falls back to the matching
     * static field in BotSettings.
     */
    private final TeamManager.BotTeam team;
    private final BotSettings.PlayStyle playStyle;
    /**
     * Per-bot difficulty parameters; when non-null they take precedence over both team and global
     * parameters in difficultyParams().
     */
    private final DifficultyParams botDifficulty;

    public EffectiveSettings(String botName) {
        this.team = TeamManager.getTeamForBot(botName);
        this.botDifficulty = BotSettings.botDifficultyFor(botName);
        BotSettings.PlayStyle raw = BotSettings.playStyleFor(botName);
        // An ADAPTIVE style is replaced here by whatever adaptiveResolvedFor returns, so
        // playStyle() never reports ADAPTIVE for it and the resolved style stays fixed for this
        // instance.
        this.playStyle = raw == BotSettings.PlayStyle.ADAPTIVE
                ? BotSettings.adaptiveResolvedFor(botName)
                : raw;
    }

    public BotSettings.PlayStyle playStyle() { return playStyle; }

    public boolean equipArmor() { return team != null ? team.equipArmor : BotSettings.equipArmor; }
    public boolean usePotions() { return team != null ? team.usePotions : BotSettings.usePotions; }

    /**
     * Play style overrides the configured flag: SAFE and DEFENSIVE always retreat, AGGRESSIVE
     * never does, and any other style uses the team or global setting.
     */
    public boolean retreat() {
        return switch (playStyle) {
            case SAFE, DEFENSIVE -> true;
            case AGGRESSIVE -> false;
            default -> team != null ? team.retreat : BotSettings.retreat;
        };
    }

    public boolean useCobwebs() { return team != null ? team.useCobwebs : BotSettings.useCobwebs; }
    public BotSettings.BunnyHopMode bunnyHopMode() { return team != null ? team.bunnyHopMode : BotSettings.bunnyHopMode; }
    public boolean autoTarget() { return team != null ? team.autoTarget : BotSettings.autoTarget; }
    public boolean targetPlayers() { return team != null ? team.targetPlayers : BotSettings.targetPlayers; }
    public boolean targetBots() { return team != null ? team.targetBots : BotSettings.targetBots; }
    public boolean targetMobs() { return team != null ? team.targetMobs : BotSettings.targetMobs; }
    public BotSettings.Difficulty difficulty() { return team != null ? team.difficulty : BotSettings.difficulty; }
    public DifficultyParams difficultyParams() {
        if (botDifficulty != null) return botDifficulty;
        return team != null ? team.difficultyParams : BotSettings.difficultyParams;
    }
    public boolean revengeMode() { return team != null ? team.revengeMode : BotSettings.revengeMode; }
    public boolean useCarting() { return team != null ? team.useCarting : BotSettings.useCarting; }
    public BotSettings.BridgeMode bridgeMode() { return team != null ? team.bridgeMode : BotSettings.bridgeMode; }

    public double attackRange() {
        return team != null ? team.attackRange : BotSettings.attackRange;
    }
    public BotSettings.CartMode cartMode() { return team != null ? team.cartMode : BotSettings.cartMode; }
    public boolean ignoreCreative() { return team != null ? team.ignoreCreative : BotSettings.ignoreCreative; }
    public boolean useEnderPearl() { return team != null ? team.useEnderPearl : BotSettings.useEnderPearl; }
    public boolean pearlChasing() { return team != null ? team.pearlChasing : BotSettings.pearlChasing; }
    public boolean botLeaveOnDeath() { return team != null ? team.botLeaveOnDeath : BotSettings.botLeaveOnDeath; }
    public boolean useScaffolding() { return team != null ? team.useScaffolding : BotSettings.useScaffolding; }
    public boolean chorusEscape() { return team != null ? team.chorusEscape : BotSettings.chorusEscape; }
    public boolean fireEscape() { return team != null ? team.fireEscape : BotSettings.fireEscape; }
    public boolean shulkerSteal() { return team != null ? team.shulkerSteal : BotSettings.shulkerSteal; }
    public boolean webEscape() { return team != null ? team.webEscape : BotSettings.webEscape; }
    public boolean waterBucketClutch() { return team != null ? team.waterBucketClutch : BotSettings.waterBucketClutch; }
    public boolean hitWeb() { return team != null ? team.hitWeb : BotSettings.hitWeb; }
    public boolean useBows() { return team != null ? team.useBows : BotSettings.useBows; }
    public boolean useOrbitalStrike() { return team != null ? team.useOrbitalStrike : BotSettings.useOrbitalStrike; }

    /**
     * Shifts the configured threshold by play style within fixed bounds. With a base of 4 hearts,
     * SAFE gives 7, DEFENSIVE 5.5, AGGRESSIVE 2 and other styles 4. SAFE at base 9 is capped at
     * 10, and AGGRESSIVE at base 1.5 is raised from 0.75 to the floor of 1.
     */
    public double retreatHealthHearts() {
        double base = team != null ? team.retreatHealthHearts : BotSettings.retreatHealthHearts;
        return switch (playStyle) {
            case SAFE -> Math.min(10.0, base + 3.0);
            case DEFENSIVE -> Math.min(10.0, base + 1.5);
            case AGGRESSIVE -> Math.max(1.0, base * 0.5);
            default -> base;
        };
    }
    public boolean wanderWhenIdle() { return team != null ? team.wanderWhenIdle : BotSettings.wanderWhenIdle; }
    public boolean riptideAnywhere() { return team != null ? team.riptideAnywhere : BotSettings.riptideAnywhere; }
    public boolean useElytraMace() { return team != null ? team.useElytraMace : BotSettings.useElytraMace; }
    public boolean useElytraSpear() { return team != null ? team.useElytraSpear : BotSettings.useElytraSpear; }
    /**
     * These toggles come from the team or global TechniqueConfig rather than from flat fields, so
     * they follow whichever config techniques() picks.
     */
    public boolean useSpearDash() { return techniques().spearDash; }
    public boolean useStunSlam() { return techniques().stunSlam; }
    public boolean useWebDrain() { return team != null ? team.useWebDrain : BotSettings.useWebDrain; }
    public int webDrainChance() { return team != null ? team.webDrainChance : BotSettings.webDrainChance; }
    public int jumpResetChance() { return team != null ? team.jumpResetChance : BotSettings.jumpResetChance; }
    public int counterStunChance() { return team != null ? team.counterStunChance : BotSettings.counterStunChance; }

    /**
     * Unlike the other chance getters, this percentage comes from the effective difficulty
     * parameters, so a per-bot difficulty changes it even when the bot is on a team.
     */
    public int stunSlamChance() {
        return difficultyParams().stunSlamChance;
    }

    public boolean shieldOnMaceDive() { return team != null ? team.shieldOnMaceDive : BotSettings.shieldOnMaceDive; }
    public boolean fastShieldCooldown() { return team != null ? team.fastShieldCooldown : BotSettings.fastShieldCooldown; }
    public boolean usePearlCatch() { return techniques().pearlCatch; }
    public boolean elytraGlide() { return techniques().pearlCatchGlide; }

    public TechniqueConfig techniques() {
        return team != null ? team.techniques : BotSettings.techniques;
    }

    public float getAccuracy() {
        return (float) difficultyParams().accuracy;
    }

    /**
     * nextDouble draws from [0, 1), so an accuracy of 0.8 succeeds about 80% of the time, 0 never
     * succeeds and any value of 1 or more always does.
     */
    public boolean roll() {
        return ThreadLocalRandom.current().nextDouble() < getAccuracy();
    }

    public float getClutchAccuracy() {
        return (float) difficultyParams().clutchAccuracy;
    }

    /**
     * Same draw as roll(), but compared against the clutch accuracy.
     */
    public boolean rollClutch() {
        return ThreadLocalRandom.current().nextDouble() < getClutchAccuracy();
    }

    /**
     * Chances are percentages. Values at or below 0 short-circuit to false and values at or above
     * 100 to true; otherwise a draw in [0, 100) is compared, so a chance of 30 succeeds when the
     * draw is below 30, about 30% of the time. Web drain must also be enabled.
     */
    public boolean rollWebDrain() {
        if (!useWebDrain()) return false;
        int chance = webDrainChance();
        if (chance <= 0) return false;
        if (chance >= 100) return true;
        return ThreadLocalRandom.current().nextDouble() * 100.0 < chance;
    }

    /**
     * Same percentage scheme as rollWebDrain but with no enable flag, so only the chance value
     * controls it.
     */
    public boolean rollJumpReset() {
        int chance = jumpResetChance();
        if (chance <= 0) return false;
        if (chance >= 100) return true;
        return ThreadLocalRandom.current().nextDouble() * 100.0 < chance;
    }

    public boolean rollCounterStun() {
        int chance = counterStunChance();
        if (chance <= 0) return false;
        if (chance >= 100) return true;
        return ThreadLocalRandom.current().nextDouble() * 100.0 < chance;
    }

    /** Rolls only the stun-slam chance, without checking whether the technique is enabled. */
    public boolean rollStunSlamChanceOnly() {
        int chance = stunSlamChance();
        if (chance <= 0) return false;
        if (chance >= 100) return true;
        return ThreadLocalRandom.current().nextDouble() * 100.0 < chance;
    }

    /**
     * Checks the stunSlam technique from techniques() before rolling the difficulty-derived
     * chance; this is the enable check that rollStunSlamChanceOnly leaves out.
     */
    public boolean rollStunSlam() {
        if (!useStunSlam()) return false;
        int chance = stunSlamChance();
        if (chance <= 0) return false;
        if (chance >= 100) return true;
        return ThreadLocalRandom.current().nextDouble() * 100.0 < chance;
    }
}
