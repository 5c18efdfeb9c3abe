package tellarix.bot.ai;

import java.util.Random;

import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4174;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.TellaRix;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;
import tellarix.util.LedgeGuard;

/**
 * The bot's self-preservation override. When health or hunger drops low it eats
 * the best food it carries (golden apples first), optionally retreating from the
 * target while it does so, and hands control back once healed.
 */
public final class HealingController {

    /** Low-health mark of 5 hearts. */
    private static final float LOW_HP = 10.0F;

    /** Minimum health at which healing ends. */
    private static final float SAFE_HP = 14.0F;

    /** Eat when hunger drops to or below this threshold. */
    private static final int HUNGER_EAT_THRESHOLD = 10;
    private static final int HUNGER_FULL_THRESHOLD = 16;

    /** Distance from the target beyond which the bot stops fleeing. */
    private static final double RETREAT_SAFE_DIST = 12.0;

    private static final int FORCE_CONSUME_TICKS = 40;
    private static final int EAT_TIMEOUT = 80;
    private static final int EAT_COOLDOWN_TICKS = 20;
    /** Safety net: healing gives up after 20s. */
    private static final int MAX_HEAL_TICKS = 400;

    private float lowHpThreshold() {
        // The settings object is built fresh on each call, so a change to the retreat hearts takes
        // effect on the next tick. Hearts are doubled to get HP, so 5 hearts is 10 HP.
        return (float) (new EffectiveSettings(botName).retreatHealthHearts() * 2.0);
    }

    // healing ends 4 HP above the retreat threshold (never below 14), so the bot
    // doesn't re-engage right at the threshold and flee again at once.
    private float safeHp() {
        // Worked example: a retreat setting of 4 hearts gives a threshold of 8 HP, and 8 + 4 = 12
        // rounds up to the floor of 14. A setting of 6 hearts gives 12 + 4 = 16.
        return Math.max(SAFE_HP, lowHpThreshold() + 4.0F);
    }
    private static final Random RNG = new Random();

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private boolean isHealing = false;
    private boolean hungerOnlyHeal = false; // healing only for hunger, not health
    private boolean oneGapMode = false;
    private boolean topUp = false; // began at or above safeHp(): ends on a finished bite, not on HP
    private boolean retreatEnabled = false;
    private int healTicks = 0;
    private int eatingSlot = -1;
    private int eatingTicks = 0;
    private int eatingStartCount = 0;
    private int reentryCd = 0;
    private boolean forceConsumed = false;
    private int eatCooldownLeft = 0;

    public HealingController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    public boolean isHealing() { return isHealing; }

    /** Request a heal check on the next tick. */
    public void requestSyncHeal() { this.syncHealRequested = true; }
    private boolean syncHealRequested = false;

    private static final int SAFE_DROP = 4;

    // hysteresis for pursue-when-target-flees / hold-at-range / flee-when-target-faces.
    private static final double PURSUE_HOLD_DIST = 6.0;   // stand this far off a passive target (just smack range)
    private static final double PURSUE_FAR_DIST = 12.0;   // catch up when the target is out-distancing us
    // ticks the target must keep moving away before the bot stops fleeing and follows it.
    private static final int FLEE_CONFIRM_TICKS = 4;

    /** True while the bot is in a retreat/heal state (flee, strafe, or eat). */
    public boolean isRetreating() { return isHealing; }

    /** Abort current healing. */
    public void abortHealing() {
        exitHealing();
    }

    /** Abort healing and block re-entry for ticks to break edge-case loops. */
    public void forceAbortWithLockout(int ticks) {
        reentryCd = Math.max(reentryCd, ticks);
        exitHealing();
    }

    /**
     * Called every server tick. Returns {@code true} while this controller is in control
     * (healing), {@code false} otherwise (full combat authority).
     *
     * @param target      the combat target
     * @param crystalling whether the crystal engine is actively running. When true and a
     *                    totem is carried, we never enter healing mode.
     * @return {@code true} while healing.
     */
    public boolean tick(boolean inCombat, class_1309 target,
                        boolean crystalling) {
        float hp = bot.method_6032();
        int food = bot.method_7344().method_7586();

        // -- Totem guard: while crystalling with a totem carried, never heal --
        if (crystalling && countTotems() >= 1) {
            if (isHealing) exitHealing();
            return false;
        }

        // -- Decrement re-entry cooldown --
        if (reentryCd > 0) { reentryCd--; }

        // -- Entry check --
        if (!isHealing) {
            // re-entry cooldown means do-not-reengage; only true near-death may cut it.
            if (reentryCd > 0 && hp > 6.0F) {
                // still on cooldown and not near death
                return false;
            }
            // health-aware: heal earlier when well behind the target on HP
            float extraThr = 0.0F;
            boolean hpAhead = false;
            if (target != null && target.method_5805()) {
                float targetHp = target.method_6032();
                // Falling more than 4 HP behind the target raises the threshold by 2 HP. Being
                // more than 2 HP ahead marks hpAhead. Between those two margins neither applies.
                if (hp + 4.0F < targetHp) extraThr = 2.0F;        // well behind -> heal earlier
                else if (hp > targetHp + 2.0F) hpAhead = true;    // ahead on hp -> cheap single gap, not a wide flee
            }
            // Effective HP threshold = base + health-aware boost. Hunger is independent.
            boolean lowHp = hp <= lowHpThreshold() + extraThr;
            boolean lowHunger = food <= HUNGER_EAT_THRESHOLD;
            // A requested sync heal only fires if HP is more than 2 below max. The request is
            // cleared on every entry check whether it fires or not, so it never carries over to
            // later ticks.
            boolean syncLoss = syncHealRequested && hp < bot.method_6063() - 2.0F;
            syncHealRequested = false;
            // target near death: commit the kill instead of healing. Hunger stays honored.
            if (target != null && target.method_5805() && target.method_6032() <= 4.0F
                    && hp > 6.0F && !lowHunger) return false;
            // out of reach of the target and missing HP: use the gap to top up.
            boolean gapDeficit = !lowHp && !lowHunger && !syncLoss && target != null
                && target.method_5805() && bot.method_5739(target) >= 10.0
                && hp <= bot.method_6063() - 4.0F;

            if (lowHp || lowHunger || syncLoss || gapDeficit) {
                // If no food is found, nothing is entered, and the bot keeps fighting on the same
                // tick.
                boolean foodOnly = lowHunger && !lowHp && !syncLoss;
                // hunger-only heals prefer regular food over golden apples.
                int foodSlot = -1;
                if (!foodOnly) {
                    foodSlot = findBestFood();
                } else {
                    foodSlot = findBestRegularFood(-1);
                    if (foodSlot < 0) foodSlot = findBestFood();
                }
                if (foodSlot >= 0) {
                    boolean wantRetreat = lowHp && new EffectiveSettings(botName).retreat() && inCombat;
                    hungerOnlyHeal = foodOnly;
                    oneGapMode = (hpAhead || gapDeficit) && !foodOnly;
                    topUp = hp >= safeHp();
                    // There is no retreat when ahead on HP or topping up out of reach. Retreat
                    // also needs low HP, the retreat setting on, and combat.
                    enterHealing(foodSlot, wantRetreat && !hpAhead && !gapDeficit);
                }
            }
        }

        // -- Not healing and no entry triggered -> caller runs its own logic --
        if (!isHealing) return false;

        // -- We ARE healing: run heal behavior --
        healTicks++;
        // Exit depends on why healing began: a hunger-only heal ends once food rises above
        // HUNGER_EAT_THRESHOLD (10), whatever the HP, and every other heal ends at safeHp(), except a
        // top-up begun at or above it, which ends when its bite is done (tickEating).
        // HUNGER_FULL_THRESHOLD is not used here.
        if (hungerOnlyHeal ? food > HUNGER_EAT_THRESHOLD : hp >= safeHp() && !topUp) {
            exitHealing();
            return false;
        }
        // safety net: never let a stuck flee loop run unbounded
        if (healTicks > MAX_HEAL_TICKS) {
            TellaRix.LOGGER.warn("[TellaRix] '{}' heal timed out.", botName);
            // The timeout sets a 60-tick lockout so a stuck flee loop is not re-entered straight
            // away.
            reentryCd = 60;
            exitHealing();
            return false;
        }

        tickRetreat(target);
        tickEating();
        return isHealing;
    }

    /** Called on reset — kills any in-progress eating and state. */
    public void reset() { exitHealing(); }

    /** Count total totems in inventory + offhand. */
    private int countTotems() {
        class_1661 inv = bot.method_31548();
        int count = 0;
        // Slots 0 to 40 cover the hotbar, main inventory, armour and offhand. Any totem there
        // counts.
        for (int i = 0; i <= 40; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8288)) count++;
        }
        return count;
    }

    // =========================================================================
    // Flight — retreat movement with LedgeGuard and step jumps.
    // =========================================================================

    private void tickRetreat(class_1309 target) {
        if (!retreatEnabled || target == null) {
            BotCommands.stopMoving(server, botName);
            clearSprint();
            return;
        }

        // hysteresis: stop fleeing once out of range or once the target has been moving
        // away for a few ticks; then follow it back to hold range.
        if (isTargetFleeing(target)) targetFleeingTicks++; else targetFleeingTicks = 0;
        double d = bot.method_5739(target);
        // Fleeing stops once the bot is more than 12 blocks away, or once the target has moved
        // away for 4 ticks in a row. After that the bot walks back in to within 6 blocks, or holds
        // position if already close.
        boolean caughtUp = d > RETREAT_SAFE_DIST || targetFleeingTicks >= FLEE_CONFIRM_TICKS;
        if (!caughtUp) {
            if (d < RETREAT_SAFE_DIST) {               // run only until caught, then stay
                fleeFrom(target);
            } else {
                BotCommands.stopMoving(server, botName);
                clearSprint();
            }
        } else if (d > PURSUE_HOLD_DIST) {
            pursueToward(target);                      // follow a passive target to smack range
        } else {
            BotCommands.stopMoving(server, botName);
            clearSprint();
        }
    }

    private int targetFleeingTicks = 0;

    /** Target's horizontal velocity points away from us -> it's moving off. */
    private boolean isTargetFleeing(class_1309 target) {
        class_243 v = target.method_18798();
        double speed = Math.hypot(v.field_1352, v.field_1350);
        // Slow targets (below 0.08 blocks per tick horizontally) don't count as fleeing. A cosine
        // above 0.5 means the velocity is within 60 degrees of the direction pointing away from
        // the bot.
        if (speed < 0.08) return false;
        double dx = target.method_23317() - bot.method_23317(), dz = target.method_23321() - bot.method_23321();
        double len = Math.hypot(dx, dz);
        if (len < 0.01) return false;
        return (v.field_1352 * dx + v.field_1350 * dz) / (speed * len) > 0.5;
    }

    // no sprint — walk toward the target.
    private void pursueToward(class_1309 target) {
        clearSprint();
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        // Minecraft yaw has 0 facing +Z and increases clockwise, so atan2(-dx, dz) turns a
        // direction into yaw. For example, dx=1, dz=0 gives -90.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        bot.method_36456(yaw); bot.field_6241 = yaw;
        if (LedgeGuard.wouldFallDangerously(bot, dx, dz, SAFE_DROP)) {
            BotCommands.stopMoving(server, botName); return;
        }
        maybeStepJump(yaw);
        BotCommands.moveForward(server, botName);
    }

    // fan of angles relative to the away-direction: straight, then 25°/50°/75°/105°/135° each
    // side — so a blocked path curves around a corner instead of stopping.
    private static final float[] FLEE_OFFSETS = {0, 25, -25, 50, -50, 75, -75, 105, -105, 135, -135};

    /**
     * Flees from the threat: tries escape angles around the away-direction, takes the
     * first whose feet+head columns are passable (or a single step up), then walks that
     * way (jump-stepping only if an obstacle is right ahead). If every direction is
     * blocked it hops once and stands still rather than run into a wall.
     */
    private void fleeFrom(class_1309 threat) {
        clearSprint();
        double tx = bot.method_23317() - threat.method_23317(), tz = bot.method_23321() - threat.method_23321();
        float awayYaw = (float) Math.toDegrees(Math.atan2(-tx, tz)); // yaw pointing away from the threat
        float escYaw = awayYaw;
        boolean blocked = true;
        // The offsets are ordered so the closest angle to straight-away is tried first. Directions
        // past 135 degrees, which would lead back toward the threat, are never tried.
        for (float off : FLEE_OFFSETS) {                       // first open direction wins
            float c = awayYaw + off;
            if (isDirectionOpen(c)) { escYaw = c; blocked = false; break; }
        }
        bot.method_36456(escYaw); bot.field_6241 = escYaw;
        if (blocked) {
            // backed into a corner: hop once and stand still.
            if (bot.method_24828()) BotCommands.jumpOnce(server, botName);
            BotCommands.stopMoving(server, botName);
            return;
        }
        maybeStepJump(escYaw);
        BotCommands.moveForward(server, botName);
    }

    /** True if stepping along yaw won't drop a dangerous cliff and isn't walled. */
    private boolean isDirectionOpen(float yaw) {
        double rad = Math.toRadians(yaw);
        double dx = -Math.sin(rad), dz = Math.cos(rad);
        if (LedgeGuard.wouldFallDangerously(bot, dx, dz, SAFE_DROP)) return false;
        class_1937 level = bot.method_51469();
        class_2338 ahead = class_2338.method_49637(bot.method_23317() + dx, bot.method_23318(), bot.method_23321() + dz);
        class_2338 above = ahead.method_10084(), top = ahead.method_10086(2);
        boolean feetSolid = isSolid(level, ahead), headSolid = isSolid(level, above);
        if (!feetSolid && !headSolid) return true;
        // a single +1 step is passable if the feet are solid-topped but the head column clears to +2
        return feetSolid && !headSolid && !isSolid(level, top);
    }

    /** If a solid block is directly ahead but the space is one higher (a single step), jump. */
    private void maybeStepJump(float yaw) {
        if (!bot.method_24828()) return;
        double rad = Math.toRadians(yaw);
        double dx = -Math.sin(rad), dz = Math.cos(rad);
        class_1937 level = bot.method_51469();
        class_2338 ahead = class_2338.method_49637(bot.method_23317() + dx, bot.method_23318(), bot.method_23321() + dz);
        if (isSolid(level, ahead) && !isSolid(level, ahead.method_10084())) {
            BotCommands.jumpOnce(server, botName);
        }
    }

    private static boolean isSolid(class_1937 level, class_2338 pos) {
        // A block counts as solid when it has any collision shape, so partial blocks such as slabs
        // count too.
        return !level.method_8320(pos).method_26220(level, pos).method_1110();
    }

    private void clearSprint() {
        bot.method_5728(false);
        BotCommands.setSprinting(server, botName, false);
    }

    // =========================================================================
    // Eating — continuous eating with particles and sounds.
    // =========================================================================

    /**
     * Continuous eating. Each tick:
     * <ul>
     *   <li>Count decreased → one item eaten → exit if predicted HP is safe (or one-gap
     *       → resume offense), else start a short cooldown</li>
     *   <li>Cooldown active → count down</li>
     *   <li>Else → start eating (right-click held) or force-consume if vanilla
     *       eat action is stuck</li>
     * </ul>
     *
     * <p>In one-gap mode: after one eat completes we exit healing right away instead
     * of continuing to the full-heal exit.
     */
    private void tickEating() {
        class_1661 inv = bot.method_31548();

        // Lock the hotbar slot used for eating.
        if (eatingSlot >= 0 && eatingSlot < 9) {
            // The selected slot is pinned every tick, so anything that changes the selection
            // during the eat cannot make the bot bite a different item.
            inv.field_7545 = eatingSlot;
        }

        class_1799 held = inv.method_7391();
        // An eat counts as finished when the held stack is no longer food (the last item was used
        // up, or the slot changed) or its count fell below the count taken in beginEatSlot. This
        // only applies while eatingSlot is set.
        boolean justFinishedEat = eatingSlot >= 0
            && (!isFoodItem(held) || held.method_7947() < eatingStartCount);

        if (justFinishedEat) {
            playFinishEatSounds();
            stopEatAction();
            // One-gap mode leaves after a single item even if HP is still below safeHp(). That is
            // the point of the cheap top-up while ahead on HP or out of reach.
            if (oneGapMode) {
                TellaRix.LOGGER.info("[TellaRix] '{}' one-gap heal done — back to pressure.", botName);
                exitHealing();
                return;
            }
            // Predict HP after eat (regen effects tick continuously, absorption instant).
            float predictedHp = predictHpFromEffects();
            if (predictedHp >= safeHp()) {
                TellaRix.LOGGER.info("[TellaRix] '{}' food consumed, predicted hp={} — re-engaging.",
                    botName, predictedHp);
                exitHealing();
                return;
            }
            // The 20-tick pause lets the bite's effects apply before the next eat starts. It also
            // keeps the next tick from seeing the same count drop again.
            eatCooldownLeft = EAT_COOLDOWN_TICKS;
            // next ticks count the cooldown down; healing continues until HP is safe.
            return;
        }

        if (eatCooldownLeft > 0) {
            eatCooldownLeft--;
            return;
        }

        // Start eating if not eating and we have food
        if (eatingSlot < 0) {
            int slot = findBestFood();
            if (slot < 0) {
                TellaRix.LOGGER.info("[TellaRix] '{}' out of food (hp={}).",
                    botName, bot.method_6032());
                // With no food left, re-entry is blocked for 100 ticks so the entry check doesn't
                // pick healing again on the next tick and exit at once. The lockout can still be
                // overridden at 6 HP or below.
                reentryCd = 100;
                exitHealing();
                return;
            }
            beginEatSlot(slot, inv);
            return;
        }

        // Currently eating — tick progress
        eatingTicks++;

        // MC-style eating particles + sounds every 4 ticks
        if (eatingTicks % 4 == 0 && !held.method_7960() && bot.method_51469() instanceof class_3218 sl) {
            class_1799 particleStack = held.method_7972();
            class_2392 itemParticle = new class_2392(class_2398.field_11218, particleStack);
            sl.method_65096(itemParticle,
                bot.method_23317() + (RNG.nextDouble() - 0.5) * 0.3,
                bot.method_23320() - 0.15,
                bot.method_23321() + (RNG.nextDouble() - 0.5) * 0.3,
                3, 0.05, 0.05, 0.05, 0.05);
            float eatVol = 0.5F + (float) (RNG.nextDouble() * 0.5);
            float eatPitch = 0.8F + (float) (RNG.nextDouble() * 0.4F);
            sl.method_60511(null, bot.method_23317(), bot.method_23318(), bot.method_23321(),
                class_3417.field_20614,
                class_3419.field_15248, eatVol, eatPitch);
        }

        // Hard-timeout: eating action stuck past EAT_TIMEOUT → abandon this slot
        if (eatingTicks > EAT_TIMEOUT) {
            TellaRix.LOGGER.warn("[TellaRix] '{}' eat hard-timeout on {}.",
                botName, held.method_7964().getString());
            int stuckSlot = eatingSlot;
            stopEatAction();
            // Only the stuck slot is excluded. If this was the last food, the lockout stops
            // healing from trying again straight away.
            int nextSlot = findBestFoodExcl(stuckSlot);
            if (nextSlot < 0) { reentryCd = 60; exitHealing(); return; }
            beginEatSlot(nextSlot, inv);
            return;
        }

        // Force-consume fallback (after FORCE_CONSUME_TICKS of stuck eating)
        if (eatingTicks >= FORCE_CONSUME_TICKS && !forceConsumed) {
            TellaRix.LOGGER.info("[TellaRix] '{}' force-consuming {} (vanilla didn't eat).",
                botName, held.method_7964().getString());
            forceConsumeFood(held, inv);
            forceConsumed = true;
            return;
        }

        // Keep right-click held (normal eating path)
        if (!bot.method_6115()) {
            bot.field_13974.method_14256(bot, bot.method_51469(), held, class_1268.field_5808);
        }
        // Keep the item in use so the eating animation shows
        if (!bot.method_6115()) {
            bot.method_6019(class_1268.field_5808);
        }
    }

    /** Force-consume: apply food effects directly, shrink stack, play sounds. */
    private void forceConsumeFood(class_1799 food, class_1661 inv) {
        class_4174 foodComp = food.method_58694(class_9334.field_50075);
        if (foodComp == null) return;

        // Use server-side item consumption — applies hunger/saturation, golden apple effects etc.
        // Fall back to applying hunger/saturation directly and a shrink if that fails.
        try {
            food.method_7910(bot.method_51469(), bot);
        } catch (Exception e) {
            bot.method_7344().method_7579(foodComp);
            food.method_7934(1);
            TellaRix.LOGGER.info("[TellaRix] '{}' force-consumed (fallback shrink).", botName);
        }

        playFinishEatSounds();
        TellaRix.LOGGER.info("[TellaRix] '{}' force-consumed food (hp={}, hunger={}).",
            botName, bot.method_6032(), bot.method_7344().method_7586());
    }

    /**
     * Predict HP after all active regen effects have taken effect.
     * Accounts for the vanilla regen formula, saturation-based natural regen
     * and absorption. Capped at max HP + absorption.
     */
    private float predictHpFromEffects() {
        float hp = bot.method_6032();
        int food = bot.method_7344().method_7586();
        float sat = bot.method_7344().method_7589();

        // Saturation-based natural regen (vanilla: food ≥18 and saturation > 0)
        if (food >= 18 && sat > 0) {
            // Natural regen is assumed to turn the full saturation into HP, limited by the HP
            // still missing.
            hp += Math.min(sat, bot.method_6063() - hp);
        }

        // Regeneration effect
        class_1293 regenEffect = bot.method_6112(class_1294.field_5924);
        if (regenEffect != null) {
            int remaining = regenEffect.method_5584();
            int amplifier = regenEffect.method_5578();
            // Vanilla regen formula: tick every (50 / (amplifier + 1)) ticks, heal 1 HP each
            int interval = Math.max(1, 50 / (amplifier + 1));
            float ticksRegened = (float) remaining / interval;
            hp += ticksRegened;
        }

        // Absorption (absorption hearts from golden apple / totem)
        float absAmount = bot.method_6067();
        hp += absAmount;

        // Cap at max HP + absorption
        return Math.min(bot.method_6063() + absAmount, hp);
    }

    /**
     * Predict HP a bot should reach after eating the given food item,
     * based on expected post-eat effects.
     *
     * @param food the ItemStack that will be eaten
     * @return predicted HP after the eat + its known effects
     */
    private float predictHpAfterEating(class_1799 food) {
        float hp = bot.method_6032();
        if (food.method_7960()) return hp;
        class_4174 foodComp = food.method_58694(class_9334.field_50075);
        if (foodComp == null) return hp;

        // Current hunger + saturation before eat
        int curHunger = bot.method_7344().method_7586();
        float curSat = bot.method_7344().method_7589();

        // Simulate post-eat hunger/sat (clamped to 20)
        int newHunger = Math.min(20, curHunger + foodComp.comp_2491());
        // Saturation can never go above the new hunger level. For example, hunger 20 with 9.6
        // saturation added to 15 caps at 20.
        float newSat = Math.min(newHunger, curSat + foodComp.comp_2492());

        // Natural regen: vanilla heals while food ≥ 18 AND sat > 0;
        // assume the whole saturation turns into health.
        if (newHunger >= 18 && newSat > 0) {
            hp += newSat;
        }

        // Extra known effects from specific items
        if (food.method_31574(class_1802.field_8463)) {
            hp += 4.0F;                      // regeneration
            hp += 4.0F;                      // absorption
        } else if (food.method_31574(class_1802.field_8367)) {
            hp += 20.0F;                     // regeneration
            hp += 8.0F;                      // absorption
        }

        // Cap at max HP + 16 absorption
        return Math.min(bot.method_6063() + 16.0F, hp);
    }

    private void beginEatSlot(int slot, class_1661 inv) {
        // Foods outside the hotbar are moved in first, because eating uses the selected slot,
        // which must be 0 to 8.
        if (slot >= 9) slot = moveToHotbar(slot, inv);
        eatingSlot = slot;
        eatingTicks = 0;
        // The starting count is the baseline that tickEating uses to detect a finished eat.
        eatingStartCount = inv.method_5438(slot).method_7947();
        forceConsumed = false;
        inv.field_7545 = slot;
        // Release any remaining right-click from prior item use, then hold for fresh eat
        if (bot.method_6115()) bot.method_6021();
        // Start using the food
        class_1799 food = inv.method_7391();
        bot.field_13974.method_14256(bot, bot.method_51469(), food, class_1268.field_5808);
        TellaRix.LOGGER.info("[TellaRix] '{}' eating {} (hp={}, hunger={}).",
            botName, inv.method_7391().method_7964().getString(),
            bot.method_6032(), bot.method_7344().method_7586());
    }

    private void stopEatAction() {
        if (bot.method_6115()) bot.method_6021();
        eatingSlot = -1;
        eatingTicks = 0;
        forceConsumed = false;
    }

    private void playFinishEatSounds() {
        if (bot.method_51469() instanceof class_3218 sl) {
            double x = bot.method_23317(), y = bot.method_23318(), z = bot.method_23321();
            float finishPitch = 0.6F + (float)(RNG.nextDouble() * 0.8F);
            sl.method_60511(null, x, y, z,
                class_3417.field_20614,
                class_3419.field_15254, 1.0F, finishPitch);
            float burpPitch = 0.9F + (float)(RNG.nextDouble() * 0.1F);
            sl.method_43128(null, x, y, z,
                class_3417.field_19149,
                class_3419.field_15248, 0.5F, burpPitch);
        }
    }

    /**
     * Find the best food slot in the inventory. Priority:
     * <ol>
     *   <li>Enchanted golden apple</li>
     *   <li>Golden apple</li>
     *   <li>Highest-saturation regular food</li>
     * </ol>
     * Scans hotbar first (slots 0-8), then main inventory (9-35).
     */
    private int findBestFood() {
        return findBestFoodExcl(-1);
    }

    /** Find best food excluding a specific slot (for timeout handling). */
    private int findBestFoodExcl(int exclude) {
        int slot = findItemExcl(class_1802.field_8367, exclude);
        if (slot >= 0) return slot;
        slot = findItemExcl(class_1802.field_8463, exclude);
        if (slot >= 0) return slot;
        return findBestRegularFood(exclude);
    }

    /**
     * Find the regular-food slot with the highest saturation, excluding golden apples.
     * Scans hotbar first, main inventory second.
     */
    private int findBestRegularFood(int exclude) {
        class_1661 inv = bot.method_31548();
        int bestSlot = -1;
        float bestSat = -1.0F;
        // Scan hotbar (0-8) then main inventory (9-35) — hotbar preferred whenever it has food
        for (int pass = 0; pass < 2; pass++) {
            int start = (pass == 0) ? 0 : 9;
            int end = (pass == 0) ? 9 : 36;
            for (int i = start; i < end; i++) {
                if (i == exclude) continue;
                class_1799 stack = inv.method_5438(i);
                if (!isFoodItem(stack)) continue;
                if (stack.method_31574(class_1802.field_8463) || stack.method_31574(class_1802.field_8367))
                    continue;
                class_4174 comp = stack.method_58694(class_9334.field_50075);
                if (comp == null) continue;
                if (comp.comp_2492() > bestSat) {
                    bestSat = comp.comp_2492();
                    bestSlot = i;
                }
            }
            // The main inventory is searched only if the hotbar has no regular food. A better food
            // there never beats worse food in the hotbar.
            if (bestSlot >= 0) break; // prefer hotbar — found in pass 0
        }
        return bestSlot;
    }

    /** Find an item by type, excluding a specific slot. Hotbar first, then inventory. */
    private int findItemExcl(class_1792 item, int exclude) {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 9; i++) {
            if (i == exclude) continue;
            if (inv.method_5438(i).method_31574(item)) return i;
        }
        for (int i = 9; i < 36; i++) {
            if (i == exclude) continue;
            if (inv.method_5438(i).method_31574(item)) return i;
        }
        return -1;
    }

    private static boolean isFoodItem(class_1799 stack) {
        if (stack.method_7960()) return false;
        return stack.method_58694(class_9334.field_50075) != null;
    }

    // =========================================================================
    // Enter / exit / move
    // =========================================================================

    private void enterHealing(int foodSlot, boolean wantRetreat) {
        isHealing = true;
        retreatEnabled = wantRetreat;
        healTicks = 0;
        // Cancel any item use in progress so the fresh eat below starts cleanly.
        if (bot.method_6115()) bot.method_6021();
        // no sprinting while healing.
        clearSprint();
        beginEatSlot(foodSlot, bot.method_31548());
        TellaRix.LOGGER.info("[TellaRix] '{}' heal start (hp={}, hunger={}, retreat={}).",
            botName, bot.method_6032(), bot.method_7344().method_7586(), wantRetreat);
    }

    private void exitHealing() {
        // oneGapMode is reset before the early return, so a stale flag cannot carry into the next
        // entry even when healing was not active.
        oneGapMode = false;
        if (!isHealing) return;
        stopEatAction();
        isHealing = false;
        retreatEnabled = false;
        healTicks = 0;
        eatCooldownLeft = 0;
        targetFleeingTicks = 0;
        BotCommands.stopMoving(server, botName);
        clearSprint();
        TellaRix.LOGGER.info("[TellaRix] '{}' heal done (hp={}, hunger={}).",
            botName, bot.method_6032(), bot.method_7344().method_7586());
    }

    private int moveToHotbar(int invSlot, class_1661 inv) {
        return InventoryUtils.moveToHotbarSafe(inv, invSlot);
    }
}
