/*
 * Runs one server-side bot player through a fixed priority ladder each tick. Look-at and follow
 * orders come first, then free-for-all chest looting and drop pickup, then inside tick() escape
 * helpers, mending, healing and potions, special techniques (crystal, anchor, cart, mace, elytra,
 * pearl), and finally plain melee or ranged fighting. The constructor binds every helper
 * controller to the same bot, and any helper that reports it acted ends the tick, so order inside
 * tick() is priority. Targeting, hit-reaction windows, combo counters and crit-jump flags live in
 * fields and carry over between ticks, most counting down by one per tick. Chest claims sit in a
 * static map that all instances share, so bots can spread out over chests.
 */
package tellarix.bot.ai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_2627;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3719;
import net.minecraft.class_5134;
import net.minecraft.class_6862;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tellarix.BotSettings;
import tellarix.EffectiveSettings;
import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.bot.perf.BotAiTier;
import tellarix.bot.perf.BotAiTierResolver;
import tellarix.settings.TechniqueConfig;
import tellarix.team.TeamManager;
import tellarix.util.BotCommands;
import tellarix.util.BotMath;
import tellarix.util.EquipmentSync;
import tellarix.util.InventoryUtils;
import tellarix.util.LedgeGuard;
import tellarix.util.MeleeWeaponGuard;
import tellarix.util.SwapEngine;
import tellarix.util.WebDetect;

/**
 * One instance per bot, and tick() is expected once per server tick because every window, cooldown
 * and timeout field counts ticks. shutdown() drops this bot's chest claim at once; without it the
 * claim only lapses 40 ticks after its last refresh.
 */
public class SwordPvpController {

    private static final Logger LOGGER = LoggerFactory.getLogger("TellaRix-AI");

    /**
     * Melee reach in blocks. tick() overwrites it from EffectiveSettings every tick and
     * applyReachAttribute writes it into the bot's reach attribute, so 3.0 only holds before the
     * first tick.
     */
    private double attackRange = 3.0;

    /**
     * Pearl chasing is tried only when the target is farther than 12 blocks and closer than
     * FAR_PEARL_MAX (36), in both the crystal-mode approach and the normal chase.
     */
    private static final double FAR_PEARL_RANGE = 12.0;

    /**
     * Distance band (10, 30] in which the spear-mace opener is offered early in combat, before
     * weapon-specific logic; outside the band it may still run later in the special-technique
     * chain.
     */
    private static final double SPEARMACE_OPENER_MIN = 10.0;

    private static final double SPEARMACE_OPENER_MAX = 30.0;

    private static final double FAR_PEARL_MAX = 36.0;

    /**
     * Per-tick limit passed to BotMath.smoothYawToward when turning the head toward a combat
     * target or a dodge heading; the idle glance below uses the smaller 14.
     */
    private static final float AIM_HEAD_MAX_ROT_PER_TICK = 32.0f;

    private static final float IDLE_LOOK_MAX_ROT_PER_TICK = 14.0f;

    /**
     * Bow and crossbow band: closer than 7 the bot backs away, farther than 20 it chases, and in
     * between it stands still. RANGED_MIN is also used to clamp the distance given to weapon
     * selection so free-for-all and crystal fights choose melee.
     */
    private static final double RANGED_MIN = 7.0;
    private static final double RANGED_MAX = 20.0;
    private final class_3222 bot;
    private final MinecraftServer server;
    private final WTapController wTap;
    private final PathFollower pathFollower;
    private final ArmorManager armorManager;
    private final OffhandManager offhandManager;
    private final ShieldController shieldController;
    private final WeaponSelector weaponSelector;

    private final RangedController        rangedController;
    private final HealingController healingController;
    private final LoadoutManager loadoutManager;
    private final StrafeController strafeController;
    private final PotionController potionController;
    private final BunnyHopController bunnyHopController;
    private final CobwebEscapeController cobwebEscapeController;
    private final ChorusEscapeController chorusEscapeController;
    private final BubbleWebController bubbleWebController;
    private final RocketlessElytraController rocketlessElytraController;
    private final FireEscapeController fireEscapeController;
    private final CobwebTrapController cobwebTrapController;
    private final WaterBucketClutchController waterBucketClutchController;
    private final WebDrainController webDrainController;

    private final ElytraMaceController elytraMaceController;

    private final ElytraSpearController elytraSpearController;
    /**
     * Reports whether this tick decided the bot wants to mend armor; tick() recomputes it from
     * mendingController before any special technique runs.
     */
    public boolean isMendIntent() { return mendIntent; }

    /**
     * Gate for special techniques: one already executing may keep running, but none may start
     * while mendIntent is set. E.g. mendIntent true and an idle mace controller gives false, so
     * tick() skips maceController.tick.
     */
    private boolean maySpecial(boolean alreadyExecuting) {
        return alreadyExecuting || !mendIntent;
    }

    private final WindBurstElytraController windBurstElytraController;

    private final TridentMaceController tridentMaceController;
    private final MaceController maceController;
    private final SpearMaceController spearMaceController;

    private final PearlCatchController pearlCatchController;

    private final MendingController mendingController;
    /**
     * Countdown of ticks the bot runs straight away from a close target to win room for mending;
     * armed to 30 and zeroed early when fleeing would drop it off a ledge.
     */
    private int mendDisengageTicks = 0;
    private static final int MEND_DISENGAGE_TICKS = 30;

    private boolean mendIntent = false;
    /**
     * Minimum health (six hearts) for setting mendIntent and for starting a disengage run.
     */
    private static final float MEND_INTENT_MIN_HP = 12.0f;

    private final ScaffoldController scaffoldController;
    private final BoatTravelController boatTravelController;
    private final TunnelController tunnelController;

    private final OrbitalStrikeController orbitalStrikeController;

    private final CartController cartController;

    private final SwapTechniques swapTechniques;

    /**
     * Consecutive ticks the target has been seen blocking; the backstab needs 8 and shield drain
     * needs 15. Both counters reset when the target stops blocking.
     */
    private int blockingTicks = 0;

    /**
     * Returns the first hotbar slot 0-8 whose stack carries the given item tag, or -1. Only the
     * hotbar is searched because callers select or swap from it directly.
     */
    private int findHotbarTag(class_6862<class_1792> tag) {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 9; i++) {
            if (inv.method_5438(i).method_31573(tag)) return i;
        }
        return -1;
    }
    /**
     * Ticks spent trying to get behind a blocking target; attempts stop after 40, and the counter
     * resets after a backstab swing or when the target stops blocking.
     */
    private int backstabTicks = 0;
    /**
     * Remaining ticks of a main-hand shield raise started against a sprinting target during hotbar
     * shield tracking; when it reaches 0 the item use is released.
     */
    private int shieldHoldTicks = 0;

    private final CrossbowChargeController crossbowChargeController;
    private final CrystalPvpController crystalPvpController;
    private final AnchorPvpController anchorPvpController;
    private final EnderPearlController enderPearlController;
    private final ElytraFollowController elytraFollowController;
    private final RestockController restockController;
    private final ShulkerRaidController shulkerRaidController;
    private final WanderController wanderController;
    private class_1309 target;
    /**
     * Watchdog counters: ticks a consumable is held without being used, and ticks it is held at
     * all. tickStanceWatchdog resets both once it forces recovery.
     */
    private int stanceStuckTicks = 0;
    private int consumableHeldTicks = 0;
    private int tickCount;
    /**
     * Last tick's mace-family state; the change from active to inactive tells the water bucket
     * clutch to leave the current fall alone.
     */
    private boolean prevMacePvpActive = false;

    /**
     * Packed block positions of chests this bot finished or broke. Membership is checked both when
     * scanning and when validating the current target, so such a chest is never chosen again by
     * this instance.
     */
    private final Set<Long> ffaLooted = new HashSet<>();
    private class_2338 ffaChestTarget = null;

    /**
     * Ticks until the next chunk scan for a chest while none is targeted; each scan resets it to
     * 10, so a bot with no chest in reach scans at most twice a second.
     */
    private int ffaRescanCooldown = 0;

    /**
     * Ticks to wait before the next item transfer from the open chest; set to FFA_LOOT_INTERVAL
     * (2) after each successful move and cleared on release.
     */
    private int ffaLootCooldown = 0;

    private static final int FFA_LOOT_INTERVAL = 2;

    /**
     * True once this bot has called the container open hook on its chest target, so releaseChest
     * knows a matching close call is owed.
     */
    private boolean ffaChestOpened = false;

    /**
     * Ticks spent swinging at the chest while an axe is carried; at FFA_CHEST_BREAK_TICKS (8) the
     * chest block is broken and released as looted.
     */
    private int ffaBreakTicks = 0;

    private static final int FFA_CHEST_BREAK_TICKS = 8;

    /**
     * Target from the last combat tick. On the first tick without a target in free-for-all, a dead
     * entity here seeds kill-loot pickup at its position.
     */
    private class_1309 lastCombatTarget = null;

    /**
     * Remaining ticks, starting at 200, during which drops within 10 blocks of killLootPos are
     * collected; cleared when no drop is left there.
     */
    private int killLootTicks = 0;

    private class_243 killLootPos = null;

    /**
     * Cooldown for junk dropping: 20 ticks after something was dropped, 100 ticks when nothing
     * qualified.
     */
    private int ffaDropCooldown = 0;

    /**
     * UUIDs of item entities this bot threw away as junk, excluded from every drop search so it
     * does not pick them back up; cleared wholesale once it holds more than 64 entries.
     */
    private final Set<UUID> ownJunkDrops = new HashSet<>();

    private static final int MAX_BOTS_PER_CHEST = 3;
    /**
     * Claims shared by every bot: packed chest position to a map of bot name and the world time
     * the claim expires. A looting bot refreshes its own claim to now + 40 each tick; releaseChest
     * removes it and deletes empty inner maps.
     */
    private static final Map<Long, Map<String, Long>> ffaChestClaims = new ConcurrentHashMap<>();

    /**
     * Counts live claims on a chest by bots other than me; a claim counts only while its expiry
     * lies in the future. E.g. claims {A:110, B:90} at now 100 for me = C give 1, since B's claim
     * has lapsed.
     */
    private static int ffaOtherClaimants(long key, long now, String me) {
        Map<String, Long> m = ffaChestClaims.get(key);
        if (m == null) return 0;
        int n = 0;
        for (Map.Entry<String, Long> e : m.entrySet())
            if (!e.getKey().equals(me) && e.getValue() != null && e.getValue() > now) n++;
        return n;
    }

    /**
     * Whether the offhand should hold a shield this tick. offhandShieldMode adds hysteresis so the
     * shield/totem choice does not flip every tick near the retreat threshold.
     */
    private boolean offhandWantShield = false;
    private boolean offhandShieldMode = true;
    /**
     * Name of the player to take revenge on. It is volatile, can also be set through notifyHurtBy,
     * and is cleared when that player becomes allied, a spectator, unresolvable or, for escort,
     * out of range.
     */
    private volatile String revengeTargetName = null;

    private class_1309 revengeMobTarget = null;

    /**
     * Player attacking while the bot escorts someone; when set, following is suspended and
     * findTarget returns it ahead of every other rule except free-for-all.
     */
    private class_1309 escortThreat = null;

    /**
     * An attacker farther than 32 blocks from the escorted player is dropped as a threat.
     */
    private static final double ESCORT_LEASH = 32.0;

    /**
     * Set when the bot jumped to land a critical hit. tryAttack then waits for the fall and
     * swings, giving up 15 ticks after critJumpTick; while set, tick() forces the sword and turns
     * sprint off.
     */
    private boolean jumpedForCrit = false;
    private int critJumpTick = 0;

    /**
     * Ticks after a crit-style swing during which tick()'s finally block keeps sprint off; also
     * blocks re-sprinting in the no-knockback walk.
     */
    private int critSwingHold = 0;

    /**
     * Set by every swing so the next aimAtTarget faces the target straight on with no strafe
     * offset, then clears itself.
     */
    private boolean pendingAttack = false;
    private boolean swingIsMiss = false;
    /**
     * Movement input used outside combos; aimAtTarget sets them to the cosine and sine of the
     * strafe angle. E.g. a 30 degree strafe gives forward 0.87 and strafe 0.5.
     */
    private float meleeForwardImpulse = 1.0f;
    private float meleeStrafeImpulse = 0.0f;

    /**
     * Mace dive detection: the target is at least 3 blocks above the bot, within 3.5 blocks
     * horizontally (compared squared) and falling faster than 0.3 blocks per tick.
     */
    private static final double MACE_DIVE_HEIGHT_MIN = 3.0;
    private static final double MACE_DIVE_HORIZ_SQR = 3.5 * 3.5;
    private static final double MACE_DIVE_FALL_VEL = -0.3;

    /**
     * Fall shield: each qualifying tick refills 10 ticks of blocking. The hold lasts while the
     * diver stays within 4.5 blocks horizontally and more than 0.5 above the bot, for at most 80
     * consecutive ticks.
     */
    private static final int FALL_SHIELD_TICKS = 10;
    private static final double FALL_SHIELD_HOLD_HORIZ_SQR = 4.5 * 4.5;
    private static final double FALL_SHIELD_LAND_HEIGHT = 0.5;
    private static final int FALL_SHIELD_MAX_HOLD = 80;

    /**
     * A dodge run lasts 10 ticks; a new dive only restarts it when 5 or fewer ticks remain, so
     * repeated detections do not extend it forever.
     */
    private static final int MACE_DODGE_TICKS = 10;
    private static final int MACE_DODGE_REFRESH = 5;
    private int dodgeTicksLeft = 0;

    private int fallShieldTicksLeft = 0;
    private boolean fallDiveActive = false;
    private int fallShieldHoldTicks = 0;
    private float dodgeYaw = 0f;
    private boolean fallShieldUsesOffhand = false;

    /**
     * Hotbar slot of a shield raised in the main hand for a dive, or -1.
     */
    private int mainHandShieldSlot = -1;

    /**
     * Inventory slot the main-hand shield was pulled from, or -1 when it already sat on the
     * hotbar; stopMainHandShield swaps the two slots back.
     */
    private int mainHandShieldSrc = -1;

    /**
     * Per attack-cycle permissions. They are re-armed when the bot's attack charge drops below
     * 0.15, which happens right after a swing.
     */
    private boolean wTapThisCycle = true;
    private boolean critThisCycle = true;
    private boolean comboThisCycle = false;

    /**
     * -1 means no reaction delay is rolled; readyToFire rolls one when the charge first reaches
     * the threshold and counts it down to 0.
     */
    private int reactionCountdown = -1;

    private final AxeController axeController;

    /**
     * Set to 6 when the target eats and the bot has more than 18 health. tick() clears it before
     * that check every tick, so it only lets a quick crit happen during the eating itself.
     */
    private int healPunishWindow = 0;

    /**
     * Refreshed to 20 while the target lacks two or more armor pieces within 36 blocks, then
     * counts down; it keeps sprint on while chasing and allows quick crits.
     */
    private int armorPunishWindow = 0;

    /**
     * Target's latency in milliseconds when it is a server player, else 0. Above 100 counts as
     * high ping (later combo hits, longer blockhits); above 200 stops new combos.
     */
    private int targetPingMs = 0;
    private boolean targetHighPing = false;

    /**
     * 4-tick window opened when a player target's charge falls by 0.4 or more in one tick, i.e. it
     * just swung; the bot may answer at once with a full-charge hit.
     */
    private int answerSwingWindow = 0;

    private float prevTargCharge = 0f;

    /**
     * Ticks a ready swing has been held for hit selection this cycle; the hold ends at 4 plus
     * jrJitter.
     */
    private int hitSelectHold = 0;

    /**
     * Rolled with 45% odds at the start of each attack cycle; only then may shouldHoldSwing delay
     * a ready swing.
     */
    private boolean hitSelectThisCycle = false;

    /**
     * Times the target was seen jumping straight up right after being hit, capped at 5. Two or
     * more turns on hold-swing against jump resets and a 0-3 tick jitter.
     */
    private int oppJumpResets = 0;

    private int jrJitter = 0;

    /**
     * Ticks the bot walks forward through knockback instead of yielding; set to 5 after some crits
     * on a settings roll, and ignored when the incoming hit is hard.
     */
    private int noKbHoldW = 0;

    private int prevTargetHurtTime = 0;
    /**
     * Ticks left, from 3 after the target is hurt, during which its reaction to the hit is
     * classified.
     */
    private int targetHitObserve = 0;

    /**
     * Added to the 0.90 combo firing charge and kept between 0 and 0.15: it rises 0.05 when the
     * target stays grounded after a hit and falls 0.05 when it is launched.
     */
    private float comboCadenceBoost = 0f;

    /**
     * Ticks after a combo swing during which the bot stands still with sprint off, unless the
     * target is fleeing; set to 3 and zeroed when out of range.
     */
    private int releaseAfterHit = 0;

    /**
     * Cooldown of 60 ticks after each shield bait request.
     */
    private int shieldBaitCooldown = 0;

    /**
     * 40-tick window opened in BALANCED style when the bot leads by more than 4 health and the
     * target walks toward it; it keeps sprint on and allows quick crits.
     */
    private int overextendWindow = 0;

    /**
     * Jump reset is tried only when a player target's charge is at least 0.85, it is within 3.5
     * blocks and looking at the bot with a dot product of 0.7 or more, and no more than once per
     * 15 ticks.
     */
    private static final float JR_CHARGE_THRESHOLD  = 0.85f;
    private static final double JR_RANGE             = 3.5;
    private static final double JR_FACING_DOT        = 0.7;
    private static final int    JR_COOLDOWN_TICKS    = 15;

    private int jumpResetCooldown = 0;

    private static final Random RNG = new Random();

    /**
     * Normal swings wait for a full charge of 1.0.
     */
    private static final float COMBO_ATTACK_AT = 1.00f;

    private boolean inCombo = false;

    /**
     * Swings left in the current combo, rolled as 2-4 or 2-5 depending on how the combo began; at
     * 0 inCombo clears.
     */
    private int comboHitsLeft = 0;

    /**
     * Inside a combo the bot walks forward only while farther than 2.7 blocks, otherwise it holds
     * position.
     */
    private static final double COMBO_SPACING = 2.7;

    /**
     * Most ticks a ready swing is held while the target falls toward the ground.
     */
    private static final int GOLDEN_RULE_MAX_WAIT = 6;

    private int swingHold = 0;

    /**
     * Target landing edge detector: a switch from airborne to grounded opens targetLandWindow for
     * CRIT_DEFLECT_WINDOW (3) ticks, which allows a quick crit.
     */
    private boolean prevTargetOnGround = true;

    private int targetLandWindow = 0;

    private static final int CRIT_DEFLECT_WINDOW = 3;

    /**
     * With the two fields below: when the target lowers its shield within reach and a settings
     * roll passes, the bot gets 5 ticks to punish with a full-charge hit.
     */
    private boolean prevTargetBlocking = false;

    private int mirrorPunishWindow = 0;
    private static final int MIRROR_PUNISH_TICKS = 5;

    /**
     * When the bot's offhand shield goes onto item cooldown within reach plus 1 and a roll passes,
     * autoCritWindow gives 8 ticks in which the bot may jump for a crit at full charge.
     */
    private boolean prevShieldDisabled = false;

    private int autoCritWindow = 0;
    private static final int AUTO_CRIT_TICKS = 8;

    /**
     * After a landed jump crit: 12 ticks in which an airborne target within 2.6 blocks invites a
     * second crit jump.
     */
    private int critFollowUpWindow = 0;
    private static final int CRIT_FOLLOWUP_TICKS = 12;
    private static final double CRIT_PUNISH_RANGE = 2.6;

    /**
     * Also after a jump crit: 30 ticks in which a crit jump needs only 0.55 charge against a
     * target within 3.4 blocks, and new combos are not started.
     */
    private int critChainWindow = 0;
    private static final int CRIT_CHAIN_TICKS = 30;
    private static final double CRIT_CHAIN_RANGE = 3.4;
    private static final float CRIT_CHAIN_JUMP_CHARGE = 0.55f;

    /**
     * A falling crit swing waits for at least 0.92 charge; below that the bot keeps falling
     * without swinging.
     */
    private static final float CRIT_MIN_CHARGE = 0.92f;

    private static final double CRIT_ZONE_MAX = 2.0;

    /**
     * Bot's hurt timer from last tick; a rise marks a fresh hit.
     */
    private int prevHurtTime = 0;
    private boolean jumpResetPending = false;

    /**
     * Ticks of sneaking left to dodge an incoming crit dive, started at 3.
     */
    private int crouchDodgeTicks = 0;
    private static final int CROUCH_DODGE_TICKS = 3;

    /**
     * Most consecutive ticks the bot yields to knockback; afterwards it fights normally even while
     * still being pushed.
     */
    private static final int KNOCKBACK_MAX_TICKS = 10;

    private int knockbackTicks = 0;

    /**
     * After a fresh hit the bot yields for this 1 tick even when its velocity does not yet show
     * knockback.
     */
    private static final int GROUND_KB_YIELD_TICKS = 1;
    private int kbYieldWindow = 0;

    /**
     * 8 ticks after a hard hit, on a settings roll, during which the bot backs off instead of
     * standing still while knocked back; a jump is also issued if grounded.
     */
    private static final int COUNTER_STUN_TICKS = 8;
    private int counterStunWindow = 0;
    /**
     * Combo lock: three hits each within 40 ticks of the previous one. Every hit resets the
     * 40-tick decay, and the hit count clears only when the decay runs out. E.g. hits at ticks 0,
     * 30 and 60 reach 3; a gap of 41 ticks starts over.
     */
    private static final int COMBO_LOCK_HITS = 3;
    private static final int COMBO_LOCK_WINDOW = 40;
    private int comboLockHits = 0;
    private int comboLockDecay = 0;
    private final String botName;
    private EffectiveSettings effectiveSettings;
    private BotAiTier aiTier = BotAiTier.FULL;
    /**
     * Writes attackRange into the reach attribute's base value only when it differs by more than
     * 1e-6, so the attribute is not rewritten every tick; returns quietly when the bot lacks that
     * attribute.
     */
    private void applyReachAttribute() {
        class_1324 attr = bot.method_5996(class_5134.field_47759);
        if (attr == null) return;

        if (Math.abs(attr.method_6201() - attackRange) <= 1.0e-6) return;
        attr.method_6192(attackRange);
    }

    /**
     * Every helper is bound to the same bot and server. Both elytra smash controllers get a
     * callback that arms the wind-burst elytra controller when a smash lands, and the restock
     * controller shares the pearl controller.
     */
    public SwordPvpController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.botName = bot.method_5477().getString();
        this.server = server;
        this.wTap = new WTapController();
        this.pathFollower = new PathFollower(bot, server);
        this.armorManager = new ArmorManager(bot, server);
        this.offhandManager = new OffhandManager(bot);
        this.shieldController = new ShieldController(bot);
        this.weaponSelector = new WeaponSelector(bot);
        this.rangedController = new RangedController(bot);
        this.crossbowChargeController = new CrossbowChargeController(bot);
        this.healingController = new HealingController(bot, server);
        this.loadoutManager = new LoadoutManager(bot);
        this.strafeController = new StrafeController();
        this.potionController = new PotionController(bot, server);
        this.bunnyHopController = new BunnyHopController(bot, server);
        this.axeController = new AxeController(bot);
        this.cobwebEscapeController = new CobwebEscapeController(bot);
        this.chorusEscapeController = new ChorusEscapeController(bot, server);
        this.bubbleWebController = new BubbleWebController(bot, server);
        this.fireEscapeController = new FireEscapeController(bot);
        this.cobwebTrapController = new CobwebTrapController(bot, server);
        this.waterBucketClutchController = new WaterBucketClutchController(bot);
        this.webDrainController = new WebDrainController(bot);
        this.elytraMaceController = new ElytraMaceController(bot, server);
        this.elytraSpearController = new ElytraSpearController(bot, server);
        this.windBurstElytraController = new WindBurstElytraController(bot, server);
        this.elytraMaceController.setOnSmashLanded(this.windBurstElytraController::armAfterSmash);
        this.rocketlessElytraController = new RocketlessElytraController(bot, server);
        this.rocketlessElytraController.setOnSmashLanded(this.windBurstElytraController::armAfterSmash);
        this.tridentMaceController = new TridentMaceController(bot, server);
        this.maceController = new MaceController(bot, server);
        this.spearMaceController = new SpearMaceController(bot, server);
        this.pearlCatchController = new PearlCatchController(bot, server);
        this.mendingController = new MendingController(bot, server);
        this.scaffoldController = new ScaffoldController(bot, server);
        this.boatTravelController = new BoatTravelController(bot, server);
        this.tunnelController = new TunnelController(bot, server);
        this.orbitalStrikeController = new OrbitalStrikeController(bot, server);
        this.cartController = new CartController(bot, server);
        this.swapTechniques = new SwapTechniques(bot);
        this.crystalPvpController = new CrystalPvpController(bot, server);
        this.anchorPvpController = new AnchorPvpController(bot, server);
        this.enderPearlController = new EnderPearlController(bot, server);
        this.elytraFollowController = new ElytraFollowController(bot, server);
        this.restockController = new RestockController(bot, server, enderPearlController);
        this.shulkerRaidController = new ShulkerRaidController(bot, server);
        this.wanderController = new WanderController(bot, server);
    }

    /**
     * Each branch that returns skips everything below it, so moving a block changes its priority.
     * Every return inside the try still runs the finally block, which limits movement while
     * consuming and keeps sprint off around crit swings.
     */
    public void tick() {
        tickCount++;

        // Frozen movement only stops input here; the rest of the tick still runs, and only the
        // dodge logic checks the flag again.
        if (BotSettings.movementFrozen) {
            BotCommands.stopMoving(server, botName);
        }

        // A look-at order overrides everything, combat included, and it returns before the try, so
        // the finally block's sprint handling is skipped too.
        if (BotManager.getLookAtTarget(botName) != null) {
            BotCommands.stopMoving(server, botName);
            bot.method_5728(false);
            BotManager.tickLookAt(bot, server);
            return;
        }

        // With a follow order the bot follows unless someone attacked it or the escorted player;
        // then any elytra flight is landed and the tick falls through to fight that threat.
        String followTarget = BotManager.getFollowTarget(botName);
        if (followTarget != null) {

            escortThreat = resolveEscortThreat(followTarget);
            if (escortThreat != null) {

                elytraFollowController.land();
            } else {
                tickFollow(followTarget);
                return;
            }
        } else {
            escortThreat = null;
            elytraFollowController.land();
        }
        // Free-for-all: an ungeared bot loots chests first, a geared bot lets go of its chest
        // claim, and both then try drop pickup, which a geared bot skips with an enemy within 8
        // blocks.
        if (BotManager.isInFfaLootMode(botName)) {
            boolean geared = ffaGeared();
            if (!geared) {
                if (tickFfaLoot()) return;
            } else if (ffaChestTarget != null) {
                releaseChest(false);
            }
            if (tickFfaPickup(geared)) return;
        } else if (ffaChestTarget != null) {
            releaseChest(false);
        }

        try {
            // Settings are rebuilt every tick, so changed values take effect on the next tick.
            effectiveSettings = new EffectiveSettings(botName);
            attackRange = effectiveSettings.attackRange();
            applyReachAttribute();

            // Shield-or-totem hysteresis: shield mode ends at or below retreat health and returns
            // only 4 health above it. E.g. retreat at 5 hearts turns it off at 10 health and back
            // on at 14.
            float offhandHp      = bot.method_6032();
            float offhandLowHp   = (float) (effectiveSettings.retreatHealthHearts() * 2.0);
            if (offhandShieldMode) {

                if (offhandHp <= offhandLowHp) offhandShieldMode = false;
            } else {
                if (offhandHp >= offhandLowHp + 4.0f) offhandShieldMode = true;
            }
            offhandWantShield = offhandShieldMode && isPureSwordKit();

            // Totem handling runs only while no shield is wanted in the offhand.
            if (!offhandWantShield) offhandManager.tickTotem();

            enderPearlController.tickPearlState();
            target = findTarget();
            // With no target dist is MAX_VALUE, so every range comparison below fails.
            double dist = (target != null) ? bot.method_5739(target) : Double.MAX_VALUE;

            // Mace-family techniques; when they end, the water clutch is told to leave the current
            // fall alone.
            boolean macePvpActive = maceController.isExecuting()
                    || elytraMaceController.isExecuting()
                    || tridentMaceController.isExecuting()
                    || elytraSpearController.isExecuting()
                    || spearMaceController.isExecuting()
                    || pearlCatchController.isExecuting();

            // Any running special technique; it blocks crouch dodging, mend disengaging and combat
            // mending, and starting swap attacks.
            boolean specialExecuting = macePvpActive
                    || cartController.isExecuting()
                    || crystalPvpController.isExecuting()
                    || anchorPvpController.isExecuting()
                    || spearMaceController.isExecuting()
                    || elytraMaceController.isExecuting()
                    || windBurstElytraController.isExecuting()
                    || tridentMaceController.isExecuting()
                    || pearlCatchController.isExecuting();

            // Tier decides how much logic runs: only FULL enables crystal mode and special
            // techniques, and SLEEP with no target just idles.
            aiTier = BotAiTierResolver.resolve(bot, target, dist, macePvpActive, specialExecuting);

            boolean cpvpMode = aiTier == BotAiTier.FULL && inCrystalPvpMode(target);

            // A rise in the bot's hurt timer since last tick counts as one new hit, which opens
            // the knockback yield and advances the combo-lock count.
            boolean freshHit = bot.field_6235 > prevHurtTime;
            prevHurtTime = bot.field_6235;
            if (freshHit) {
                kbYieldWindow = GROUND_KB_YIELD_TICKS;
                comboLockHits++;
                comboLockDecay = COMBO_LOCK_WINDOW;
                // Only a hard hit can start a counter stun, and only when no stun is running and a
                // fresh settings roll passes.
                if (counterStunWindow == 0 && isHardIncomingHit()
                        && new EffectiveSettings(botName).rollCounterStun()) {
                    counterStunWindow = COUNTER_STUN_TICKS;
                    if (bot.method_24828()) BotCommands.jumpOnce(server, botName);
                }
            } else if (kbYieldWindow > 0) {
                kbYieldWindow--;
            }
            if (counterStunWindow > 0) counterStunWindow--;
            // The no-knockback walk drains only outside the yield window, so a fresh hit does not
            // eat its ticks.
            if (noKbHoldW > 0 && kbYieldWindow == 0) noKbHoldW--;
            if (comboLockDecay > 0) comboLockDecay--;
            else comboLockHits = 0;

            jumpResetPending = false;

            // Sneaking is cleared during crystal fights and special techniques; otherwise it stays
            // on for as long as the crouch dodge countdown runs.
            if (cpvpMode || specialExecuting) crouchDodgeTicks = 0;
            bot.method_5660(crouchDodgeTicks > 0);
            if (crouchDodgeTicks > 0) crouchDodgeTicks--;

            // Status line every 100 ticks for bots that are not asleep.
            if (aiTier != BotAiTier.SLEEP && tickCount % 100 == 0) {
                class_1309 lastHurtBy = bot.method_6065();
                LOGGER.info("[TellaRix-AI] {} | hp={} | tier={} | revengeTarget={} | autoTarget={} | lastHurtBy={} | playerCount={}",
                        botName,
                        bot.method_6032(),
                        aiTier,
                        revengeTargetName,
                        effectiveSettings.autoTarget(),
                        lastHurtBy != null ? lastHurtBy.method_5477().getString() : "null",
                        bot.method_51469().method_18456().size()
                );
            }

            // When a mace-family technique has just ended, the clutch suppresses the fall that
            // follows it.
            if (prevMacePvpActive && !macePvpActive) {
                waterBucketClutchController.suppressThisFall();
            }
            prevMacePvpActive = macePvpActive;
            // Survival helpers run before combat: clutch, fire escape, chorus and cobweb escape,
            // and web drain; any one that acts ends the tick.
            if (!macePvpActive && !cpvpMode && waterBucketClutchController.tick()) return;

            if (effectiveSettings.fireEscape() && fireEscapeController.tick()) {
                return;
            }

            // Chorus and cobweb escape stand aside while the bubble web controller is active.
            if (!bubbleWebController.isActive() && chorusEscapeController.tick()) return;

            if (!bubbleWebController.isActive() && cobwebEscapeController.tick()) return;

            if (webDrainController.tick(target)) return;

            if (aiTier != BotAiTier.SLEEP) crystalPvpController.tickDetap();

            // Mending is wanted only with at least 12 health and outside crystal fights.
            boolean criticalArmour = mendingController.hasCriticalPiece();
            mendIntent = mendingController.wantsToMend()
                    && bot.method_6032() >= MEND_INTENT_MIN_HP
                    && !cpvpMode
                    && !crystalPvpController.isExecuting();

            if (mendDisengageTicks > 0) mendDisengageTicks--;
            // Starts a 30-tick disengage when mending is wanted, the target is alive within 5
            // blocks, no technique runs, the bot is not mending yet and no run is already going.
            if (mendIntent && target != null && target.method_5805() && dist < 5.0
                    && bot.method_6032() >= MEND_INTENT_MIN_HP && !specialExecuting
                    && !mendingController.isMending() && mendDisengageTicks == 0) {
                mendDisengageTicks = MEND_DISENGAGE_TICKS;
            }
            // The run continues only while health is at least 10 and no crystal or special
            // technique has started; otherwise the bot just keeps the countdown.
            if (mendDisengageTicks > 0 && target != null && target.method_5805() && dist < 5.0
                    && bot.method_6032() >= 10.0f && !cpvpMode
                    && !crystalPvpController.isExecuting() && !specialExecuting) {
                // Yaw pointing away from the target in the yaw convention where 0 faces +Z. E.g.
                // target one block toward +X gives awayX -1, yaw 90, and a look vector of (-1, 0),
                // straight away.
                double awayX = bot.method_23317() - target.method_23317();
                double awayZ = bot.method_23321() - target.method_23321();
                // Skipped when the bot stands within 0.01 blocks horizontally of the target, since
                // no away direction exists.
                if (awayX * awayX + awayZ * awayZ > 1.0E-4) {
                    float awayYaw = (float) Math.toDegrees(Math.atan2(-awayX, awayZ));
                    double lookX = -Math.sin(Math.toRadians(awayYaw));
                    double lookZ =  Math.cos(Math.toRadians(awayYaw));
                    // If running that way would risk a dangerous drop within 3 blocks, the run is
                    // cancelled by zeroing the countdown.
                    if (!LedgeGuard.wouldFallDangerously(bot, lookX, lookZ, 3)) {
                        bot.method_36456(awayYaw);
                        bot.field_6241 = awayYaw;
                        bot.method_36457(0f);
                        BotCommands.setSprinting(server, botName, true);
                        BotCommands.moveForward(server, botName);
                        return;
                    }
                }
                mendDisengageTicks = 0;
            }

            // With a critical armor piece the bot accepts a smaller gap and less health to mend in
            // combat (4 blocks, 10 health instead of 5 and 12) and aborts later (3 blocks, 6
            // health instead of 3.5 and 8).
            double mendGap = criticalArmour ? 4.0 : 5.0;
            float  mendHp  = criticalArmour ? 10.0f : MEND_INTENT_MIN_HP;
            double abortGap = criticalArmour ? 3.0 : 3.5;
            float  abortHp  = criticalArmour ? 6.0f : 8.0f;
            boolean combatMendLull = target != null && target.method_5805()
                    && dist >= mendGap && bot.method_6032() >= mendHp && !specialExecuting;

            // Mending may run with no live target or during a lull; otherwise an ongoing mend is
            // aborted once the target closes in or health drops below the abort line.
            if ((target == null || !target.method_5805()) || combatMendLull) {
                if (mendingController.tick(target)) {
                    return;
                }
            } else if (mendingController.isMending()
                    && (dist < abortGap || bot.method_6032() < abortHp)) {
                mendingController.abortMending();
            }

            tickStanceWatchdog();

            // Inventory housekeeping is skipped while healing, during special techniques or mid
            // crit jump, keeping its item moves out of those actions. Armor and wind charges run
            // every 20 ticks, planks on the 10th tick of each 20.
            boolean inSpecialTechnique = healingController.isHealing()
                    || cartController.isExecuting()
                    || crystalPvpController.isExecuting()
                    || anchorPvpController.isExecuting()
                    || spearMaceController.isExecuting()
                    || elytraMaceController.isExecuting()
                    || windBurstElytraController.isExecuting()
                    || tridentMaceController.isExecuting()
                    || pearlCatchController.isExecuting()
                    || jumpedForCrit;
            if (!inSpecialTechnique) {
                if (tickCount % 20 == 0) armorManager.equipFromInventory();

                if (tickCount % 20 == 0) craftWindChargesFromBreezeRods();

                if (tickCount % 20 == 10) craftPlanksFromLogs();
                offhandManager.tick(offhandWantShield);
                loadoutManager.tick();
            }
            boolean isHealingNow = healingController.isHealing();
            double potDist = (target != null) ? bot.method_5739(target) : Double.MAX_VALUE;
            // A potion drink ends the tick unless the healer is also busy; ranged and shield state
            // are reset so neither resumes half-way.
            boolean potDrinking = potionController.tick(target, potDist, !isHealingNow);
            if (potDrinking && !isHealingNow) {

                rangedController.reset();
                shieldController.reset();
                return;
            }

            boolean shieldDiveEnabled = effectiveSettings.shieldOnMaceDive();
            boolean movementFrozen    = BotSettings.movementFrozen;

            // A diving target marks the dive active and resets the shield hold count; a new
            // sideways dodge starts unless more than 5 dodge ticks remain.
            if (target != null && isIncomingFallAttack(target)) {
                fallDiveActive   = true;
                fallShieldHoldTicks = 0;
                if (!movementFrozen && dodgeTicksLeft <= MACE_DODGE_REFRESH) {
                    startMaceDodge(target);
                }
            }

            // While the dive stays dangerous and the 80-tick cap is not reached, the shield timer
            // is refilled to 10; otherwise the dive state clears and the timer runs out on its
            // own.
            if (fallDiveActive) {
                if (shieldDiveEnabled
                        && shouldHoldFallShield(target)
                        && ++fallShieldHoldTicks <= FALL_SHIELD_MAX_HOLD) {
                    fallShieldTicksLeft = FALL_SHIELD_TICKS;
                } else {

                    fallDiveActive      = false;
                    fallShieldHoldTicks = 0;
                }
            }

            // With the setting off the timer is dropped and any shield lowered at once.
            if (!shieldDiveEnabled) {
                fallShieldTicksLeft = 0;
                stopFallAttackShield();
            } else if (fallShieldTicksLeft > 0) {
                if (target != null) lookAtTarget();
                tickFallAttackShield();
                fallShieldTicksLeft--;
            }

            // Once the timer is spent the shield is lowered and a borrowed hotbar shield is
            // swapped back.
            if (!shieldDiveEnabled || fallShieldTicksLeft <= 0) {
                stopFallAttackShield();
            }

            // A dodge run takes the whole tick, including the shield work above.
            if (dodgeTicksLeft > 0 && !movementFrozen) {
                tickMaceDodgeMovement();
                dodgeTicksLeft--;
                return;
            }

            boolean inCombat     = target != null;
            boolean crystalling  = crystalPvpController.isExecuting() || cpvpMode;
            boolean safeStyle = effectiveSettings.playStyle() == BotSettings.PlayStyle.SAFE;
            // A bad spot is a combo lock or health at the retreat threshold.
            boolean bubbleBadSpot = comboLockHits >= COMBO_LOCK_HITS
                    || bot.method_6032() <= (float) (effectiveSettings.retreatHealthHearts() * 2.0);
            // Bubble web keeps running once active, or starts in SAFE style from a bad spot
            // outside crystal fights; either way it ends the tick only when its own tick reports
            // acting.
            if ((bubbleWebController.isActive()
                    || (target != null && !cpvpMode && !crystalling && safeStyle
                        && bubbleBadSpot && bubbleWebController.canStart()))
                    && bubbleWebController.tick(target, healingController, enderPearlController)) {
                return;
            }

            boolean comboLocked = comboLockHits >= COMBO_LOCK_HITS;
            boolean elytraExecuting = elytraMaceController.isExecuting()
                    || windBurstElytraController.isExecuting()
                    || rocketlessElytraController.isExecuting()
                    || elytraSpearController.isExecuting();
            // Elytra offense counts when an elytra controller is running, or the bot is
            // combo-locked and has the gear for an elytra mace combo.
            boolean elytraOffense = target != null && aiTier == BotAiTier.FULL && !cpvpMode
                    && effectiveSettings.useElytraMace()
                    && (elytraExecuting || (comboLocked && elytraMaceController.hasGearForCombo()));
            // With a totem in the offhand the bot keeps attacking instead of healing; a merely
            // planned combo gives way when the target is eating.
            boolean holdHealForOffense = elytraOffense
                    && offhandManager.hasTotemInOffhand()
                    && (elytraExecuting || !targetIsEating());
            float retreatHp = (float) (effectiveSettings.retreatHealthHearts() * 2.0);
            // Shield state resets at retreat health or when the food level read through
            // method_7344 is 10 or less.
            if (bot.method_6032() <= retreatHp || bot.method_7344().method_7586() <= 10) {
                shieldController.reset();
            }
            // At retreat health the bot pearls away, unless the target is eating or a totem
            // sacrifice is on, and asks the healer to heal in step.
            if (target != null && !crystalling && !holdHealForOffense && bot.method_6032() <= retreatHp && !targetIsEating()
                    && !totemSacrificeActive(target)
                    && effectiveSettings.useEnderPearl()
                    && enderPearlController.tryThrow(target)) {
                healingController.requestSyncHeal();
                return;
            }

            // Against an eating target a healthy bot (over 18) opens a quick-crit window,
            // otherwise it heals in step.
            boolean targetHealingNow = target != null && targetIsEating();
            healPunishWindow = 0;
            if (targetHealingNow && !crystalling && !holdHealForOffense) {
                if (bot.method_6032() > 18f) {
                    healPunishWindow = 6;
                } else {
                    healingController.requestSyncHeal();
                }
            }

            // Emergency web when the bot is low, the target is not eating and has 16 or more
            // health, and no heal is running.
            if (target != null && !crystalling && !holdHealForOffense && bot.method_6032() <= retreatHp && !targetHealingNow
                    && target.method_6032() >= 16f && !healingController.isHealing()) {
                cobwebTrapController.tryEmergencyWeb(target);
            }

            // Healing is cancelled in favor of elytra offense or a totem sacrifice; otherwise the
            // healer decides, told whether combat is on and whether crystals are in play.
            boolean healing;
            if (holdHealForOffense) {
                healingController.abortHealing();
                healing = false;
            } else if (totemSacrificeActive(target)) {
                healingController.abortHealing();
                healing = false;
            } else {
                healing = healingController.tick(inCombat && !crystalling, target, crystalling);
            }

            // A retreating heal hops away and ends the tick; ranged and shield state are reset.
            if (healing && healingController.isRetreating() && !crystalling) {

                bunnyHopController.tick(true);
                rangedController.reset();
                shieldController.reset();
                return;
            }

            // Restock and then shulker raiding may take the tick during combat; shulker raiding
            // waits while a restock is still executing.
            if (target != null && !healing && !crystalling) {

                if (restockController.tick(target)) return;

                if (!restockController.isExecuting()) {
                    if (shulkerRaidController.tick(target)) return;
                }

            }

            // Asleep with no target: every technique is reset so none resumes stale, then restock,
            // armor fetching or idling runs.
            if (aiTier == BotAiTier.SLEEP && target == null) {

                inCombo = false;
                comboHitsLeft = 0;
                critChainWindow = 0;
                axeController.reset();
                elytraMaceController.reset();
                windBurstElytraController.reset();
                rocketlessElytraController.reset();
                elytraSpearController.reset();
                tridentMaceController.reset();
                maceController.reset();
                spearMaceController.reset();
                pearlCatchController.reset();
                cartController.reset();
                swapTechniques.reset();
                crystalPvpController.reset();
                anchorPvpController.reset();
                shieldController.reset();
                rangedController.reset();
                cobwebTrapController.reset();
                chorusEscapeController.reset();
                bubbleWebController.reset();
                scaffoldController.reset();
                boatTravelController.reset();
                tunnelController.reset();
                orbitalStrikeController.reset();
                pathFollower.reset();
                if (restockController.tick(null)) return;
                boolean fetchingArmor = armorManager.tickNavigation();
                if (!fetchingArmor) {
                    idle();
                }
                return;
            }

            // Awake with no target: same resets, then kill-loot pickup in free-for-all, crossbow
            // charging when carting is on, and armor fetching or idling.
            if (target == null) {

                inCombo = false;
                comboHitsLeft = 0;
                critChainWindow = 0;
                axeController.reset();
                elytraMaceController.reset();
                windBurstElytraController.reset();
                rocketlessElytraController.reset();
                elytraSpearController.reset();
                tridentMaceController.reset();
                maceController.reset();
                spearMaceController.reset();
                pearlCatchController.reset();
                cartController.reset();
                swapTechniques.reset();
                crystalPvpController.reset();
                anchorPvpController.reset();
                shieldController.reset();
                rangedController.reset();
                cobwebTrapController.reset();
                chorusEscapeController.reset();
                bubbleWebController.reset();
                scaffoldController.reset();
                boatTravelController.reset();
                tunnelController.reset();
                orbitalStrikeController.reset();
                pathFollower.reset();
                if (restockController.tick(null)) return;
                // The first tick without a target checks whether the last target died; if so its
                // position opens 200 ticks of drop pickup.
                if (BotManager.isInFfaLootMode(botName)) {
                    if (lastCombatTarget != null) {
                        if (!lastCombatTarget.method_5805()) {
                            killLootPos = lastCombatTarget.method_73189();
                            killLootTicks = 200;
                        }
                        lastCombatTarget = null;
                    }
                    if (killLootTicks > 0) {
                        killLootTicks--;
                        if (tickKillLootPickup()) return;
                    }
                } else {
                    lastCombatTarget = null;
                    killLootTicks = 0;
                    killLootPos = null;
                }

                if (effectiveSettings.useCarting() && crossbowChargeController.tick()) return;
                boolean fetchingArmor = armorManager.tickNavigation();
                if (!fetchingArmor) {
                    idle();
                }
                return;
            }

            // Combat from here on: armor fetching stops and the adaptive style is updated.
            armorManager.resetNavigation();
            lastCombatTarget = target;
            updateAdaptiveStyle(target);

            if (!healing && effectiveSettings.useScaffolding()
                    && scaffoldController.tick(target)) return;
            if (!healing && boatTravelController.tick(target, dist)) return;
            if (!healing && tunnelController.tick(target, dist)) return;

            if (!healing && effectiveSettings.useOrbitalStrike()
                    && orbitalStrikeController.tick(target, dist)) return;

            // Swap attacks run only in FULL tier with nothing else going on; their launch flag
            // arms the wind-burst elytra follow-up.
            if (aiTier == BotAiTier.FULL && !healing && !specialExecuting && !cpvpMode
                    && swapTechniques.maybeSwapAttack(target, dist, effectiveSettings)) {
                if (swapTechniques.consumeLaunchFlag()) {
                    windBurstElytraController.armAfterSmash();
                }
                return;
            }

            // In SAFE style carting needs at least 14 health; other styles allow it at any health.
            boolean cartHealthOk = effectiveSettings.playStyle()
                    != BotSettings.PlayStyle.SAFE
                    || bot.method_6032() >= 14f;
            if (aiTier == BotAiTier.FULL && !healing && cartHealthOk && maySpecial(cartController.isExecuting())
                    && cartController.tick(target, dist)) return;

            // A running crystal or anchor fight keeps priority. Otherwise
            // preferAnchorOverCrystal's roll picks which is tried first, and lastAnchorActiveTick
            // records anchor use for the 140-tick gap rule.
            if (aiTier == BotAiTier.FULL && !healing) {
                if (crystalPvpController.isExecuting()) {

                    if (crystalPvpController.tick(target, dist)) {

                        if (anchorPvpController.isExecuting()) lastAnchorActiveTick = tickCount;
                        return;
                    }
                } else if (anchorPvpController.isExecuting()) {
                    lastAnchorActiveTick = tickCount;
                    if (anchorPvpController.tick(target, dist)) return;
                } else {
                    if (preferAnchorOverCrystal(target)) {

                        if (anchorPvpController.tick(target, dist)) {
                            lastAnchorActiveTick = tickCount;
                            return;
                        }
                        if (crystalPvpController.tick(target, dist)) return;
                    } else {

                        if (crystalPvpController.tick(target, dist)) return;
                        if (anchorPvpController.tick(target, dist)) {
                            lastAnchorActiveTick = tickCount;
                            return;
                        }
                    }
                }
            }

            // Crystal mode against a target that is not blocking: seek lower ground near the
            // target, else chase or pearl, else stand still and melee only at 0.9 charge; movement
            // stops at the end.
            if (cpvpMode && !target.method_6039()) {

                // Lower ground is searched only when the target stands more than 0.5 blocks above
                // the bot; within 1.5 blocks of that spot the bot stops chasing it.
                class_243 lowGround = target.method_23318() > bot.method_23318() + 0.5 ? findLowGroundNearTarget(target) : null;
                if (lowGround != null && bot.method_73189().method_1022(lowGround) > 1.5) {

                    pathFollower.chase(lowGround, target.method_73189());
                    lookAtTarget();
                    bot.method_5728(true);
                    return;
                }

                if (lowGround == null && dist > attackRange) {

                    if (effectiveSettings.techniques().pearlGrapple
                            && effectiveSettings.pearlChasing() && dist > FAR_PEARL_RANGE
                            && dist < FAR_PEARL_MAX
                            && bot.method_6057(target)
                            && !cobwebTrapController.placedWebRecently()
                            && enderPearlController.tryThrowToward(target)) {
                        lookAtTarget();
                        return;
                    }
                    pathFollower.chase(target, target.method_73189());
                    lookAtTarget();
                    bot.method_5728(true);
                    return;
                }

                pathFollower.reset();
                aimAtTarget();
                if (dist <= attackRange && bot.method_6057(target)
                        && bot.method_7261(0.0f) >= 0.9f) {
                    // Distance is clamped to at most 7 so the selector never switches to a ranged
                    // weapon here.
                    weaponSelector.selectWeapon(target, Math.min(dist, RANGED_MIN), target.method_6039());
                    EquipmentSync.syncNow(bot);
                    bot.method_5728(true);
                    bot.method_7324(target);
                    bot.method_6104(class_1268.field_5808);
                }
                BotCommands.stopMoving(server, botName);
                bot.method_5728(false);
                return;
            }

            if (aiTier == BotAiTier.FULL && !healing && effectiveSettings.useCarting() && crossbowChargeController.tick()) {
                return;
            }
            // Must run every tick so the axe controller can track shield sightings.
            boolean seesShield = axeController.tickSeesShield(target);

            // Hotbar shield tracking: every 20 ticks, when the hotbar holds an item of the
            // backstab tag but no shield, the first shield in the main inventory is moved to the
            // hotbar.
            if (effectiveSettings.techniques().hotbarShieldTracking && !healing && target != null) {

                if (tickCount % 20 == 0 && findHotbarTag(class_3489.field_42611) >= 0) {
                    class_1661 inv = bot.method_31548();

                    boolean inHotbar = false;
                    for (int i = 0; i < 9; i++) {
                        if (inv.method_5438(i).method_31574(class_1802.field_8255)) { inHotbar = true; break; }
                    }
                    if (!inHotbar) {
                        for (int i = 9; i < 36; i++) {
                            if (inv.method_5438(i).method_31574(class_1802.field_8255)) {
                                InventoryUtils.moveToHotbarSafe(inv, i);
                                break;
                            }
                        }
                    }
                }
                int shieldSlot = -1;
                class_1661 inv = bot.method_31548();
                for (int i = 0; i < 9; i++) {
                    if (inv.method_5438(i).method_31574(class_1802.field_8255)) { shieldSlot = i; break; }
                }
                // A target sprinting within 4 blocks makes the bot select the hotbar shield and
                // raise it in the main hand for 10 ticks, facing the target.
                boolean charging = dist <= 4.0 && target.method_5624();
                if (shieldSlot >= 0 && charging && !bot.method_6115() && shieldHoldTicks <= 0) {
                    inv.field_7545 = shieldSlot;
                    bot.method_6019(class_1268.field_5808);
                    shieldHoldTicks = 10;
                    lookAtTarget();
                    return;
                }

                // When the hold runs out the raised item is released; while it lasts and the
                // target still charges, the tick ends facing it.
                if (shieldHoldTicks > 0) {
                    shieldHoldTicks--;
                    if (shieldHoldTicks == 0 && bot.method_6115()) bot.method_6021();
                    else if (charging) { lookAtTarget(); return; }
                }
            }

            // Answers to a blocking target: backstab, then shield drain with an axe.
            if (target != null && target.method_6039()) {
                blockingTicks++;
                TechniqueConfig asCfg = effectiveSettings.techniques();

                if (asCfg.groundBackstab && bot.method_24828() && dist <= 4.5 && blockingTicks >= 8
                        && backstabTicks < 40) {
                    backstabTicks++;
                    // Dot product of the target's look with the direction to the bot, horizontal
                    // parts only; below -0.17 the bot is more than about 100 degrees off the
                    // target's facing, i.e. behind it.
                    class_243 look  = target.method_5720().method_1029();
                    class_243 toBot = bot.method_73189().method_1020(target.method_73189()).method_1029();
                    double dot = look.field_1352 * toBot.field_1352 + look.field_1350 * toBot.field_1350;

                    if (dot < -0.17) {
                        int sw = findHotbarTag(class_3489.field_42611);
                        // The backstab swing needs a hotbar item of the backstab tag and more than
                        // 0.9 charge; otherwise the bot waits there.
                        if (sw >= 0 && bot.method_7261(0.0f) > 0.9f) {
                            SwapEngine.syncedAttack(bot, sw, target);
                            backstabTicks = 0;
                            return;
                        }

                    } else {

                        // Cross product of the look with world up gives the target's side; its
                        // sign against the direction to the bot picks a strafe left or right that
                        // circles behind.
                        class_243 cross    = look.method_1036(new class_243(0, 1, 0));
                        boolean left  = (cross.field_1352 * toBot.field_1352 + cross.field_1350 * toBot.field_1350) > 0;
                        BotCommands.setMovement(server, botName, 0.6f, left ? 1.0f : -1.0f);
                        lookAtTarget();
                        return;
                    }
                }

                // Shield drain: after 15 blocking ticks within 3 blocks, when the target's
                // field_6008 counter is at most 10, the first hotbar axe is swung.
                if (asCfg.shieldDrain && bot.method_24828() && dist <= 3.0 && blockingTicks >= 15
                        && target.field_6008 <= 10) {
                    int axe = findHotbarTag(class_3489.field_42612);
                    if (axe >= 0) {
                        SwapEngine.syncedAttack(bot, axe, target);
                        return;
                    }
                }
            } else {
                blockingTicks = 0;
                backstabTicks = 0;
            }
            // The sword is forced while healing, in most special techniques, while placing webs or
            // mid crit jump, so the selector cannot swap items under them.
            WeaponSelector.WeaponType weapon = (healing || cartController.isExecuting() || crystalPvpController.isExecuting() || anchorPvpController.isExecuting() || spearMaceController.isExecuting() || tridentMaceController.isExecuting() || cobwebTrapController.isPlacing() || jumpedForCrit)
                    ? WeaponSelector.WeaponType.SWORD
                    : weaponSelector.selectWeapon(target, dist, seesShield);
            // In free-for-all a bow or crossbow pick is redone with the distance clamped to 7,
            // which yields a melee weapon.
            if ((weapon == WeaponSelector.WeaponType.BOW || weapon == WeaponSelector.WeaponType.CROSSBOW)
                    && BotManager.isInFfaLootMode(botName)) {
                weapon = weaponSelector.selectWeapon(target, Math.min(dist, RANGED_MIN), seesShield);
            }
            // Cart chase takes over movement, resets ranged state and ends the tick.
            if (!healing && cartController.wantsToChaseForCart(target, dist)) {

                rangedController.reset();
                pathFollower.chase(target, target.method_73189());
                lookAtTarget();
                bot.method_5728(true);
                bunnyHopController.tick(true);
                return;
            }

            // Marks that the opener was offered this tick, so the later spear-mace attempt does
            // not tick the controller twice.
            boolean spearMaceOffered = false;
            if (aiTier == BotAiTier.FULL && !healing && !cpvpMode
                    && dist > SPEARMACE_OPENER_MIN && dist <= SPEARMACE_OPENER_MAX && maySpecial(spearMaceController.isExecuting())) {
                spearMaceOffered = true;
                if (spearMaceController.tick(target, dist)) {

                    return;
                }
            }
            // Ranged fight: shield reset, bow or crossbow logic, then band positioning.
            if (!healing && !cpvpMode
                    && (weapon == WeaponSelector.WeaponType.BOW || weapon == WeaponSelector.WeaponType.CROSSBOW)) {
                shieldController.reset();
                rangedController.tick(target, weapon);
                manageRangedPosition(dist);
                return;
            }
            rangedController.reset();

            // Web trap may consume the tick; it gets the crit permission and whether the pearl
            // controller suppresses webs.
            if (cobwebTrapController.tick(target, critThisCycle,
                    enderPearlController.suppressesWebs())) return;
            // Knockback is yielded to for up to 10 ticks, either in the yield window after a fresh
            // hit or while velocity points away from the target, but not during a trident mace run
            // or elytra offense.
            boolean knockedBack = knockbackTicks < KNOCKBACK_MAX_TICKS && (kbYieldWindow > 0 || isKnockedBack())
                    && !tridentMaceController.isExecuting()
                    && !elytraOffense;

            if (knockedBack) {
                // The no-knockback walk keeps pressing forward through a soft hit, resetting only
                // the combo.
                if (noKbHoldW > 0 && !isHardIncomingHit()) {
                    noKbHoldW--;
                    knockbackTicks++;
                    inCombo = false;
                    aimAtTarget();
                    BotCommands.setMovement(server, botName, 1.0f, 0.0f);
                    if (critSwingHold == 0) bot.method_5728(true);
                    return;
                }
                // Otherwise the bot drops combo, swing holds and crit follow-ups, resets mace
                // techniques and stands facing the target.
                knockbackTicks++;
                inCombo = false;
                swingHold = 0;
                targetLandWindow = 0;
                critFollowUpWindow = 0;
                maceController.reset();
                tridentMaceController.reset();
                pathFollower.reset();
                aimAtTarget();
                // During a counter stun it backs off sprinting instead of standing.
                if (counterStunWindow > 0) {
                    BotCommands.moveBackward(server, botName);
                    bot.method_5728(true);
                    return;
                }
                BotCommands.stopMoving(server, botName);
                bot.method_5728(false);
                return;
            }
            knockbackTicks = 0;

            // Jump resets are off in crystal mode.
            if (!cpvpMode) tryJumpReset();

            // Sneak 3 ticks against a player diving for a crit when the bot is grounded with its
            // own charge not full, outside a combo and within reach plus 0.5.
            if (weapon == WeaponSelector.WeaponType.SWORD && !inCombo && bot.method_24828()
                    && crouchDodgeTicks == 0
                    && bot.method_7261(0.0f) < 1.0f
                    && dist <= attackRange + 0.5
                    && incomingCritDive()) {
                crouchDodgeTicks = CROUCH_DODGE_TICKS;
            }
            // With fireworks for an elytra mace combo, the rocketless and pearl-catch variants are
            // not tried.
            boolean fireworksForElytraMace = elytraMaceController.hasFireworksForCombo();

            // Special chain in priority order, each needing FULL tier, no healing, no crystal mode
            // and maySpecial; the first one that acts ends the tick.
            if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && effectiveSettings.useElytraMace() && maySpecial(elytraMaceController.isExecuting())
                    && elytraMaceController.tick(target, dist)) {
                return;
            }

            if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && effectiveSettings.useElytraMace()
                    && windBurstElytraController.tick(target, dist)) {
                return;
            }

            if (aiTier == BotAiTier.FULL && !healing && !cpvpMode &&
                    effectiveSettings.useElytraMace() && !fireworksForElytraMace
                    && maySpecial(rocketlessElytraController.isExecuting())
                    && rocketlessElytraController.tick(target, dist)) {
                return;
            }

            if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && effectiveSettings.useElytraSpear()
                    && maySpecial(elytraSpearController.isExecuting()) && elytraSpearController.tick(target, dist)) {
                return;
            }
            if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && TridentMaceController.canAttempt(bot)
                    && maySpecial(tridentMaceController.isExecuting()) && tridentMaceController.tick(target, dist)) {
                return;
            }
            // The spear mace runs here only when the opener was not already offered this tick.
            if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && !spearMaceOffered
                    && maySpecial(spearMaceController.isExecuting()) && spearMaceController.tick(target, dist)) {
                return;
            }

            if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && !fireworksForElytraMace
                    && maySpecial(pearlCatchController.isExecuting()) && pearlCatchController.tick(target, dist)) {
                return;
            }
            if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && maySpecial(maceController.isExecuting())
                    && maceController.tick(target, dist)) {
                return;
            }

            boolean blocking = false;
            // Shields are used only in melee fights with a sword or axe.
            boolean swordFight = weapon == WeaponSelector.WeaponType.SWORD
                    || weapon == WeaponSelector.WeaponType.AXE;
            if (!healing && swordFight) {
                boolean usingMainHandItem = bot.method_6115()
                        && bot.method_6058() == class_1268.field_5808;
                // A shield counts as available only when the main hand is not in use.
                boolean shieldAvail = offhandManager.hasShieldInOffhand() && !usingMainHandItem;
                BotSettings.PlayStyle style = effectiveSettings.playStyle();
                // Sacrifice mode: SAFE or DEFENSIVE style with a shield ready against a target
                // holding an axe within 4.5 blocks.
                boolean sacrificeNow = (style == BotSettings.PlayStyle.SAFE
                        || style == BotSettings.PlayStyle.DEFENSIVE)
                        && shieldAvail && dist <= 4.5 && !cpvpMode
                        && WeaponSelector.getType(target.method_6047())
                                == WeaponSelector.WeaponType.AXE;
                shieldController.setSacrifice(sacrificeNow);
                if (shieldBaitCooldown > 0) {
                    shieldBaitCooldown--;
                } else if (shieldAvail && dist <= 3.5 && !cpvpMode) {
                    // Bait: own charge 0.3-0.6 against a player whose charge is 0.6 or more within
                    // 3.5 blocks, on a settings roll, requests a 4-7 tick bait and starts the
                    // 60-tick cooldown.
                    float myCharge = bot.method_7261(0.0f);
                    float theirCharge = target instanceof class_1657 pl
                            ? pl.method_7261(0.0f) : 1.0f;
                    if (myCharge >= 0.3f && myCharge <= 0.6f && theirCharge >= 0.6f
                            && effectiveSettings.roll()) {
                        shieldController.requestBait(4 + RNG.nextInt(4));
                        shieldBaitCooldown = 60;
                    }
                }
                shieldController.tick(target, shieldAvail);
                blocking = shieldController.isBlocking();
            } else {
                shieldController.reset();
            }

            boolean targetEating = targetIsEating();

            // Per-tick updates of the target-driven windows; each opens on an edge and then counts
            // down.
            if (target != null) {
                boolean landedNow = !prevTargetOnGround && target.method_24828();
                prevTargetOnGround = target.method_24828();
                if (landedNow) targetLandWindow = CRIT_DEFLECT_WINDOW;
                else if (targetLandWindow > 0) targetLandWindow--;
                if (critFollowUpWindow > 0) critFollowUpWindow--;
                if (critChainWindow > 0) critChainWindow--;
                axeController.tickWindows();

                boolean targetBlockingNow = target.method_6039();
                if (prevTargetBlocking && !targetBlockingNow
                        && bot.method_5739(target) <= attackRange + 0.5
                        && new EffectiveSettings(botName).roll()) {
                    mirrorPunishWindow = MIRROR_PUNISH_TICKS;
                }
                prevTargetBlocking = targetBlockingNow;
                if (mirrorPunishWindow > 0) mirrorPunishWindow--;

                class_1799 offh = bot.method_6079();
                boolean shieldDisabledNow = offh.method_31574(class_1802.field_8255)
                        && bot.method_7357().method_7904(offh);
                // The window opens only on the tick the shield cooldown starts.
                if (shieldDisabledNow && !prevShieldDisabled
                        && bot.method_5739(target) <= attackRange + 1.0
                        && new EffectiveSettings(botName).roll()) {
                    autoCritWindow = AUTO_CRIT_TICKS;
                }
                prevShieldDisabled = shieldDisabledNow;
                if (autoCritWindow > 0) autoCritWindow--;

                if (targetArmorMissing(target) && bot.method_5739(target) <= 36.0) {
                    armorPunishWindow = 20;
                } else if (armorPunishWindow > 0) {
                    armorPunishWindow--;
                }

                // Ping is read only from server players; other targets count as 0.
                targetPingMs   = target instanceof class_3222 sp ? sp.field_13987.method_52405() : 0;
                targetHighPing = targetPingMs > 100;

                if (target instanceof class_1657 tp) {
                    float tCharge = tp.method_7261(0.0f);

                    // A charge drop of 0.4 or more in one tick means the target swung. E.g. 0.95
                    // then 0.10 drops 0.85 and, on a roll, opens the 4-tick answer window.
                    if (prevTargCharge - tCharge >= 0.4f
                            && bot.method_5739(target) <= attackRange + 0.5
                            && new EffectiveSettings(botName).roll()) {
                        answerSwingWindow = 4;
                    }
                    prevTargCharge = tCharge;
                }
                if (answerSwingWindow > 0) answerSwingWindow--;

                if (effectiveSettings.playStyle() == BotSettings.PlayStyle.BALANCED
                        && target.method_6032() + 4f < bot.method_6032() && opponentAggressive()) {
                    overextendWindow = 40;
                } else if (overextendWindow > 0) {
                    overextendWindow--;
                }

                // Classifies the target's reaction to a hit: a straight-up jump (upward speed over
                // 0.30 with horizontal drift under 0.15) counts as a jump reset; other upward
                // motion over 0.1 means it was launched; still grounded when the window closes
                // means the hit barely moved it.
                boolean targetFreshHurt = target.field_6235 > prevTargetHurtTime;
                prevTargetHurtTime = target.field_6235;
                if (targetFreshHurt) {
                    targetHitObserve = 3;
                } else if (targetHitObserve > 0) {
                    targetHitObserve--;
                    class_243 tv = target.method_18798();
                    double drift = Math.sqrt(tv.field_1352 * tv.field_1352 + tv.field_1350 * tv.field_1350);
                    if (!target.method_24828() && tv.field_1351 > 0.30 && drift < 0.15) {

                        if (oppJumpResets < 5) oppJumpResets++;
                        targetHitObserve = 0;
                    } else if (!target.method_24828() && tv.field_1351 > 0.1) {

                        comboCadenceBoost = Math.max(0.0f, comboCadenceBoost - 0.05f);
                        targetHitObserve = 0;
                    } else if (targetHitObserve == 0 && target.method_24828()) {

                        comboCadenceBoost = Math.min(0.15f, comboCadenceBoost + 0.05f);
                    }
                }
            }

            // A new attack cycle starts when the charge drops below 0.15: permissions re-arm, the
            // reaction delay clears, hit selection is rolled and jitter is drawn when jump resets
            // were seen twice.
            if (!targetEating) {
                float cycleCharge = bot.method_7261(0.0f);
                if (cycleCharge < 0.15f) {
                    wTapThisCycle    = true;
                    critThisCycle    = true;
                    comboThisCycle   = true;
                    reactionCountdown = -1;
                    hitSelectThisCycle = RNG.nextInt(100) < 45;
                    jrJitter = oppJumpResets >= 2 ? RNG.nextInt(4) : 0;
                    hitSelectHold = 0;
                }
            }

            // Out of reach: optional pearl grapple, otherwise chase with sprint unless w-tapping
            // or blocking.
            if (dist > attackRange) {
                if (effectiveSettings.techniques().pearlGrapple
                        && effectiveSettings.pearlChasing() && dist > FAR_PEARL_RANGE
                        && dist < FAR_PEARL_MAX && bot.method_6032() > 6f
                        && bot.method_6057(target) && !cobwebTrapController.placedWebRecently()
                        && enderPearlController.tryThrowToward(target)) {
                    // After a pearl the bot heals in step only when missing more than 4 health.
                    if (bot.method_6032() <= bot.method_6063() - 4f) {
                        healingController.requestSyncHeal();
                    }
                    lookAtTarget();
                    return;
                }
                releaseAfterHit = 0;
                pathFollower.chase(target, target.method_73189());
                lookAtTarget();

                // W-tapping applies only near the attack zone, within reach plus 1.5; punish
                // windows keep sprint on.
                if (!targetEating && armorPunishWindow <= 0 && overextendWindow <= 0) {
                    float charge         = bot.method_7261(0.0f);
                    boolean nearAttackZone = dist <= attackRange + 1.5;
                    boolean wtapping =
                            nearAttackZone
                            && wTap.shouldStopSprint(charge)
                            && wTapThisCycle;
                    bot.method_5728(!wtapping && !blocking);
                } else {

                    bot.method_5728(true);
                }

                if (!cpvpMode) bunnyHopController.tick(true);

            } else if (bot.method_5799() && !bot.method_24828()) {
                // In water and off the ground the bot keeps chasing rather than strafing.
                pathFollower.chase(target, target.method_73189());
                lookAtTarget();
            } else {
                pathFollower.reset();
                aimAtTarget();

                // After a combo swing the bot stands still without sprint for a few ticks unless
                // the target flees.
                if (releaseAfterHit > 0 && !targetFleeing()) {
                    releaseAfterHit--;
                    BotCommands.setMovement(server, botName, 0.0f, 0.0f);
                    bot.method_5728(false);
                    BotCommands.setSprinting(server, botName, false);
                } else {
                    updateCombatMovement(blocking);
                }
                if (!cpvpMode) bunnyHopController.tick(false);
            }

            // Attacks are skipped while blocking or healing, and in crystal mode unless an axe is
            // selected.
            if (!blocking && !healing && (!cpvpMode || weapon == WeaponSelector.WeaponType.AXE)) tryAttack(weapon);

        } finally {
            // Runs on every return from the try, so consuming and crit sprint limits hold
            // whichever branch ended the tick.
            enforceConsumingMovementLimits();

            if (jumpedForCrit || critSwingHold > 0) {
                sprintOffForCrit();
                if (critSwingHold > 0) critSwingHold--;
            }
        }
    }

    /** Drops sprint while the bot is using an item, unless the main hand item carries the exempt component. */
    private void enforceConsumingMovementLimits() {
        if (!bot.method_6115()) return;
        if (bot.method_6047().method_57826(class_9334.field_63632)) return;
        bot.method_5728(false);
        BotCommands.setSprinting(server, botName, false);
    }

    /**
     * Target order: free-for-all scoring, the escort threat, a valid forced attack target (cleared
     * otherwise), then revenge and team or personal settings.
     */
    private class_1309 findTarget() {
        if (BotManager.isInFfaLootMode(botName)) return findFfaTarget(botName, new EffectiveSettings(botName));
        if (escortThreat != null) return escortThreat;
        EffectiveSettings es = new EffectiveSettings(botName);

        String forcedAttack = BotManager.getAttackTarget(botName);
        if (forcedAttack != null) {
            class_3222 forced = BotManager.resolveNonBotPlayerByName(server, forcedAttack);
            if (forced != null && forced.method_5805() && !forced.method_7325()
                    && !(es.ignoreCreative() && forced.method_68878())
                    && !forced.method_5477().getString().equals(botName)
                    && !TeamManager.isAlliedWithBot(botName, forced.method_5477().getString())) {
                return forced;
            }
            BotManager.clearAttackTarget(botName);
        }
        // The last attacker is remembered for revenge: a player by name, anything else as a mob
        // entity.
        class_1309 lastHurtBy = bot.method_6065();
        if (lastHurtBy instanceof class_3222 lastAttacker
                && lastAttacker.method_5805()
                && !lastAttacker.method_7325()
                && !(es.ignoreCreative() && lastAttacker.method_68878())
                && !lastAttacker.method_5477().getString().equals(botName)) {
            revengeTargetName = lastAttacker.method_5477().getString();
        } else if (lastHurtBy != null && !(lastHurtBy instanceof class_3222) && lastHurtBy.method_5805()) {
            revengeMobTarget = lastHurtBy;
        }

        // A remembered attacker who has since become allied is forgotten.
        if (revengeTargetName != null
                && TeamManager.isAlliedWithBot(botName, revengeTargetName)) {
            revengeTargetName = null;
        }

        TeamManager.BotTeam team = TeamManager.getTeamForBot(botName);

        if (team != null) {
            if (team.isRevengeMode() && revengeTargetName != null) {
                class_3222 attacker = resolveRevenge(es);
                if (attacker != null) return attacker;
            }
            if (team.isRevengeMode()) {
                class_1309 mob = resolveMobRevenge();
                if (mob != null) return mob;
            }
            // Team mode chooses the pool; NONE still honors the bot's own auto-target setting.
            return switch (team.getMode()) {
                case ALL_PLAYERS -> nearestPlayer(null, es, botName);
                case SPECIFIC -> resolveSpecificTeamTarget(team, es, botName);

                case SPECIFIC_TEAMS -> nearestFromTargetTeams(team.getName(), team.getTargetTeamNames(), es);
                case NONE -> es.autoTarget() ? findAutoTarget(es, botName) : null;
            };
        }

        if (es.revengeMode() && revengeTargetName != null) {
            class_3222 attacker = resolveRevenge(es);
            if (attacker != null) return attacker;
        }

        if (es.revengeMode()) {
            class_1309 mob = resolveMobRevenge();
            if (mob != null) return mob;
        }

        if (es.autoTarget()) return findAutoTarget(es, botName);
        return null;
    }

    /**
     * Breaks a stuck state in combat: holding a consumable 50 ticks without using it, or 300 ticks
     * in total, forces the healer into an 80-tick lockout, aborts mending and restores a melee
     * weapon.
     */
    private void tickStanceWatchdog() {
        if (target == null || !target.method_5805()) {
            stanceStuckTicks = 0;
            consumableHeldTicks = 0;
            return;
        }
        class_1799 main = bot.method_6047();
        boolean consumableHeld = main.method_57826(class_9334.field_50075)
                || main.method_31574(class_1802.field_8574)
                || main.method_31574(class_1802.field_8287);
        if (!consumableHeld) {
            stanceStuckTicks = 0;
            consumableHeldTicks = 0;
            return;
        }
        consumableHeldTicks++;
        if (bot.method_6115()) stanceStuckTicks = 0;
        else stanceStuckTicks++;
        if (stanceStuckTicks < 50 && consumableHeldTicks < 300) return;
        TellaRix.LOGGER.warn("[TellaRix] '{}' wedged holding {} in combat ({} ticks idle, {} held) \u2014 forced recovery.",
                botName, main.method_7964().getString(), stanceStuckTicks, consumableHeldTicks);
        stanceStuckTicks = 0;
        consumableHeldTicks = 0;
        healingController.forceAbortWithLockout(80);
        mendingController.abortMending();
        MeleeWeaponGuard.ensureWeapon(bot);
    }

    /**
     * Lowest score wins across players, bots and mobs. Mobs score by distance alone, minus 10 at 6
     * health or less.
     */
    private class_1309 findAutoTarget(EffectiveSettings es, String botName) {
        class_1309 chosen = null;
        double bestScore = Double.MAX_VALUE;

        // Players and bots share one lowest-score pool. A bot is told apart by the "tellarix" tag.
        if (es.targetPlayers() || es.targetBots()) {
            for (class_3222 p : server.method_3760().method_14571()) {
                if (!p.method_5805() || p.method_7325()) continue;
                if (es.ignoreCreative() && p.method_68878()) continue;
                if (p.method_5477().getString().equals(botName)) continue;
                if (TeamManager.isAlliedWithBot(botName, p.method_5477().getString())) continue;
                boolean isBot = p.method_5752().contains("tellarix");
                if (isBot ? !es.targetBots() : !es.targetPlayers()) continue;
                double score = targetPriority(p);
                if (score < bestScore) { bestScore = score; chosen = p; }
            }
        }

        // Mobs are searched in a box grown 64 blocks around the bot and must be living instances
        // of class_1569.
        if (es.targetMobs() && bot.method_51469() instanceof class_3218 sl) {
            List<class_1308> mobs = sl.method_8390(class_1308.class,
                    bot.method_5829().method_1014(64.0), m -> m.method_5805() && m instanceof class_1569);
            for (class_1308 mob : mobs) {
                double score = bot.method_5739(mob);
                if (mob.method_6032() <= 6) score -= 10;
                if (score < bestScore) { bestScore = score; chosen = mob; }
            }
        }

        return chosen;
    }

    /**
     * Free-for-all ignores team mode and settings toggles: every live, non-spectator, non-allied
     * other player is scored.
     */
    private class_1309 findFfaTarget(String botName, EffectiveSettings es) {
        class_1309 best = null;
        double bestScore = Double.MAX_VALUE;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!p.method_5805() || p.method_7325() || (es.ignoreCreative() && p.method_68878())
                    || p.method_5477().getString().equals(botName)
                    || TeamManager.isAlliedWithBot(botName, p.method_5477().getString())) continue;
            double score = targetPriority(p);
            if (score < bestScore) { bestScore = score; best = p; }
        }
        return best;
    }

    /**
     * Geared means a sword, axe or mace somewhere in the 36 main slots and at least two armor
     * pieces counting worn and carried. E.g. a worn helmet, a chestplate in the bag and an axe
     * give true.
     */
    private boolean ffaGeared() {
        class_1661 inv = bot.method_31548();
        boolean weapon = false;
        int armor = 0;
        for (class_1304 s : new class_1304[]{class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166}) {
            if (!bot.method_6118(s).method_7960()) armor++;
        }
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960()) continue;
            WeaponSelector.WeaponType t = WeaponSelector.getType(st);
            if (t == WeaponSelector.WeaponType.SWORD || t == WeaponSelector.WeaponType.AXE
                    || t == WeaponSelector.WeaponType.MACE) weapon = true;
            else if (ArmorEvaluator.isArmor(st)) armor++;
        }
        return weapon && armor >= 2;
    }

    /**
     * Returns true whenever it took the tick. A chest that turned unlootable is released, and with
     * no chest a scan runs at most every 10 ticks.
     */
    private boolean tickFfaLoot() {
        if (ffaChestTarget != null && !isLootableChest(ffaChestTarget)) releaseChest(true);
        if (ffaChestTarget == null) {
            if (ffaRescanCooldown > 0) ffaRescanCooldown--;
            else { ffaChestTarget = findNearestLootChest(); ffaRescanCooldown = 10; }
        }
        if (ffaChestTarget == null) return false;

        // The claim is refreshed to 40 ticks ahead each tick so other bots see it as live.
        long now = bot.method_51469().method_75260();
        ffaChestClaims.computeIfAbsent(ffaChestTarget.method_10063(),
                k -> new ConcurrentHashMap<>())
                .put(botName, now + 40);

        class_243 c = class_243.method_24953(ffaChestTarget);
        // Beyond 2.6 blocks from the chest centre the bot paths there; closer it stops, faces the
        // chest and opens it once.
        if (bot.method_73189().method_1022(c) > 2.6) {
            pathFollower.chase(c);
            bot.method_5728(true);
            bunnyHopController.tick(true);
            return true;
        }
        pathFollower.reset();
        lookAtChest(ffaChestTarget);
        if (!ffaChestOpened) { setChestOpen(ffaChestTarget, true); ffaChestOpened = true; }

        maybeDeclutter();

        // Carrying an axe the bot swings at the chest and breaks it on the 8th tick; the chest is
        // released first and marked looted.
        int invAxe = findInvAxeSlot();
        if (invAxe >= 0) {
            class_1661 axInv = bot.method_31548();
            axInv.field_7545 = InventoryUtils.moveToHotbarSafe(axInv, invAxe);
            bot.method_6104(class_1268.field_5808);
            if (++ffaBreakTicks >= FFA_CHEST_BREAK_TICKS) {
                class_2338 pos = ffaChestTarget;
                releaseChest(true);
                bot.method_51469().method_8651(pos, true, bot);
                ffaBreakTicks = 0;
            }
            return true;
        }
        // Items move one stack per call with a 2-tick gap, axes first; an emptied chest is
        // released as looted.
        if (ffaLootCooldown > 0) { ffaLootCooldown--; return true; }
        if (lootAxeFromChest(ffaChestTarget)) { ffaLootCooldown = FFA_LOOT_INTERVAL; return true; }
        if (lootOneStack(ffaChestTarget)) { ffaLootCooldown = FFA_LOOT_INTERVAL; return true; }
        releaseChest(true);
        return true;
    }

    private int findInvAxeSlot() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++)
            if (WeaponSelector.getType(inv.method_5438(i)) == WeaponSelector.WeaponType.AXE) return i;
        return -1;
    }

    /**
     * The first axe stack is copied and inserted; the insert shrinks the copy by what fit, and the
     * remainder goes back into the chest slot or the slot is emptied.
     */
    private boolean lootAxeFromChest(class_2338 pos) {
        class_2586 be = bot.method_51469().method_8321(pos);
        if (!(be instanceof class_1263 c)) return false;
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < c.method_5439(); i++) {
            class_1799 st = c.method_5438(i);
            if (!st.method_7960() && WeaponSelector.getType(st) == WeaponSelector.WeaponType.AXE) {
                class_1799 moving = st.method_7972();
                inv.method_7394(moving);
                c.method_5447(i, moving.method_7960() ? class_1799.field_8037 : moving);
                c.method_5431();
                bot.method_6104(class_1268.field_5808);
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the chest if this bot opened it, removes only this bot's claim, drops the chest's
     * entry once no claims remain, and clears the per-chest counters.
     */
    private void releaseChest(boolean markLooted) {
        if (ffaChestTarget == null) return;
        if (ffaChestOpened) { setChestOpen(ffaChestTarget, false); ffaChestOpened = false; }
        long key = ffaChestTarget.method_10063();
        Map<String, Long> claim = ffaChestClaims.get(key);
        if (claim != null) {
            claim.remove(botName);
            if (claim.isEmpty()) ffaChestClaims.remove(key);
        }
        if (markLooted) ffaLooted.add(key);
        ffaChestTarget = null;
        ffaLootCooldown = 0;
        ffaBreakTicks = 0;
    }

    public void shutdown() { releaseChest(false); }

    /**
     * Open and close hooks are called on the container; any exception they throw is ignored.
     */
    private void setChestOpen(class_2338 pos, boolean open) {
        class_2586 be = bot.method_51469().method_8321(pos);
        if (!(be instanceof class_1263 c)) return;
        try {
            if (open) c.method_5435(bot); else c.method_5432(bot);
        } catch (Throwable ignored) {
        }
    }

    private boolean isChestLike(class_2586 be) {
        return be instanceof class_2595
                || be instanceof class_3719
                || be instanceof class_2627;
    }

    private boolean isEmptyContainer(class_1263 c) {
        for (int i = 0; i < c.method_5439(); i++)
            if (!c.method_5438(i).method_7960()) return false;
        return true;
    }

    /**
     * Lootable means not already looted by this bot, one of the three chest-like block entity
     * types and holding at least one item.
     */
    private boolean isLootableChest(class_2338 pos) {
        if (ffaLooted.contains(pos.method_10063())) return false;
        class_2586 be = bot.method_51469().method_8321(pos);
        return isChestLike(be) && be instanceof class_1263 c && !isEmptyContainer(c);
    }

    /**
     * Scans block entities in the 7 by 7 chunks around the bot and keeps the nearest lootable
     * chest within 48 blocks (2304 squared) that fewer than 3 other bots claim.
     */
    private class_2338 findNearestLootChest() {
        if (!(bot.method_51469() instanceof class_3218 sl)) return null;
        int cx = bot.method_31476().field_9181;
        int cz = bot.method_31476().field_9180;
        class_2338 botPos = bot.method_24515();
        long now = sl.method_75260();
        class_2338 best = null;
        double bestD = 48.0 * 48.0;
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                class_2818 chunk = sl.method_14178().method_21730(cx + dx, cz + dz);
                if (chunk == null) continue;
                for (Map.Entry<class_2338, class_2586> e : chunk.method_12214().entrySet()) {
                    class_2338 p = e.getKey();
                    long key = p.method_10063();
                    if (ffaLooted.contains(key)) continue;
                    if (ffaOtherClaimants(key, now, botName) >= MAX_BOTS_PER_CHEST) continue;
                    class_2586 be = e.getValue();
                    if (!isChestLike(be) || !(be instanceof class_1263 c) || isEmptyContainer(c)) continue;
                    double d = botPos.method_10262(p);
                    // The position is copied to an immutable one before being kept.
                    if (d < bestD) { bestD = d; best = p.method_10062(); }
                }
            }
        }
        return best;
    }

    /**
     * Moves the first non-empty stack, as far as it fits, and equips armor at once in case the
     * stack was armor.
     */
    private boolean lootOneStack(class_2338 pos) {
        class_2586 be = bot.method_51469().method_8321(pos);
        if (!(be instanceof class_1263 c)) return false;
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < c.method_5439(); i++) {
            class_1799 st = c.method_5438(i);
            if (st.method_7960()) continue;
            class_1799 moving = st.method_7972();
            inv.method_7394(moving);
            c.method_5447(i, moving.method_7960() ? class_1799.field_8037 : moving);
            c.method_5431();
            bot.method_6104(class_1268.field_5808);
            armorManager.equipFromInventory();
            return true;
        }
        return false;
    }

    /**
     * Faces the chest centre. E.g. a centre 1 block up and 1 block away horizontally gives pitch
     * -45, looking up.
     */
    private void lookAtChest(class_2338 pos) {
        class_243 eye = bot.method_33571();
        double dx = pos.method_10263() + 0.5 - eye.field_1352;
        double dy = pos.method_10264() + 0.5 - eye.field_1351;
        double dz = pos.method_10260() + 0.5 - eye.field_1350;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, horiz)));
        bot.field_6241 = bot.method_36454();
    }

    /**
     * Walks to the nearest drop within 16 blocks until within 1.2 blocks, then declutters and
     * equips armor.
     */
    private boolean tickFfaPickup(boolean geared) {
        class_1542 drop = findNearbyDrop();
        if (drop == null) return false;
        if (geared && enemyWithin(8.0)) return false;
        class_243 dpos = drop.method_73189();
        if (bot.method_73189().method_1022(dpos) > 1.2) {
            pathFollower.chase(dpos, dpos);
            return true;
        }
        pathFollower.reset();
        maybeDeclutter();
        armorManager.equipFromInventory();
        return true;
    }

    /**
     * Runs only when the inventory has no empty slot (the empty-slot search returns below 0); the
     * cooldown is 20 ticks after a drop, 100 when nothing was junk.
     */
    private void maybeDeclutter() {
        if (ffaDropCooldown > 0) { ffaDropCooldown--; return; }
        if (bot.method_31548().method_7376() >= 0) return;
        ffaDropCooldown = ffaDropJunk() ? 20 : 100;
    }

    /**
     * Keeps the best scoring item of each weapon type and drops the rest, then drops carried armor
     * that scores no higher than the piece worn in its slot. Ties keep the first slot found, since
     * only a strictly higher score replaces it.
     */
    private boolean ffaDropJunk() {
        class_1661 inv = bot.method_31548();
        boolean dropped = false;
        EnumMap<WeaponSelector.WeaponType, Integer> bestSlot =
                new EnumMap<>(WeaponSelector.WeaponType.class);
        EnumMap<WeaponSelector.WeaponType, Double> bestScore =
                new EnumMap<>(WeaponSelector.WeaponType.class);
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960()) continue;
            WeaponSelector.WeaponType t = WeaponSelector.getType(st);
            if (t == WeaponSelector.WeaponType.OTHER || t == WeaponSelector.WeaponType.EMPTY) continue;
            double sc = t == WeaponSelector.WeaponType.MACE
                    ? ItemEvaluator.scoreMace(st) : ItemEvaluator.scoreWeapon(st);
            Double prev = bestScore.get(t);
            if (prev == null || sc > prev) { bestScore.put(t, sc); bestSlot.put(t, i); }
        }
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960()) continue;
            WeaponSelector.WeaponType t = WeaponSelector.getType(st);
            if (t == WeaponSelector.WeaponType.OTHER || t == WeaponSelector.WeaponType.EMPTY) continue;
            Integer keep = bestSlot.get(t);
            if (keep != null && keep != i) { tossSlot(i); dropped = true; }
        }

        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960() || !ArmorEvaluator.isArmor(st)) continue;
            class_1304 slot = ArmorEvaluator.getSlot(st);
            if (slot == null) continue;
            class_1799 worn = bot.method_6118(slot);
            if (!worn.method_7960() && ArmorEvaluator.score(st) <= ArmorEvaluator.score(worn)) {
                tossSlot(i); dropped = true;
            }
        }
        return dropped;
    }

    /**
     * Empties the slot, throws the stack and records the dropped entity so drop searches skip it.
     */
    private void tossSlot(int slot) {
        class_1661 inv = bot.method_31548();
        class_1799 st = inv.method_5438(slot);
        if (st.method_7960()) return;
        inv.method_5447(slot, class_1799.field_8037);
        class_1542 ent = bot.method_7329(st, true, false);
        if (ent != null) {
            if (ownJunkDrops.size() > 64) ownJunkDrops.clear();
            ownJunkDrops.add(ent.method_5667());
        }
        bot.method_6104(class_1268.field_5808);
    }

    /**
     * Gives up while an enemy is within 8 blocks; clears the kill-loot state once no drop is left
     * within 10 blocks of the kill.
     */
    private boolean tickKillLootPickup() {
        if (killLootPos == null) { killLootTicks = 0; return false; }
        if (enemyWithin(8.0)) return false;
        class_1542 drop = findDropNear(killLootPos, 10.0);
        if (drop == null) { killLootTicks = 0; killLootPos = null; return false; }
        class_243 dpos = drop.method_73189();
        if (bot.method_73189().method_1022(dpos) > 1.2) {
            pathFollower.chase(dpos, dpos);
            bot.method_5728(true);
            return true;
        }
        pathFollower.reset();
        armorManager.equipFromInventory();
        return true;
    }

    /**
     * Nearest live, pickable drop in a cube of half-size r around the centre, skipping own junk.
     */
    private class_1542 findDropNear(class_243 center, double r) {
        if (!(bot.method_51469() instanceof class_3218 sl)) return null;
        List<class_1542> items = sl.method_8390(
                class_1542.class,
                new class_238(center.method_1023(r, r, r), center.method_1031(r, r, r)),
                it -> it.method_5805() && !it.method_6977() && !ownJunkDrops.contains(it.method_5667()));
        class_1542 best = null;
        double bestD = Double.MAX_VALUE;
        for (class_1542 it : items) {
            double d = bot.method_5858(it);
            if (d < bestD) { bestD = d; best = it; }
        }
        return best;
    }

    private class_1542 findNearbyDrop() {
        if (!(bot.method_51469() instanceof class_3218 sl)) return null;
        List<class_1542> items = sl.method_8390(
                class_1542.class,
                bot.method_5829().method_1014(16.0),
                it -> it.method_5805() && !it.method_6977() && !ownJunkDrops.contains(it.method_5667()));
        class_1542 best = null;
        double bestD = Double.MAX_VALUE;
        for (class_1542 it : items) {
            double d = bot.method_5858(it);
            if (d < bestD) { bestD = d; best = it; }
        }
        return best;
    }

    /**
     * Any live, non-spectator, non-allied other player within r blocks; creative players count
     * unless the settings ignore them.
     */
    private boolean enemyWithin(double r) {
        EffectiveSettings es = new EffectiveSettings(botName);
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!p.method_5805() || p.method_7325()
                    || (es.ignoreCreative() && p.method_68878())
                    || p.method_5477().getString().equals(botName)
                    || TeamManager.isAlliedWithBot(botName, p.method_5477().getString())) continue;
            if (bot.method_5739(p) <= r) return true;
        }
        return false;
    }

    /**
     * Returns the remembered mob while alive and forgets it once dead.
     */
    private class_1309 resolveMobRevenge() {
        if (revengeMobTarget == null) return null;
        if (!revengeMobTarget.method_5805()) { revengeMobTarget = null; return null; }
        return revengeMobTarget;
    }

    /**
     * A dead player is kept by name so revenge resumes after respawn; a missing, spectator,
     * ignored-creative or allied player is forgotten.
     */
    private class_3222 resolveRevenge(EffectiveSettings es) {
        if (revengeTargetName == null) return null;
        class_3222 sp = BotManager.resolveOtherPlayerByName(server, bot, revengeTargetName);
        if (sp == null || sp.method_7325() || (es.ignoreCreative() && sp.method_68878())) {
            revengeTargetName = null; return null;
        }
        if (!sp.method_5805()) {
            return null;
        }
        if (TeamManager.isAlliedWithBot(botName, sp.method_5477().getString())) {
            revengeTargetName = null;
            return null;
        }
        return sp;
    }

    /**
     * A pinned target is tried as a non-bot player first, then as any other player; failing that
     * the nearest allowed name wins.
     */
    private class_3222 resolveSpecificTeamTarget(TeamManager.BotTeam team, EffectiveSettings es, String botName) {
        String pinned = TeamManager.getAssignedTarget(botName);

        if (pinned != null) {
            class_3222 sp = BotManager.resolveNonBotPlayerByName(server, pinned);
            if (sp == null) sp = BotManager.resolveOtherPlayerByName(server, bot, pinned);
            if (sp != null && sp.method_5805() && !sp.method_7325()
                    && !(es.ignoreCreative() && sp.method_68878())
                    && !TeamManager.isAlliedWithBot(botName, sp.method_5477().getString()))
                return sp;
        }
        return nearestPlayer(team.getTargetNames(), es, botName);
    }

    /**
     * Bots are skipped unless an allow list names them; with a list only listed names pass. The
     * lowest targetPriority wins.
     */
    private class_3222 nearestPlayer(Set<String> allowed, EffectiveSettings es, String botName) {
        return server.method_3760().method_14571().stream()
                .filter(p -> p.method_5805() && !p.method_7325())
                .filter(p -> !(es.ignoreCreative() && p.method_68878()))

                .filter(p -> !p.method_5752().contains("tellarix")
                        || (allowed != null && TeamManager.targetNamesContains(allowed, p.method_5477().getString())))
                .filter(p -> !TeamManager.isAlliedWithBot(botName, p.method_5477().getString()))
                .filter(p -> allowed == null || TeamManager.targetNamesContains(allowed, p.method_5477().getString()))
                .min(Comparator.comparingDouble(this::targetPriority))
                .orElse(null);
    }

    /**
     * Only players whose own team is one of the target teams, and not the bot's team, are
     * eligible; an empty list yields no target.
     */
    private class_3222 nearestFromTargetTeams(String ownTeamName,
                                                 Set<String> targetTeamNames,
                                                 EffectiveSettings es) {
        if (targetTeamNames == null || targetTeamNames.isEmpty()) return null;
        return server.method_3760().method_14571().stream()
                .filter(p -> p.method_5805() && !p.method_7325())
                .filter(p -> !p.method_5477().getString().equals(botName))
                .filter(p -> !(es.ignoreCreative() && p.method_68878()))
                .filter(p -> {
                    TeamManager.BotTeam targetTeam =
                            TeamManager.getTeamForMember(p.method_5477().getString());
                    if (targetTeam == null) return false;
                    if (targetTeam.getName().equals(ownTeamName)) return false;
                    return targetTeamNames.contains(targetTeam.getName());
                })
                .min(Comparator.comparingDouble(this::targetPriority))
                .orElse(null);
    }

    /**
     * Distance in blocks, minus 20 while the player consumes and minus 10 at 6 health or less.
     * E.g. 10 blocks away, eating at 5 health gives -20, beating a healthy player 2 blocks away.
     */
    private double targetPriority(class_3222 p) {
        double score = bot.method_5739(p);
        if (p.method_6115()) {
            class_1799 used = p.method_6030();
            boolean isConsuming = used.method_58694(class_9334.field_50075) != null
                    || used.method_31574(class_1802.field_8574);
            if (isConsuming) score -= 20;
        }
        if (p.method_6032() <= 6) score -= 10;
        return score;
    }

    /**
     * Exact yaw and pitch to the target from the last aimAtTarget, the base for each swing
     * rotation.
     */
    private float   straightYaw   = 0f;
    private float   straightPitch = 0f;

    /**
     * Feints last 3-6 ticks and cannot repeat within 25 ticks.
     */
    private static final int FEINT_DURATION_MIN  = 3;
    private static final int FEINT_DURATION_MAX  = 6;
    private static final int FEINT_COOLDOWN      = 25;

    /**
     * Turns only the head, at most 32 degrees per tick, and sets pitch directly; body yaw stays as
     * it is.
     */
    private void lookAtTarget() {
        if (target == null) return;
        float[] angles = BotMath.getAngles(
                bot.method_33571().field_1352, bot.method_33571().field_1351, bot.method_33571().field_1350,
                target.method_23317(), target.method_23320(), target.method_23321()
        );
        bot.method_36457(angles[1]);
        float headYaw = BotMath.smoothYawToward(bot.method_5791(), angles[0], AIM_HEAD_MAX_ROT_PER_TICK);
        bot.method_5847(BotMath.wrapDegrees(headYaw));
    }

    /**
     * Right after a swing the bot faces the target exactly with no strafe; otherwise its yaw is
     * eased toward the target and the strafe angle is split into forward and sideways input.
     */
    private void aimAtTarget() {
        float[] angles = BotMath.getAngles(
                bot.method_33571().field_1352, bot.method_33571().field_1351, bot.method_33571().field_1350,
                target.method_23317(), target.method_23320(), target.method_23321()
        );
        float yaw   = angles[0];
        float pitch = angles[1];

        straightYaw   = yaw;
        straightPitch = pitch;

        if (pendingAttack) {

            bot.method_36456(yaw);
            bot.method_36457(pitch);
            bot.method_5847(yaw);
            bot.method_5636(yaw);
            meleeForwardImpulse = 1.0f;
            meleeStrafeImpulse  = 0.0f;
            pendingAttack       = false;
        } else {

            EffectiveSettings es = new EffectiveSettings(botName);
            float baseAngle = (float) es.difficultyParams().strafeAngle;
            float strafeAngleDeg = strafeController.getYawOffset(tickCount, baseAngle);
            float rad = (float) Math.toRadians(strafeAngleDeg);

            meleeForwardImpulse = (float) Math.cos(rad);
            meleeStrafeImpulse  = (float) Math.sin(rad);

            float lookYaw = BotMath.smoothYawToward(bot.method_5791(), yaw, AIM_HEAD_MAX_ROT_PER_TICK);
            lookYaw = BotMath.wrapDegrees(lookYaw);
            bot.method_36456(lookYaw);
            bot.method_5847(lookYaw);
            bot.method_5636(lookYaw);
            bot.method_36457(pitch);
        }
    }

    private int feintTimer = 0;
    private int feintCooldown = 0;
    private int feintDir = 0;

    /**
     * A running feint steps left, right or back with sprint off; otherwise combo spacing or the
     * strafe inputs move the bot.
     */
    private void updateCombatMovement(boolean blocking) {
        double dist = bot.method_5739(target);
        float  charge = bot.method_7261(0.0f);
        boolean wtapping  = wTap.shouldStopSprint(charge);
        if (feintCooldown > 0) feintCooldown--;
        float targCharge = (target instanceof class_1657 p) ? p.method_7261(0.0f) : 0f;

        if (feintTimer > 0) {
            feintTimer--;
            switch (feintDir) {
                case -1: BotCommands.moveLeft(server, botName); break;
                case 1:  BotCommands.moveRight(server, botName); break;
                default: BotCommands.moveBackward(server, botName); break;
            }
            bot.method_5728(false);
            return;
        }

        // Feint start: target in reach, own charge 0.3-0.6 and the target's below 0.5, on a roll.
        // The direction -1, 0 or 1 maps to left, back or right.
        if (feintCooldown <= 0 && dist <= attackRange
                && charge >= 0.30f && charge <= 0.60f
                && targCharge < 0.50f
                && new EffectiveSettings(botName).roll()) {
            feintTimer = FEINT_DURATION_MIN + RNG.nextInt(FEINT_DURATION_MAX - FEINT_DURATION_MIN + 1);
            feintCooldown = FEINT_COOLDOWN;
            feintDir = RNG.nextInt(3) - 1;
            return;
        }

        if (inCombo) {
            if (wtapping) {

                // While w-tapping in a combo the bot steps back from an advancing opponent,
                // otherwise stands still.
                if (opponentAggressive()) BotCommands.moveBackward(server, botName);
                else BotCommands.setMovement(server, botName, 0f, 0f);
                bot.method_5728(false);
            } else {

                float fwd = dist > COMBO_SPACING ? 1.0f : 0.0f;
                BotCommands.setMovement(server, botName, fwd, 0f);
                bot.method_5728(!blocking);
            }
        } else {

            BotCommands.setMovement(server, botName, meleeForwardImpulse, meleeStrafeImpulse);
            bot.method_5728(!wtapping && !blocking);
        }
    }

    /**
     * False when an elytra is worn or the main inventory holds any of five listed items (mace,
     * elytra, crystal and anchor kit pieces among them); only a pure kit keeps a shield in the
     * offhand.
     */
    private boolean isPureSwordKit() {

        if (bot.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)) return false;
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960() && (s.method_31574(class_1802.field_49814) || s.method_31574(class_1802.field_8833)
                    || s.method_31574(class_1802.field_8301) || s.method_31574(class_1802.field_23141)
                    || s.method_31574(class_1802.field_8069))) return false;
        }
        return true;
    }

    /**
     * Eating means using an item that has the food component or is the one other listed item.
     */
    private boolean targetIsEating() {
        if (target == null || !target.method_6115()) return false;
        class_1799 used = target.method_6030();
        return used.method_58694(class_9334.field_50075) != null || used.method_31574(class_1802.field_8574);
    }
    /**
     * Only players are checked; two or more empty armor slots count as missing.
     */
    private boolean targetArmorMissing(class_1309 t) {
        if (!(t instanceof class_1657)) return false;
        int empty = 0;
        if (t.method_6118(class_1304.field_6169).method_7960()) empty++;
        if (t.method_6118(class_1304.field_6174).method_7960()) empty++;
        if (t.method_6118(class_1304.field_6172).method_7960()) empty++;
        if (t.method_6118(class_1304.field_6166).method_7960()) empty++;
        return empty >= 2;
    }
    /**
     * Sacrifice: the target is nearly dead (6 health or less) within reach plus 3, the bot is at
     * retreat health and has a totem ready, so it keeps fighting instead of healing or pearling.
     */
    private boolean totemSacrificeActive(class_1309 t) {
        return t != null && t.method_5805() && t.method_6032() <= 6.0f
                && bot.method_6032() <= (float) (effectiveSettings.retreatHealthHearts() * 2.0)
                && offhandManager.hasTotemInOffhand()
                && bot.method_5739(t) <= attackRange + 3.0;
    }

    /**
     * Combo hit charge threshold: 0.90 plus the cadence boost plus 0.08 at high ping, capped at
     * 1.0. E.g. 0.90 + 0.10 + 0.08 = 1.08 is clamped to 1.0.
     */
    private float comboFireAt() {
        float at = 0.90f + comboCadenceBoost
                + (targetHighPing ? 0.08f : 0.0f);
        return Math.min(at, 1.0f);
    }

    /**
     * Holds a ready swing while the target player is about to swing (charge 0.85 or more) or has
     * jump reset twice, within reach plus 0.2, for at most 4 + jrJitter ticks per cycle.
     */
    private boolean shouldHoldSwing() {
        if (!hitSelectThisCycle) return false;
        if (hitSelectHold >= 4 + jrJitter) return false;
        if (target instanceof class_1657 tp) {
            boolean imminent = tp.method_7261(0.0f) >= JR_CHARGE_THRESHOLD;

            boolean antiJR   = oppJumpResets >= 2;
            return (imminent || antiJR) && bot.method_5739(target) <= attackRange + 0.2;
        }
        return false;
    }
    /**
     * Fleeing: horizontal speed at least 0.12 and the movement within 60 degrees of the direction
     * away from the bot (cosine above 0.5).
     */
    private boolean targetFleeing() {
        if (target == null) return false;
        class_243 tv = target.method_18798();
        double sp = Math.sqrt(tv.field_1352 * tv.field_1352 + tv.field_1350 * tv.field_1350);
        if (sp < 0.12) return false;
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.01) return false;
        return ((tv.field_1352 * dx + tv.field_1350 * dz) / (sp * len)) > 0.5;
    }


    /**
     * Checks only the block at the target's feet.
     */
    private boolean targetIsInWeb() {
        if (target == null) return false;
        class_2338 pos = class_2338.method_49637(
                target.method_23317(), target.method_23318(), target.method_23321());
        return bot.method_51469().method_8320(pos)
                .method_27852(class_2246.field_10343);
    }

    private boolean botIsInWeb() {
        return WebDetect.touchingWeb(bot);
    }

    private int rollReactionDelay() {
        return new EffectiveSettings(botName)
                .difficultyParams().rollReactionTicks(RNG);
    }

    /**
     * Fires once the charge is reached and the rolled delay has counted down. E.g. a roll of 2
     * returns false for two ticks and true on the third; a roll of 0 fires at once.
     */
    private boolean readyToFire(float charge, float threshold) {
        if (charge < threshold) return false;
        if (reactionCountdown == -1) reactionCountdown = rollReactionDelay();
        if (reactionCountdown > 0) { reactionCountdown--; return false; }
        reactionCountdown = -1;
        return true;
    }

    /**
     * With the difficulty's miss chance p, the swing is turned by up to 8 degrees of yaw and 6 of
     * pitch (pitch clamped to +/-90) and flagged as a miss; p of 0 never misses.
     */
    private float[] pickSwingRotation(EffectiveSettings es) {
        float yaw   = straightYaw;
        float pitch = straightPitch;
        float p = (float) es.difficultyParams().missChance;
        swingIsMiss = false;
        if (p <= 0.0f || RNG.nextFloat() >= p) return new float[]{yaw, pitch};
        swingIsMiss = true;
        float yawOff = (RNG.nextFloat() - 0.5f) * 16.0f;
        float pitOff = (RNG.nextFloat() - 0.5f) * 12.0f;
        return new float[]{
                BotMath.wrapDegrees(yaw + yawOff),
                Math.max(-90f, Math.min(90f, pitch + pitOff))};
    }
    private void sprintOffForCrit() {
        bot.method_5728(false);
        BotCommands.setSprinting(server, botName, false);
    }

    private double adaptiveScore = 0.0;

    /**
     * Only for ADAPTIVE style. A per-tick signal (target closing +1, backing off -1, combo lock
     * hits +0.8, target eating -1.2) feeds an average weighted 0.97 old and 0.03 new. E.g. a
     * steady +1 signal moves the score from 0 to 0.03 after one tick. Losing (12 health or less, 6
     * behind the target, or combo-locked) resolves to SAFE first.
     */
    private void updateAdaptiveStyle(class_1309 target) {
        if (BotSettings.playStyleFor(botName) != BotSettings.PlayStyle.ADAPTIVE) return;

        if (target == null) return;

        double dx = bot.method_23317() - target.method_23317();
        double dz = bot.method_23321() - target.method_23321();
        double len = Math.hypot(dx, dz);
        double signal = 0.0;
        if (len > 0.01) {
            class_243 v = target.method_18798();
            double closing = (v.field_1352 * dx + v.field_1350 * dz) / len;
            if (closing > 0.1) signal += 1.0;
            else if (closing < -0.1) signal -= 1.0;
        }

        if (comboLockHits > 0) signal += 0.8;

        if (targetIsEating()) signal -= 1.2;

        adaptiveScore = adaptiveScore * 0.97 + signal * 0.03;

        float botHp    = bot.method_6032();
        float targetHp = target.method_6032();
        boolean losing = botHp <= 12f || botHp + 6f < targetHp || comboLockHits >= COMBO_LOCK_HITS;

        BotSettings.PlayStyle resolved;
        if (losing)                      resolved = BotSettings.PlayStyle.SAFE;
        else if (adaptiveScore > 0.2)    resolved = BotSettings.PlayStyle.AGGRESSIVE;
        else if (adaptiveScore < -0.2)   resolved = BotSettings.PlayStyle.AGGRESSIVE;
        else                             resolved = BotSettings.PlayStyle.DEFAULT;
        BotSettings.setAdaptiveResolved(botName, resolved);
    }

    private static final int CPVP_ANCHOR_MIN_GAP_TICKS = 140;

    /**
     * Swings with sprint off and, when not a miss and the target is within reach plus 1 and
     * visible, attacks with a particle burst; the follow-up state matches orientAndSwing.
     */
    private void critSwingNow(EffectiveSettings es, class_1309 target) {
        EquipmentSync.syncNow(bot);
        float[] rot = pickSwingRotation(es);
        bot.method_36456(rot[0]);
        bot.method_36457(rot[1]);
        bot.method_5847(rot[0]);
        bot.method_5636(rot[0]);
        sprintOffForCrit();
        if (swingIsMiss) {
            bot.method_6104(class_1268.field_5808);
            bot.method_7350();
        } else {
            boolean inReach = bot.method_5739(target) <= attackRange + 1.0
                    && bot.method_6057(target);
            if (inReach) {
                bot.method_7324(target);
                if (bot.method_51469() instanceof class_3218 sl) {
                    sl.method_65096(class_2398.field_11205,
                            target.method_23317(), target.method_23323(0.5), target.method_23321(),
                            14,
                            target.method_17681() * 0.4,
                            target.method_17682() * 0.3,
                            target.method_17681() * 0.4,
                            0.15);
                }
                bot.method_7277(target);
            }
            bot.method_6104(class_1268.field_5808);
        }
        pendingAttack = true;
        wTap.onAttack();
        strafeController.onAttack();
        afterAttackBlockhit();
    }

    /**
     * Faces the chosen rotation and either swings empty-handed for a miss or issues a normal
     * attack command; then marks the swing for aim, w-tap and strafe and may request a blockhit.
     */
    private void orientAndSwing(EffectiveSettings es) {
        EquipmentSync.syncNow(bot);
        float[] rot = pickSwingRotation(es);
        bot.method_36456(rot[0]);
        bot.method_36457(rot[1]);
        bot.method_5847(rot[0]);
        bot.method_5636(rot[0]);
        if (swingIsMiss) {
            bot.method_6104(class_1268.field_5808);
            bot.method_7350();
        } else {
            BotCommands.attackOnce(server, botName);
        }
        pendingAttack = true;
        wTap.onAttack();
        strafeController.onAttack();
        afterAttackBlockhit();
    }

    /**
     * Decision order: axe flick at a blocking target, axe disable, crit and punish windows, combo,
     * crit jump handling, combo start, crowd and fleeing cases, then crit or plain attacks.
     */
    private void tryAttack(WeaponSelector.WeaponType weapon) {
        if (target == null) return;

        class_1799 heldItem = bot.method_6047();
        WeaponSelector.WeaponType heldType = WeaponSelector.getType(heldItem);
        // Only melee-capable items, an empty hand or one extra listed item may attack.
        boolean meleeCapable = heldType == WeaponSelector.WeaponType.SWORD
                || heldType == WeaponSelector.WeaponType.AXE
                || heldType == WeaponSelector.WeaponType.MACE
                || heldType == WeaponSelector.WeaponType.EMPTY
                || heldItem.method_31574(class_1802.field_8547);
        if (!meleeCapable) return;

        if (!isFacingTarget()) return;

        if (!bot.method_6057(target)) return;

        // Mace attacks wait until the smash gates allow the fall bonus.
        if (weapon == WeaponSelector.WeaponType.MACE
                && !MaceSmashGates.botMayUseSmashFallBonus(bot)) {
            return;
        }
        EffectiveSettings esForAim = new EffectiveSettings(botName);

        // Out of reach any pending crit jump is dropped.
        if (bot.method_5739(target) > attackRange) { jumpedForCrit = false; return; }

        float charge = bot.method_7261(0.0f);
        boolean targetInWeb = targetIsInWeb();

        // Sword against a blocking target: when the axe controller says so, swap to the first
        // hotbar axe for one sprinting hit and swap straight back.
        if (weapon == WeaponSelector.WeaponType.SWORD && target.method_6039()
                && axeController.seesShieldNow()
                && axeController.shouldDisableNow(charge, esForAim)) {
            int flickAxe = -1;
            for (int i = 0; i < 9; i++) {
                if (WeaponSelector.getType(bot.method_31548().method_5438(i))
                        == WeaponSelector.WeaponType.AXE) { flickAxe = i; break; }
            }
            if (flickAxe >= 0) {
                // Holds off while the target's field_6008 counter exceeds 10, so the flick lands
                // when it can register.
                if (target.field_6008 > 10) return;
                int prevSlot = bot.method_31548().field_7545;
                bot.method_31548().field_7545 = flickAxe;
                EquipmentSync.syncNow(bot);
                bot.method_5728(true);
                bot.method_7324(target);
                bot.method_6104(class_1268.field_5808);
                bot.method_7350();
                bot.method_31548().field_7545 = prevSlot;
                EquipmentSync.syncNow(bot);
                axeController.onDisableSwung();
                return;
            }
        }
        // With an axe selected against a blocking target the bot only swings to disable the shield
        // and never makes a normal hit.
        if (weapon == WeaponSelector.WeaponType.AXE && target.method_6039()) {
            if (axeController.shouldDisableNow(charge, esForAim)) {
                bot.method_5728(true);
                orientAndSwing(esForAim);
                axeController.onDisableSwung();
            }
            return;
        }

        // Shield-disabled window: jump for a crit at full charge when grounded and crit conditions
        // allow.
        if (weapon == WeaponSelector.WeaponType.SWORD
                && autoCritWindow > 0 && !inCombo && !jumpedForCrit
                && bot.method_24828() && canAttemptCrit() && charge >= COMBO_ATTACK_AT) {
            autoCritWindow = 0;
            BotCommands.jumpOnce(server, botName);
            jumpedForCrit = true;
            critJumpTick  = tickCount;
            return;
        }

        // Mirror and answer windows take a full-charge sprint hit; the answer also starts a 2-4
        // hit combo.
        if (weapon == WeaponSelector.WeaponType.SWORD
                && mirrorPunishWindow > 0 && !inCombo && !jumpedForCrit
                && !target.method_6039() && bot.method_24828() && charge >= COMBO_ATTACK_AT) {
            mirrorPunishWindow = 0;
            shieldController.reset();
            BotCommands.setMovement(server, botName, 1.0f, 0.0f);
            bot.method_5728(true);
            orientAndSwing(esForAim);
            return;
        }

        if (weapon == WeaponSelector.WeaponType.SWORD
                && answerSwingWindow > 0 && !inCombo && !jumpedForCrit
                && !target.method_6039() && bot.method_24828() && charge >= COMBO_ATTACK_AT) {
            answerSwingWindow = 0;
            hitSelectHold = 0;
            BotCommands.setMovement(server, botName, 1.0f, 0.0f);
            bot.method_5728(true);
            orientAndSwing(esForAim);
            releaseAfterHit = 3;
            inCombo       = true;
            comboHitsLeft = 2 + RNG.nextInt(3);
            return;
        }

        // Combo hits fire at the combo threshold, waiting up to 6 ticks while the target descends,
        // and count down the remaining hits.
        if (inCombo && !jumpedForCrit) {
            if (charge >= comboFireAt()) {
                if (targetDescending() && swingHold < GOLDEN_RULE_MAX_WAIT) {
                    swingHold++;
                    return;
                }
                swingHold = 0;
                BotCommands.setMovement(server, botName, 1.0f, 0.0f);
                bot.method_5728(true);
                orientAndSwing(esForAim);
                releaseAfterHit = 3;
                jumpedForCrit   = false;
                comboHitsLeft--;
                if (comboHitsLeft <= 0) inCombo = false;
            }
            return;
        }

        if (jumpedForCrit) {
            double critVelThreshold = new EffectiveSettings(botName).difficultyParams().critThreshold;
            boolean falling =
                    bot.method_18798().field_1351 < critVelThreshold
                    && bot.field_6017 > 0.0
                    && !bot.method_24828();
            // A crit jump expires 15 ticks after the jump; while falling the swing waits for 0.92
            // charge and for the target's field_6008 counter to drop to 2 or below, and never hits
            // a blocking target.
            if (tickCount - critJumpTick > 15) { jumpedForCrit = false; return; }
            if (falling && charge < CRIT_MIN_CHARGE) return;

            if (falling && (target.field_6008 > 2 || target.method_6039())) return;
            if (falling) {
                critSwingHold = 2;
                critSwingNow(esForAim, target);
                if (esForAim.roll()) noKbHoldW = 5;
                jumpedForCrit = false;
                critFollowUpWindow = CRIT_FOLLOWUP_TICKS;
                critChainWindow = CRIT_CHAIN_TICKS;
            }
            return;
        }

        // Combos start only against targets pinging 200 ms or less.
        if (targetPingMs <= 200 && shouldStartCombo()) {
            inCombo       = true;
            comboHitsLeft = 2 + RNG.nextInt(4);
        }

        // With two or more human players in reach, grounded sword hits stay plain at full charge
        // with no crit jump.
        int nearbyEnemies = countNearbyEnemies();
        if (nearbyEnemies >= 2 && weapon == WeaponSelector.WeaponType.SWORD && bot.method_24828()) {
            if (charge >= 1.0f) {
                sprintOffForCrit();
                BotCommands.setMovement(server, botName, 0.0f, 0.0f);
                critSwingHold = 2;
                orientAndSwing(esForAim);
                jumpedForCrit = false;
            }
            return;
        }
        // A fleeing target at 8 health or less gets an immediate full-charge hit while walking
        // forward.
        if (weapon == WeaponSelector.WeaponType.SWORD && bot.method_24828()
                && charge >= 1.0f && target.method_6032() <= 8f && targetFleeing()) {
            sprintOffForCrit();
            BotCommands.setMovement(server, botName, 1.0f, 0.0f);
            critSwingHold = 2;
            orientAndSwing(esForAim);
            jumpedForCrit = false;
            return;
        }

        if (canAttemptCrit()) {
            boolean doubleCrit = critFollowUpWindow > 0 && !target.method_24828()
                    && bot.method_5739(target) <= CRIT_PUNISH_RANGE;
            // Already airborne: swing a crit at full charge once falling, otherwise wait.
            if (!bot.method_24828()) {
                if (charge >= 1.0f && bot.field_6017 > 0.0) {
                    critSwingHold = 2;
                    critSwingNow(esForAim, target);
                    if (esForAim.roll()) noKbHoldW = 5;
                }
                return;
            }
            // Double crit: an airborne target within 2.6 blocks in the follow-up window triggers
            // another jump.
            if (doubleCrit && charge >= 1.0f) {
                BotCommands.jumpOnce(server, botName);
                jumpedForCrit = true;
                critJumpTick  = tickCount;
                critFollowUpWindow = 0;
                return;
            }
            if (targetInWeb) return;

            // Quick crit when any punish window is open within 3.4 blocks; it then needs only 0.55
            // charge instead of 1.0.
            boolean critNow = (critChainWindow > 0 || targetLandWindow > 0
                    || healPunishWindow > 0 || armorPunishWindow > 0
                    || overextendWindow > 0)
                    && bot.method_5739(target) <= CRIT_CHAIN_RANGE;

            if (charge < (critNow ? CRIT_CHAIN_JUMP_CHARGE : COMBO_ATTACK_AT)) return;

            // Without a quick crit, the swing waits for a descending target and for hit selection.
            if (!critNow && targetDescending() && swingHold < GOLDEN_RULE_MAX_WAIT) {
                swingHold++;
                return;
            }

            if (!critNow && shouldHoldSwing()) {
                hitSelectHold++;
                return;
            }
            if (critNow || readyToFire(charge, COMBO_ATTACK_AT)) {
                hitSelectHold = 0;

                // No swing while the target's field_6008 counter is above 6.
                if (target.field_6008 > 6) return;
                swingHold = 0;

                // A cornered or ledge-side target is hit at once and a 2-4 hit combo starts.
                if (!critNow && (targetCornered() || targetAtLedge())) {
                    BotCommands.setMovement(server, botName, 1.0f, 0.0f);
                    bot.method_5728(true);
                    orientAndSwing(esForAim);
                    inCombo       = true;
                    comboHitsLeft = 2 + RNG.nextInt(3);
                    return;
                }
                boolean veryLaggy = targetPingMs > 200;

                // At 2 blocks or more, or at very high ping, the bot hits with sprint instead of
                // jumping, except at high ping near the reach limit; very high ping starts no
                // combo.
                if (!critNow && (bot.method_5739(target) >= 2.0 || veryLaggy)
                        && !(targetHighPing && bot.method_5739(target) > attackRange - 0.3)) {
                    BotCommands.setMovement(server, botName, 1.0f, 0.0f);
                    bot.method_5728(true);
                    orientAndSwing(esForAim);
                    if (!veryLaggy) {

                        releaseAfterHit = 3;
                        inCombo       = true;
                        comboHitsLeft = 2 + RNG.nextInt(3);
                    }
                    return;
                }
                // Otherwise jump for a crit and let the falling branch swing.
                targetLandWindow = 0;
                BotCommands.jumpOnce(server, botName);
                jumpedForCrit   = true;
                critJumpTick    = tickCount;
            }
        } else {
            // Crits not possible: plain full-charge hits, skipped when only the target is in a
            // web.
            jumpedForCrit = false;
            if (!targetInWeb || botIsInWeb()) {
                if (charge >= COMBO_ATTACK_AT) {
                    if (targetDescending() && swingHold < GOLDEN_RULE_MAX_WAIT) {
                        swingHold++;
                        return;
                    }
                    if (readyToFire(charge, COMBO_ATTACK_AT)) {
                        swingHold = 0;
                        bot.method_5728(true);
                        orientAndSwing(esForAim);
                    }
                }
            }
        }
    }

    /**
     * Turns one rod into 4 wind charges when fewer than 2 are carried. Room is a free slot, a
     * charge stack at 60 or less so 4 more stay within 64, or a rod stack of 1 whose slot frees
     * up; leftovers are dropped.
     */
    private void craftWindChargesFromBreezeRods() {
        class_1661 inv = bot.method_31548();
        int wc = 0;
        for (int i = 0; i < 36; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_31574(class_1802.field_49098)) wc += s.method_7947();
        }

        if (bot.method_6079().method_31574(class_1802.field_49098)) wc += bot.method_6079().method_7947();
        if (wc >= 2) return;
        int rodSlot = -1;
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_49821)) { rodSlot = i; break; }
        }
        if (rodSlot < 0) return;
        boolean room = inv.method_5438(rodSlot).method_7947() == 1;
        if (!room) {
            for (int i = 0; i < 36; i++) {
                class_1799 s = inv.method_5438(i);
                if (s.method_7960() || (s.method_31574(class_1802.field_49098) && s.method_7947() <= 60)) {
                    room = true;
                    break;
                }
            }
        }
        if (!room) return;
        inv.method_5438(rodSlot).method_7934(1);
        class_1799 charges = new class_1799(class_1802.field_49098, 4);
        if (inv.method_5438(rodSlot).method_7960()) {
            inv.method_5447(rodSlot, charges);
            return;
        }
        for (int i = 0; i < 36; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_31574(class_1802.field_49098) && s.method_7947() <= 60) { s.method_7933(4); return; }
        }
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_7960()) { inv.method_5447(i, charges); return; }
        }
        bot.method_7328(charges, false);
    }

    /**
     * Converts up to 4 logs into 4 planks each per call, stopping when no log, no matching planks
     * or no room remains; an insert that fails drops the rest.
     */
    private void craftPlanksFromLogs() {
        class_1661 inv = bot.method_31548();
        class_2378<class_1792> items =
                server.method_30611().method_30530(class_7924.field_41197);
        for (int crafted = 0; crafted < 4; crafted++) {
            int logSlot = -1;
            for (int i = 0; i < 36; i++) {
                if (inv.method_5438(i).method_31573(class_3489.field_15539)) { logSlot = i; break; }
            }
            if (logSlot < 0) return;
            class_1799 log = inv.method_5438(logSlot);
            class_1792 planks = planksFor(items, log);
            if (planks == null) return;

            boolean room = log.method_7947() == 1;
            if (!room) {
                for (int i = 0; i < 36; i++) {
                    class_1799 s = inv.method_5438(i);
                    if (s.method_7960() || (s.method_31574(planks) && s.method_7947() <= 60)) {
                        room = true;
                        break;
                    }
                }
            }
            if (!room) return;

            log.method_7934(1);
            class_1799 out = new class_1799(planks, 4);
            if (inv.method_5438(logSlot).method_7960()) inv.method_5447(logSlot, out);
            else if (!inv.method_7394(out) && !out.method_7960()) { bot.method_7328(out, false); return; }
        }
    }

    /**
     * Derives the planks id from the log id. E.g. "stripped_oak_log" becomes "oak_log", then
     * "oak_planks"; an id without an underscore or an unknown result gives null.
     */
    private static class_1792 planksFor(class_2378<class_1792> items, class_1799 log) {

        String path = items.method_10221(log.method_7909()).method_12832();
        String base = path.startsWith("stripped_")
                ? path.substring("stripped_".length()) : path;

        int cut = base.lastIndexOf('_');
        if (cut <= 0) return null;
        class_1792 planks = items.method_63535(
                class_2960.method_60656(base.substring(0, cut) + "_planks"));
        return (planks == null || planks == class_1802.field_8162) ? null : planks;
    }
    /**
     * With an offhand shield, requests a blockhit after each swing: 40 ticks for SAFE or
     * DEFENSIVE, 12 for AGGRESSIVE, 30 otherwise, plus 8 at high ping.
     */
    private void afterAttackBlockhit() {
        if (!offhandManager.hasShieldInOffhand()) return;
        int window;
        switch (effectiveSettings.playStyle()) {
            case SAFE, DEFENSIVE -> window = 40;
            case AGGRESSIVE      -> window = 12;
            default              -> window = 30;
        }
        if (targetHighPing) window += 8;
        shieldController.requestBlockhit(window);
    }
    /**
     * Descending means airborne and falling faster than 0.08 blocks per tick.
     */
    private boolean targetDescending() {
        if (target == null || target.method_24828()) return false;
        return target.method_18798().field_1351 < -0.08;
    }

    /**
     * Aggressive means a player moving at least 0.03 blocks per tick horizontally with a component
     * toward the bot above 0.05.
     */
    private boolean opponentAggressive() {
        if (!(target instanceof class_1657)) return false;
        class_243 tv = target.method_18798();
        double hs = Math.sqrt(tv.field_1352 * tv.field_1352 + tv.field_1350 * tv.field_1350);
        if (hs < 0.03) return false;
        class_243 toBot = bot.method_73189().method_1020(target.method_73189());
        double len = Math.sqrt(toBot.field_1352 * toBot.field_1352 + toBot.field_1350 * toBot.field_1350);
        if (len < 0.001) return false;
        double dot = (tv.field_1352 * toBot.field_1352 + tv.field_1350 * toBot.field_1350) / len;
        return dot > 0.05;
    }

    /**
     * Combos start only when crits are not possible, in reach plus 0.5, with more than 3 health,
     * against an unblocking target, and while the bot's horizontal speed is 0.4 or less.
     */
    private boolean shouldStartCombo() {
        if (target == null) return false;
        if (!comboThisCycle) return false;
        if (jumpedForCrit) return false;
        if (critChainWindow > 0) return false;

        if (canAttemptCrit()) return false;

        if (bot.method_5739(target) > attackRange + 0.5) return false;
        if (bot.method_6032() <= 3.0f) return false;

        if (target.method_6039()) return false;
        class_243 vel = bot.method_18798();
        if (Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350) > 0.4) return false;
        return true;
    }

    /**
     * Counts live non-spectator players without the bot tag within reach.
     */
    private int countNearbyEnemies() {
        return (int) server.method_3760().method_14571().stream()
                .filter(p -> p.method_5805() && !p.method_7325())
                .filter(p -> !p.method_5752().contains("tellarix"))
                .filter(p -> bot.method_5739(p) <= attackRange)
                .count();
    }

    /**
     * Crits need dry ground, no climbing, no web and horizontal speed of at most 0.65.
     */
    private boolean canAttemptCrit() {
        if (bot.method_5799()) return false;
        if (bot.method_6101()) return false;

        if (botIsInWeb()) return false;
        class_243 vel = bot.method_18798();
        double horizVel = Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350);

        return horizVel <= 0.65;
    }

    /**
     * Cornered means both blocks at the target's feet and head, one block further along the
     * bot-to-target line, have collision shapes.
     */
    private boolean targetCornered() {
        if (target == null) return false;
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        double len = Math.hypot(dx, dz);
        if (len < 0.01) return false;
        class_3218 lvl = bot.method_51469();
        class_2338 feet = class_2338.method_49637(
                target.method_23317() + dx / len, target.method_23318(), target.method_23321() + dz / len);
        return !lvl.method_8320(feet).method_26220(lvl, feet).method_1110()
                && !lvl.method_8320(feet.method_10084()).method_26220(lvl, feet.method_10084()).method_1110();
    }

    /**
     * At a ledge: the spot 1.5 blocks past the grounded target is open and the 4 blocks below it
     * are open too.
     */
    private boolean targetAtLedge() {
        if (target == null || !target.method_24828()) return false;
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        double len = Math.hypot(dx, dz);
        if (len < 0.01) return false;
        class_3218 lvl = bot.method_51469();
        class_2338 spot = class_2338.method_49637(
                target.method_23317() + dx / len * 1.5, target.method_23318(), target.method_23321() + dz / len * 1.5);
        if (!lvl.method_8320(spot).method_26220(lvl, spot).method_1110()) return false;
        for (int down = 1; down <= 4; down++) {
            class_2338 below = spot.method_10087(down);
            if (!lvl.method_8320(below).method_26220(lvl, below).method_1110()) return false;
        }
        return true;
    }

    /**
     * Jumps when a player facing the bot is about to swing while the bot's own charge is below
     * 0.7; a failed roll still starts the 15-tick cooldown.
     */
    private void tryJumpReset() {
        if (jumpResetCooldown > 0) { jumpResetCooldown--; return; }
        if (target == null || !bot.method_24828()) return;
        if (bot.method_6115()) return;
        if (bot.method_5739(target) > JR_RANGE) return;
        if (!(target instanceof class_3222 tp)) return;
        if (bot.method_7261(0.0f) >= 0.7f) return;
        if (tp.method_7261(0.0f) < JR_CHARGE_THRESHOLD) return;

        class_243 look  = tp.method_5720();
        class_243 toBot = bot.method_73189().method_1020(tp.method_73189()).method_1029();
        double dot = look.field_1352 * toBot.field_1352 + look.field_1350 * toBot.field_1350;
        if (dot < JR_FACING_DOT) return;

        if (!new EffectiveSettings(botName).rollJumpReset()) {
            jumpResetCooldown = JR_COOLDOWN_TICKS;
            return;
        }
        BotCommands.jumpOnce(server, botName);
        jumpResetCooldown = JR_COOLDOWN_TICKS;
    }
    /**
     * Knocked back means horizontal speed over 0.15 directed away from the target.
     */
    private boolean isKnockedBack() {
        if (target == null) return false;
        class_243 vel = bot.method_18798();
        double horizSpeed = Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350);
        if (horizSpeed <= 0.15) return false;
        class_243 toTarget = target.method_73189().method_1020(bot.method_73189()).method_1029();

        double dot = vel.field_1352 * toTarget.field_1352 + vel.field_1350 * toTarget.field_1350;
        return dot < 0;
    }

    /**
     * A hard hit is knockback faster than 0.38 blocks per tick horizontally.
     */
    private boolean isHardIncomingHit() {
        if (!isKnockedBack()) return false;
        class_243 vel = bot.method_18798();
        double horizSpeed = Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350);

        return horizSpeed > 0.38;
    }
    /**
     * Crit dive: a player airborne and falling faster than 0.05, no lower than 0.1 below the bot,
     * with charge 0.85 or more.
     */
    private boolean incomingCritDive() {
        if (!(target instanceof class_1657 p)) return false;
        if (p.method_24828()) return false;
        if (p.method_18798().field_1351 > -0.05) return false;
        if (p.method_23318() < bot.method_23318() - 0.1) return false;
        return p.method_7261(0.0f) >= 0.85f;
    }

    /**
     * A dive needs height, closeness and fall speed together, plus a smash weapon in either hand.
     */
    private boolean isIncomingFallAttack(class_1309 target) {
        if (target == null) return false;
        if (target.method_23318() - bot.method_23318() < MACE_DIVE_HEIGHT_MIN) return false;
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        if (dx * dx + dz * dz > MACE_DIVE_HORIZ_SQR) return false;
        if (target.method_18798().field_1351 >= MACE_DIVE_FALL_VEL) return false;
        return carriesSmashWeapon(target);
    }

    private boolean carriesSmashWeapon(class_1309 target) {
        if (target instanceof class_1657 p) return StunSlamDummy.carriesMaceOrSpear(p);
        return StunSlamDummy.isMaceOrSpear(target.method_6047())
                || StunSlamDummy.isMaceOrSpear(target.method_6079());
    }

    /**
     * The shield stays up while a smash-armed diver is within 4.5 blocks horizontally and still
     * more than 0.5 blocks above the bot.
     */
    private boolean shouldHoldFallShield(class_1309 target) {
        if (target == null) return false;
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        if (dx * dx + dz * dz > FALL_SHIELD_HOLD_HORIZ_SQR) return false;

        if (!carriesSmashWeapon(target)) return false;

        boolean atGround = target.method_24828()
                || target.method_23318() - bot.method_23318() <= FALL_SHIELD_LAND_HEIGHT;
        return !atGround;
    }

    /**
     * Picks a random side perpendicular to the line to the target and stores its yaw. E.g. target
     * toward +Z with side 1 gives (-1, 0) and yaw 90, moving sideways toward -X.
     */
    private void startMaceDodge(class_1309 target) {
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();

        int sign = RNG.nextBoolean() ? 1 : -1;
        double perpX = -dz * sign;
        double perpZ =  dx * sign;
        double len = Math.sqrt(perpX * perpX + perpZ * perpZ);
        if (len < 0.01) { perpX = 1; perpZ = 0; } else { perpX /= len; perpZ /= len; }

        dodgeYaw = (float) Math.toDegrees(Math.atan2(-perpX, perpZ));
        dodgeTicksLeft = MACE_DODGE_TICKS;
    }

    /**
     * Turns toward the dodge heading at most 32 degrees per tick and sprints forward.
     */
    private void tickMaceDodgeMovement() {
        float lookYaw = BotMath.smoothYawToward(bot.method_5791(), dodgeYaw, AIM_HEAD_MAX_ROT_PER_TICK);
        lookYaw = BotMath.wrapDegrees(lookYaw);
        bot.method_36456(lookYaw);
        bot.method_5847(lookYaw);
        bot.method_5636(lookYaw);

        BotCommands.moveForward(server, botName);
        bot.method_5728(true);
    }
    /**
     * Prefers the offhand shield; otherwise raises a shield in the main hand, borrowing it from
     * the inventory if needed.
     */
    private void startFallAttackShield() {
        if (offhandManager.hasShieldInOffhand()) {
            stopMainHandShield();
            fallShieldUsesOffhand = true;
            if (!bot.method_6115()) bot.method_6019(class_1268.field_5810);
            return;
        }
        fallShieldUsesOffhand = false;
        if (mainHandShieldSlot < 0) startMainHandShield();
        else {
            bot.method_31548().field_7545 = mainHandShieldSlot;
            if (!bot.method_6115()) bot.method_6019(class_1268.field_5808);
        }
    }

    /**
     * Keeps the shield raised each tick, switching to the main hand when the offhand shield is
     * gone.
     */
    private void tickFallAttackShield() {
        if (fallShieldUsesOffhand) {
            if (!offhandManager.hasShieldInOffhand()) {
                fallShieldUsesOffhand = false;
                startMainHandShield();
                return;
            }
            if (!bot.method_6115() || bot.method_6058() != class_1268.field_5810) {
                bot.method_6019(class_1268.field_5810);
            }
        } else {
            if (mainHandShieldSlot >= 0) {
                bot.method_31548().field_7545 = mainHandShieldSlot;
                if (!bot.method_6115()) bot.method_6019(class_1268.field_5808);
            } else {

                startFallAttackShield();
            }
        }
    }

    /**
     * Lowers the main-hand shield and returns it, then lowers an offhand shield still raised for
     * the dive.
     */
    private void stopFallAttackShield() {
        stopMainHandShield();
        if (fallShieldUsesOffhand && bot.method_6115()
                && bot.method_6058() == class_1268.field_5810
                && bot.method_6030().method_31574(class_1802.field_8255)) {
            bot.method_6021();
        }
        fallShieldUsesOffhand = false;
    }

    /**
     * Uses the first shield in the 36 main slots, moving it to the hotbar when it lies deeper and
     * remembering its source slot.
     */
    private void startMainHandShield() {
        class_1661 inv = bot.method_31548();

        int srcSlot = -1;
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8255)) { srcSlot = i; break; }
        }
        if (srcSlot < 0) return;

        int hotbarSlot;
        if (srcSlot < 9) {
            hotbarSlot        = srcSlot;
            mainHandShieldSrc = -1;
        } else {

            hotbarSlot        = InventoryUtils.moveToHotbarSafe(inv, srcSlot);
            mainHandShieldSrc = srcSlot;
        }
        mainHandShieldSlot   = hotbarSlot;
        inv.field_7545       = hotbarSlot;
        bot.method_6019(class_1268.field_5808);
    }

    /**
     * Swaps the borrowed shield back to its source slot by copying both stacks, then clears both
     * slot fields.
     */
    private void stopMainHandShield() {
        if (mainHandShieldSlot < 0) return;

        if (bot.method_6115() && bot.method_6058() == class_1268.field_5808
                && bot.method_6030().method_31574(class_1802.field_8255)) {
            bot.method_6021();
        }

        if (mainHandShieldSrc >= 0 && mainHandShieldSrc != mainHandShieldSlot) {

            class_1661 inv = bot.method_31548();
            class_1799 inHotbar = inv.method_5438(mainHandShieldSlot).method_7972();
            class_1799 atSource = inv.method_5438(mainHandShieldSrc).method_7972();
            inv.method_5447(mainHandShieldSrc, inHotbar);
            inv.method_5447(mainHandShieldSlot, atSource);
        }

        mainHandShieldSlot = -1;
        mainHandShieldSrc  = -1;
    }
    /**
     * Keeps the bot inside the 7-20 block ranged band: back off when closer, chase with hops when
     * farther, stand still within.
     */
    private void manageRangedPosition(double dist) {
        if (dist < RANGED_MIN) {
            pathFollower.reset();
            BotCommands.moveBackward(server, botName);
            bot.method_5728(false);
        } else if (dist > RANGED_MAX) {
            pathFollower.chase(target, target.method_73189());
            bot.method_5728(true);
            bunnyHopController.tick(true);
        } else {
            pathFollower.reset();
            BotCommands.stopMoving(server, botName);
            bot.method_5728(false);
        }
    }

    /**
     * Wandering, or standing and glancing at the nearest player; a crossbow in reach is preloaded.
     */
    private void idle() {
        if (!wanderController.tick()) {
            BotCommands.stopMoving(server, botName);
            bot.method_5728(false);
            idleLook();
        }
        if (weaponSelector.selectCrossbowIfAvailable()) rangedController.tickPreload();
    }

    /**
     * Faces the nearest other live player, turning at most 14 degrees per tick.
     */
    private void idleLook() {
        class_3222 nearest = server.method_3760().method_14571().stream()
                .filter(p -> p.method_5805() && !p.method_7325())
                .filter(p -> !p.method_5477().getString().equals(botName))
                .min(Comparator.comparingDouble(bot::method_5739))
                .orElse(null);
        if (nearest == null) return;

        float[] angles = BotMath.getAngles(
                bot.method_33571().field_1352, bot.method_33571().field_1351, bot.method_33571().field_1350,
                nearest.method_23317(), nearest.method_23320(), nearest.method_23321()
        );
        float lookYaw = BotMath.smoothYawToward(bot.method_5791(), angles[0], IDLE_LOOK_MAX_ROT_PER_TICK);
        lookYaw = BotMath.wrapDegrees(lookYaw);
        bot.method_36456(lookYaw);
        bot.method_5847(lookYaw);
        bot.method_5636(lookYaw);
        bot.method_36457(angles[1]);
    }

    /**
     * Starts far in the past so the 140-tick gap rule never blocks the first anchor.
     */
    private int lastAnchorActiveTick = -10_000;

    /**
     * Random choice weighted by the target: base 0.10, +0.12 grounded, +0.08 above 14 health,
     * +0.07 nearly still, -0.15 in crystal mode when it stands 2 or more above. E.g. a grounded,
     * healthy, still target gives 0.37.
     */
    private boolean preferAnchorOverCrystal(class_1309 t) {
        if (t == null) return false;
        // Never anchor in the Nether.
        if (bot.method_51469().method_27983() == class_1937.field_25180) return false;
        boolean cpvp = inCrystalPvpMode(t);
        // mutual exclusion: if anchor was used recently in this CPVP cooldown, stay on crystals
        if (cpvp && tickCount - lastAnchorActiveTick < CPVP_ANCHOR_MIN_GAP_TICKS) {
            return false;
        }
        double score = 0.10;
        if (t.method_24828()) score += 0.12;
        if (t.method_6032() > 14f) score += 0.08;
        double speedSq = t.method_18798().method_37268();
        if (speedSq < 0.02) score += 0.07;
        // in cpvp, lean towards crystals when the target stands higher
        if (cpvp && t.method_23318() - bot.method_23318() >= 2.0) score -= 0.15;
        return RNG.nextDouble() < score;
    }

    /**
     * Crystal mode needs a live target within 40 blocks, the one shared required item, and either
     * the crystal kit or, outside the Nether, the anchor kit.
     */
    private boolean inCrystalPvpMode(class_1309 t) {
        if (t == null || !t.method_5805()) return false;
        if (bot.method_5739(t) > 40.0) return false;
        if (!hasItemInInventory(class_1802.field_8288)) return false;

        boolean crystalReady = hasItemInInventory(class_1802.field_8301)
                && hasItemInInventory(class_1802.field_8281);
        // The anchor kit only counts outside the Nether.
        boolean anchorReady = hasItemInInventory(class_1802.field_23141)
                && hasItemInInventory(class_1802.field_8801)
                && bot.method_51469().method_27983() != class_1937.field_25180;
        return crystalReady || anchorReady;
    }

    /**
     * Searches slots 0 to 40, beyond the 36 main slots.
     */
    private boolean hasItemInInventory(class_1792 item) {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i <= 40; i++) {
            if (inv.method_5438(i).method_31574(item)) return true;
        }
        return false;
    }

    /**
     * Lower ground is searched in a 17 by 17 column area around the target, 2 to 8 blocks below
     * its feet, and must lie within 6.5 blocks horizontally.
     */
    private static final int LOW_GROUND_RADIUS = 8;
    private static final int LOW_GROUND_MAX_DROP = 8;
    private static final int LOW_GROUND_MIN_DROP = 2;
    private static final double LOW_GROUND_PLACE_RANGE = 6.5;

    /**
     * For each column the first solid-topped floor with two open blocks above counts; the nearest
     * such spot to the target wins, and a column out of range is dropped.
     */
    private class_243 findLowGroundNearTarget(class_1309 target) {
        if (target == null) return null;
        class_1937 level = bot.method_51469();
        double targetX = target.method_23317();
        double targetZ = target.method_23321();
        int targetFeetY = (int) Math.floor(target.method_23318());

        class_243 best = null;
        double bestHorizSq = Double.MAX_VALUE;

        for (int dx = -LOW_GROUND_RADIUS; dx <= LOW_GROUND_RADIUS; dx++) {
            for (int dz = -LOW_GROUND_RADIUS; dz <= LOW_GROUND_RADIUS; dz++) {
                int x = (int) Math.floor(targetX) + dx;
                int z = (int) Math.floor(targetZ) + dz;

                for (int dy = LOW_GROUND_MIN_DROP; dy <= LOW_GROUND_MAX_DROP; dy++) {
                    class_2338 floor = new class_2338(x, targetFeetY - dy, z);
                    if (!level.method_8320(floor).method_26206(level, floor, class_2350.field_11036)) continue;

                    class_2338 stand = floor.method_10084();
                    if (!level.method_8320(stand).method_26215()) continue;
                    if (!level.method_8320(stand.method_10084()).method_26215()) continue;

                    class_243 standVec = class_243.method_24953(stand);
                    double hdx = standVec.field_1352 - targetX;
                    double hdz = standVec.field_1350 - targetZ;
                    double horizSq = hdx * hdx + hdz * hdz;
                    if (horizSq > LOW_GROUND_PLACE_RANGE * LOW_GROUND_PLACE_RANGE) break;
                    if (horizSq < bestHorizSq) {
                        bestHorizSq = horizSq;
                        best = standVec;
                    }
                    break;
                }
            }
        }

        return best;
    }

    /**
     * Facing means head yaw within 60 degrees of the horizontal direction to the target.
     */
    private boolean isFacingTarget() {
        if (target == null) return false;
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        float angleToTarget = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float diff = Math.abs(BotMath.wrapDegrees(bot.method_5791() - angleToTarget));
        return diff < 60.0f;
    }

    /**
     * The escort threat is the latest attacker, dropped when missing, spectator, allied, dead, in
     * the followed team, the escorted player itself, or farther than 32 blocks from them.
     */
    private class_1309 resolveEscortThreat(String followName) {

        class_1309 lastHurt = bot.method_6065();
        if (lastHurt instanceof class_3222 sp
                && sp.method_5805() && !sp.method_7325()
                && !sp.method_5477().getString().equals(botName)) {
            revengeTargetName = sp.method_5477().getString();
        }

        if (revengeTargetName == null) return null;

        class_3222 threat = BotManager.resolveOtherPlayerByName(server, bot, revengeTargetName);
        if (threat == null || threat.method_7325()
                || TeamManager.isAlliedWithBot(botName, threat.method_5477().getString())) {
            revengeTargetName = null;
            return null;
        }
        if (!threat.method_5805()) {
            revengeTargetName = null;
            return null;
        }

        String threatName = threat.method_5477().getString();

        TeamManager.BotTeam followedTeam = resolveTeamByName(followName);
        if (followedTeam != null
                && TeamManager.isMemberOfTeam(followedTeam.getName(), threatName)) {
            revengeTargetName = null;
            return null;
        }

        class_3222 escorted = resolveFollowEntity(followName);
        if (escorted != null) {

            if (threatName.equalsIgnoreCase(escorted.method_5477().getString())) {
                revengeTargetName = null;
                return null;
            }

            if (threat.method_5739(escorted) > ESCORT_LEASH) {
                revengeTargetName = null;
                return null;
            }
        }
        return threat;
    }

    /**
     * Resolves a follow name as a human, then another tracked bot, then the nearest live member of
     * a team with that name.
     */
    private class_3222 resolveFollowEntity(String name) {
        if (name == null) return null;

        class_3222 human = BotManager.resolveNonBotPlayerByName(server, name);
        if (human != null && human.method_5805()) return human;

        class_3222 otherBot = BotManager.resolveTrackedBotPlayer(server, name);
        if (otherBot != null && otherBot.method_5805()
                && !otherBot.method_5477().getString().equalsIgnoreCase(botName)) return otherBot;

        TeamManager.BotTeam team = resolveTeamByName(name);
        if (team != null) return nearestTeamMember(team, botName);
        return null;
    }

    /**
     * Exact team name first, then a case-insensitive match.
     */
    private TeamManager.BotTeam resolveTeamByName(String name) {
        if (name == null) return null;
        TeamManager.BotTeam t = TeamManager.get(name);
        if (t != null) return t;
        for (String tn : TeamManager.teamNames()) {
            if (tn.equalsIgnoreCase(name)) return TeamManager.get(tn);
        }
        return null;
    }

    /**
     * Nearest live player or bot among the team's members, skipping this bot.
     */
    private class_3222 nearestTeamMember(TeamManager.BotTeam team, String selfName) {
        class_3222 best = null;
        double bestSq = Double.MAX_VALUE;
        List<String> members = new ArrayList<>();
        members.addAll(team.getPlayerNames());
        members.addAll(team.getBotNames());
        for (String memberName : members) {
            if (memberName.equalsIgnoreCase(selfName)) continue;
            class_3222 m = BotManager.resolvePlayerOrBotByName(server, memberName);
            if (m == null || !m.method_5805()) continue;
            double d = bot.method_5858(m);
            if (d < bestSq) {
                bestSq = d;
                best = m;
            }
        }
        return best;
    }

    /**
     * Moves to the followed entity or a formation slot; flight is handled by the elytra
     * controller, and when close the bot stops facing the leader or the leader's body yaw.
     */
    private void tickFollow(String followName) {
        class_3222 followEntity = resolveFollowEntity(followName);
        if (followEntity == null || !followEntity.method_5805()) {
            BotCommands.stopMoving(server, botName);
            bot.method_5728(false);
            return;
        }

        boolean fly = BotManager.isFollowElytra(botName);
        FollowFormation.Type formation = BotManager.getFollowFormation(botName);

        class_243 goal;
        double stopDist;
        if (formation == FollowFormation.Type.NONE) {
            goal = followEntity.method_73189();
            stopDist = 2.5;
        } else {
            List<String> group = BotManager.followGroup(followName, fly);
            int idx = indexOfIgnoreCase(group, botName);
            int n = Math.max(1, group.size());
            int rowWidth = BotManager.getFollowRowWidth(botName);
            if (idx < 0) idx = 0;
            goal = FollowFormation.slotWorld(formation, idx, n, rowWidth,
                    followEntity.method_73189(), followEntity.field_6283);
            stopDist = 1.0;
        }

        if (fly) {
            if (elytraFollowController.tickFly(goal, followEntity.method_23318())) return;
        } else if (elytraFollowController.isFlying()) {
            elytraFollowController.land();
        }

        double dx = goal.field_1352 - bot.method_23317();
        double dz = goal.field_1350 - bot.method_23321();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist > stopDist) {
            // target is swapped to the followed entity for the chase call and restored right
            // after, so combat state is unchanged.
            class_1309 prevTarget = this.target;
            this.target = followEntity;
            if (formation == FollowFormation.Type.NONE) {
                pathFollower.chase(goal, followEntity.method_73189());
            } else {
                pathFollower.chase(goal);
            }
            this.target = prevTarget;
            // Sprints only while more than 3 blocks from the goal.
            bot.method_5728(dist > 3.0);
        } else {
            pathFollower.reset();
            BotCommands.stopMoving(server, botName);
            bot.method_5728(false);
            float yaw = formation == FollowFormation.Type.NONE
                    ? (float) Math.toDegrees(Math.atan2(-(followEntity.method_23317() - bot.method_23317()),
                    followEntity.method_23321() - bot.method_23321()))
                    : followEntity.field_6283;
            bot.method_36456(yaw);
            bot.method_5847(yaw);
            bot.method_5636(yaw);
        }
        BotManager.tickLookAt(bot, server);
    }

    private static int indexOfIgnoreCase(List<String> list, String name) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).equalsIgnoreCase(name)) return i;
        return -1;
    }

    public class_1309 getTarget()       { return target; }

    public class_3222 getBot() { return bot; }
    public String getRevengeTargetName() { return revengeTargetName; }

    /**
     * Sets the revenge name directly; findTarget and resolveEscortThreat still check it each tick
     * before use.
     */
    public void notifyHurtBy(String attackerName) { revengeTargetName = attackerName; }
}
