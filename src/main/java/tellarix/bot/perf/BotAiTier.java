package tellarix.bot.perf;

/**
 * Budget tiers for bot AI, chosen per bot by {@link BotAiTierResolver}.
 */
public enum BotAiTier {
    /** Far from any target or human: the lowest budget. */
    SLEEP,
    /** Mid distance: a reduced budget. */
    LIGHT,
    /** Full per-tick AI. */
    FULL
}
