/*
 * Shows a 27-tile settings menu in which clicking a tile flips or cycles one bot setting. The
 * setting is stored in the static BotSettings fields or, when a team name is given, in that
 * TeamManager.BotTeam. Every setting goes through a gt/st pair that looks the team up through
 * scopedTeam on each call and falls back to BotSettings when it gets null. The constructor fills
 * the container with filler, lets each refresh method draw its tile from the current value, then
 * registers the slots. A click changes the value, redraws the affected tiles, calls method_34252
 * and saves through persistSettings.
 */
package tellarix.gui;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import tellarix.BotSettings;
import tellarix.DifficultyParams;
import tellarix.SettingsPersistence;
import tellarix.TellaRix;
import tellarix.team.TeamManager;

/**
 * <p>3-row chest GUI with toggle items for bot settings, either global or scoped to one team.</p>
 */
public class TellaRixSettingsMenu extends class_1703 {

    /**
     * Three rows of nine give container indices 0 to 26. A tile at row r, column c has index c + r
     * * 9, so every SLOT_ constant below must stay under SIZE.
     */
    private static final int ROWS = 3;
    private static final int SIZE = ROWS * 9;

    // Row 0
    private static final int SLOT_RIPTIDE_ANYWHERE  = 0;
    /**
     * Slot constants are compared directly against the clicked slot id, so each must be unique.
     * With a duplicate, the earlier branch in the click chain would take every click and two
     * refresh methods would draw over the same tile.
     */
    private static final int SLOT_REVENGE           = 1;
    private static final int SLOT_BUNNYHOP          = 2;
    private static final int SLOT_RETREAT           = 3;
    private static final int SLOT_WANDER            = 4;
    private static final int SLOT_IGNORE_CREATIVE   = 5;
    private static final int SLOT_ENDER_PEARL       = 6;
    private static final int SLOT_FAST_SHIELD_CD    = 7;
    private static final int SLOT_SPEAR_DASH        = 8;
    // Row 1: attack-target toggles at cols 0-3
    private static final int SLOT_TGT_PLAYERS       = 9;
    private static final int SLOT_AUTO_TARGET       = 10;
    private static final int SLOT_TGT_BOTS          = 11;
    private static final int SLOT_TGT_MOBS          = 12;
    private static final int SLOT_SHIELD_MACE_DIVE  = 13;
    private static final int SLOT_PEARL_CATCH       = 14;
    /**
     * Index 15 (row 1, column 6) has no constant, so it keeps the blank filler and clicks on it
     * fall through to the superclass handler.
     */
    private static final int SLOT_USE_COBWEBS       = 16;
    private static final int SLOT_USE_ELYTRA_MACE   = 17;
    // Row 2
    private static final int SLOT_DIFFICULTY        = 18;
    private static final int SLOT_USE_POTIONS       = 19;
    private static final int SLOT_CARTING           = 20;
    private static final int SLOT_CART_MODE         = 21;
    private static final int SLOT_STUN_SLAM         = 22;
    /**
     * Declared out of order with SLOT_ARMOR. Indices 24 and 26 have no constant and stay as
     * filler, like 15.
     */
    private static final int SLOT_USE_ELYTRA_SPEAR  = 25;
    private static final int SLOT_ARMOR             = 23;
    /**
     * Holds only the display stacks for the 27 tiles; the constructor and the refresh methods are
     * its only writers.
     */
    private final class_1277 container = new class_1277(SIZE);
    /** Non-null when this menu is in team-scope mode (both gear + targeting read/write team). */
    private final String teamScope;

    /**
     * Passes a null team name, so every accessor reads and writes the global BotSettings fields.
     */
    public TellaRixSettingsMenu(int id, class_1661 playerInv) {
        this(id, playerInv, null);
    }

    /**
     * The order is fixed. teamScope must be assigned before the refresh calls, because each
     * refresh reads its value through scopedTeam. The container must also be filled before the
     * slots that display it are added.
     */
    public TellaRixSettingsMenu(int id, class_1661 playerInv, String teamScope) {
        super(class_3917.field_17326, id);
        BukkitCompat.setMenuPlayer(this, playerInv);
        // Stored once as a name; every lookup goes through this name, so a team renamed or removed
        // later is not followed.
        this.teamScope = teamScope;

        // Fill every slot with a blank filler item
        class_1799 filler = makeItem(class_1802.field_8871, " ");
        // Slots with no setting (15, 24 and 26) keep this filler; all other tiles are overwritten
        // by the refresh calls that follow.
        for (int i = 0; i < SIZE; i++) container.method_5447(i, filler.method_7972());

        // Each refresh draws one tile from the current value in the chosen scope.
        // refreshAutoTarget reads the three target flags but changes none, so the order of these
        // calls does not affect the result.
        refreshRiptideAnywhere();
        refreshArmorToggle();
        refreshRevengeToggle();
        refreshBunnyHopSlot();
        refreshRetreat();
        refreshTargetPlayers();
        refreshAutoTarget();
        refreshTargetBots();
        refreshTargetMobs();
        refreshDifficulty();
        refreshUsePotions();
        refreshCarting();
        refreshCartMode();
        refreshWanderWhenIdle();
        refreshIgnoreCreative();
        refreshEnderPearl();
        refreshFastShieldCooldown();
        refreshSpearDash();
        refreshShieldOnMaceDive();
        refreshPearlCatch();
        refreshUseCobwebs();
        refreshUseElytraMace();
        refreshUseElytraSpear();
        refreshStunSlam();

        // Bot settings slots lock against the player; inventory slots remain interactive.
        for (int row = 0; row < ROWS; row++)
            for (int col = 0; col < 9; col++)
                this.method_7621(new LockedSlot(container, col + row * 9, 8 + col * 18, 18 + row * 18));

        // Adds the player's main inventory indices 9 to 35 below the menu; for example row 1,
        // column 2 is index 20, drawn at x 44 and y 102. The click chain compares slotId against
        // the SLOT_ constants, which relies on the 27 locked tiles having been added before these.
        int invY = 84;
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.method_7621(new class_1735(playerInv, col + row * 9 + 9, 8 + col * 18, invY + row * 18));

        // 84 + 3 * 18 + 4 gives 142, placing hotbar indices 0 to 8 four pixels below the last
        // inventory row.
        int hotbarY = invY + 3 * 18 + 4;
        for (int col = 0; col < 9; col++)
            this.method_7621(new class_1735(playerInv, col, 8 + col * 18, hotbarY));
    }

    // ── Team scope accessors ──────────────────────────────────────────────────
    private TeamManager.BotTeam scopedTeam() {
        // Resolved on every call rather than cached, so a team deleted while the menu is open
        // yields null here and every accessor would then fall back to BotSettings. The guard at
        // the top of method_7593 stops clicks before that can happen.
        return teamScope != null ? TeamManager.get(teamScope) : null;
    }

    // Gear & revenge
    private boolean gtEquipArmor()           { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.equipArmor       : BotSettings.equipArmor; }
    /**
     * Each gt/st pair in this block follows the same shape: use the team's field when scopedTeam
     * returns a team, otherwise the static BotSettings field. Both branches of a pair must name
     * the same setting, or a team menu would read one value and write another.
     */
    private void    stEquipArmor(boolean v)  { TeamManager.BotTeam t = scopedTeam(); if (t != null) t.equipArmor       = v; else BotSettings.equipArmor       = v; }
    private boolean gtRevengeMode()          { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.revengeMode      : BotSettings.revengeMode; }
    private void    stRevengeMode(boolean v) { TeamManager.BotTeam t = scopedTeam(); if (t != null) t.revengeMode      = v; else BotSettings.revengeMode      = v; }
    /**
     * Holds a BotSettings.BunnyHopMode rather than a boolean; the click handler cycles it through
     * its three values.
     */
    private BotSettings.BunnyHopMode gtBunnyHopMode()        { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.bunnyHopMode    : BotSettings.bunnyHopMode; }
    private void    stBunnyHopMode(BotSettings.BunnyHopMode m){ TeamManager.BotTeam t = scopedTeam(); if (t != null) t.bunnyHopMode  = m; else BotSettings.bunnyHopMode   = m; }
    private boolean gtRetreat()              { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.retreat          : BotSettings.retreat; }
    private void    stRetreat(boolean v)     { TeamManager.BotTeam t = scopedTeam(); if (t != null) t.retreat          = v; else BotSettings.retreat          = v; }

    // Targeting
    private boolean gtTargetPlayers()        { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.targetPlayers : BotSettings.targetPlayers; }
    private void    stTargetPlayers(boolean v){ TeamManager.BotTeam t = scopedTeam(); if (t != null) t.targetPlayers = v; else BotSettings.targetPlayers = v; }
    private boolean gtAutoTarget()           { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.autoTarget       : BotSettings.autoTarget; }
    private void    stAutoTarget(boolean v)  { TeamManager.BotTeam t = scopedTeam(); if (t != null) t.autoTarget       = v; else BotSettings.autoTarget       = v; }
    private boolean gtTargetBots()           { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.targetBots       : BotSettings.targetBots; }
    private void    stTargetBots(boolean v)  { TeamManager.BotTeam t = scopedTeam(); if (t != null) t.targetBots       = v; else BotSettings.targetBots      = v; }
    private boolean gtTargetMobs()           { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.targetMobs       : BotSettings.targetMobs; }
    private void    stTargetMobs(boolean v)  { TeamManager.BotTeam t = scopedTeam(); if (t != null) t.targetMobs       = v; else BotSettings.targetMobs      = v; }

    // Potions, difficulty, carting
    private boolean gtUsePotions()           { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.usePotions       : BotSettings.usePotions; }
    private void    stUsePotions(boolean v)  { TeamManager.BotTeam t = scopedTeam(); if (t != null) t.usePotions       = v; else BotSettings.usePotions       = v; }
    private BotSettings.Difficulty gtDifficulty()         { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.difficulty     : BotSettings.difficulty; }
    /**
     * Besides the preset, the matching difficultyParams is replaced with
     * DifficultyParams.forPreset(d). accuracyPercent then reads the preset's values, and any
     * per-knob values held before are no longer in that field.
     */
    private void    stDifficulty(BotSettings.Difficulty d){ TeamManager.BotTeam t = scopedTeam(); if (t != null) { t.difficulty = d; t.difficultyParams = DifficultyParams.forPreset(d); } else { BotSettings.difficulty = d; BotSettings.difficultyParams = DifficultyParams.forPreset(d); } }
    private boolean gtUseCarting()           { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.useCarting       : BotSettings.useCarting; }
    private void    stUseCarting(boolean v)  { TeamManager.BotTeam t = scopedTeam(); if (t != null) t.useCarting       = v; else BotSettings.useCarting       = v; }
    private BotSettings.CartMode gtCartMode()             { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.cartMode        : BotSettings.cartMode; }
    private void    stCartMode(BotSettings.CartMode m)    { TeamManager.BotTeam t = scopedTeam(); if (t != null) t.cartMode        = m; else BotSettings.cartMode         = m; }

    private boolean gtWanderWhenIdle()       { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.wanderWhenIdle   : BotSettings.wanderWhenIdle; }
    private void stWanderWhenIdle(boolean v) { TeamManager.BotTeam t = scopedTeam(); if (t != null) t.wanderWhenIdle  = v; else BotSettings.wanderWhenIdle  = v; }
    private boolean gtIgnoreCreative()       { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.ignoreCreative  : BotSettings.ignoreCreative; }
    private void stIgnoreCreative(boolean v) { TeamManager.BotTeam t = scopedTeam(); if (t != null) t.ignoreCreative = v; else BotSettings.ignoreCreative = v; }
    private boolean gtUseEnderPearl()        { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.useEnderPearl    : BotSettings.useEnderPearl; }
    private void stUseEnderPearl(boolean v)  { TeamManager.BotTeam t = scopedTeam(); if (t != null) t.useEnderPearl  = v; else BotSettings.useEnderPearl  = v; }
    private boolean gtFastShieldCooldown()            { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.fastShieldCooldown  : BotSettings.fastShieldCooldown; }
    private void    stFastShieldCooldown(boolean v)   { TeamManager.BotTeam t = scopedTeam(); if (t != null) t.fastShieldCooldown = v; else BotSettings.fastShieldCooldown = v; }
    /**
     * Spear Dash, Pearl Catch and Stun Slam live on a nested techniques object of the team or of
     * BotSettings. The setters change a field on that object in place instead of assigning a new
     * object.
     */
    private boolean gtUseSpearDash()                  { TeamManager.BotTeam t = scopedTeam(); return (t != null ? t.techniques        : BotSettings.techniques).spearDash; }
    private void    stUseSpearDash(boolean v)         { TeamManager.BotTeam t = scopedTeam(); (t != null ? t.techniques       : BotSettings.techniques).spearDash = v; }
    private boolean gtShieldOnMaceDive()              { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.shieldOnMaceDive     : BotSettings.shieldOnMaceDive; }
    private void    stShieldOnMaceDive(boolean v)     { TeamManager.BotTeam t = scopedTeam(); if (t != null) t.shieldOnMaceDive    = v; else BotSettings.shieldOnMaceDive    = v; }
    private boolean gtUsePearlCatch()                 { TeamManager.BotTeam t = scopedTeam(); return (t != null ? t.techniques        : BotSettings.techniques).pearlCatch; }
    private void    stUsePearlCatch(boolean v)        { TeamManager.BotTeam t = scopedTeam(); (t != null ? t.techniques       : BotSettings.techniques).pearlCatch = v; }

    private boolean gtUseCobwebs()           { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.useCobwebs       : BotSettings.useCobwebs; }
    private void    stUseCobwebs(boolean v)  { TeamManager.BotTeam t = scopedTeam(); if (t != null) t.useCobwebs       = v; else BotSettings.useCobwebs       = v; }
    private boolean gtRiptideAnywhere()      { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.riptideAnywhere : BotSettings.riptideAnywhere; }
    private void    stRiptideAnywhere(boolean v){ TeamManager.BotTeam t = scopedTeam(); if (t != null) t.riptideAnywhere = v; else BotSettings.riptideAnywhere = v; }
    private boolean gtUseElytraMace()        { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.useElytraMace    : BotSettings.useElytraMace; }
    private void    stUseElytraMace(boolean v){ TeamManager.BotTeam t = scopedTeam(); if (t != null) t.useElytraMace    = v; else BotSettings.useElytraMace    = v; }
    private boolean gtUseElytraSpear()       { TeamManager.BotTeam t = scopedTeam(); return t != null ? t.useElytraSpear : BotSettings.useElytraSpear; }
    private void    stUseElytraSpear(boolean v){ TeamManager.BotTeam t = scopedTeam(); if (t != null) t.useElytraSpear = v; else BotSettings.useElytraSpear = v; }
    private boolean gtUseStunSlam()          { TeamManager.BotTeam t = scopedTeam(); return (t != null ? t.techniques      : BotSettings.techniques).stunSlam; }
    private void    stUseStunSlam(boolean v) { TeamManager.BotTeam t = scopedTeam(); (t != null ? t.techniques      : BotSettings.techniques).stunSlam = v; }

    /**
     * Treats accuracy as a fraction and rounds it to a whole percent for the difficulty tile; for
     * example 0.834 becomes 83.4 and then 83. The params object in the chosen scope must not be
     * null.
     */
    private int accuracyPercent() {
        TeamManager.BotTeam t = scopedTeam();
        DifficultyParams dp = t != null ? t.difficultyParams : BotSettings.difficultyParams;
        return (int) Math.round(dp.accuracy * 100.0);
    }

    // ── Click ─────────────────────────────────────────────────────────────────

    @Override
    public void method_7593(int slotId, int mouseBtn, class_1713 actionType, class_1657 player) {
        // Team guard: if this menu is team-scoped but the team no longer exists, lock it.
        if (teamScope != null && scopedTeam() == null) {
            // Only a class_3222 player receives the message; for any other player the click is
            // just dropped. The return covers every slot, including the player's own inventory, so
            // a team menu whose team is gone stops responding and the setters cannot fall back to
            // the global BotSettings fields.
            if (player instanceof class_3222 sp) {
                sp.method_64398(class_2561.method_43470(
                        "§c[TellaRix] Team '§e" + teamScope + "§c' no longer exists. Close this menu."));
            }
            return;
        }

        // Each simple toggle repeats one sequence: write the negated value, redraw that tile, call
        // method_34252, then save. Saving after every click means a change is persisted
        // immediately, not when the menu closes.
        if (slotId == SLOT_RIPTIDE_ANYWHERE) {
            stRiptideAnywhere(!gtRiptideAnywhere());
            refreshRiptideAnywhere();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_ARMOR) {
            stEquipArmor(!gtEquipArmor());
            refreshArmorToggle();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_REVENGE) {
            stRevengeMode(!gtRevengeMode());
            refreshRevengeToggle();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_BUNNYHOP) {
            // A switch expression over the enum has to cover every constant, so adding a
            // BunnyHopMode fails to compile until this cycle and both switches in
            // refreshBunnyHopSlot handle it. The order is OFF to ON to SMART and back to OFF.
            BotSettings.BunnyHopMode next = switch (gtBunnyHopMode()) {
                case OFF   -> BotSettings.BunnyHopMode.ON;
                case ON    -> BotSettings.BunnyHopMode.SMART;
                case SMART -> BotSettings.BunnyHopMode.OFF;
            };
            stBunnyHopMode(next);
            refreshBunnyHopSlot();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_RETREAT) {
            stRetreat(!gtRetreat());
            refreshRetreat();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_TGT_PLAYERS) {
            stTargetPlayers(!gtTargetPlayers());
            // If this click left no category on, Auto Target is forced off too. For example, with
            // only players on and Auto Target on, one click here turns both off and the Auto
            // Target tile shows as locked.
            if (!gtTargetPlayers() && !gtTargetBots() && !gtTargetMobs()) stAutoTarget(false);
            // Both tiles are redrawn: the target tile for its own state, and Auto Target for a
            // possible forced change or lock.
            refreshTargetPlayers(); refreshAutoTarget();
            method_34252(); persistSettings();
        } else if (slotId == SLOT_AUTO_TARGET) {
            // Allowed as long as any categorical target is enabled.
            if (!gtAutoTarget() && !gtTargetPlayers() && !gtTargetBots() && !gtTargetMobs()) return; // nothing to target
            // Reached when Auto Target is already on, since it can always be turned off, or when
            // at least one category is on. The check above keeps it from being switched on with
            // nothing to hunt.
            stAutoTarget(!gtAutoTarget());
            refreshAutoTarget();
            method_34252(); persistSettings();
        } else if (slotId == SLOT_TGT_BOTS) {
            stTargetBots(!gtTargetBots());
            // Same rule as for players: with players, bots and mobs all off, Auto Target cannot
            // stay on.
            if (!gtTargetPlayers() && !gtTargetBots() && !gtTargetMobs()) stAutoTarget(false);
            refreshTargetBots(); refreshAutoTarget();
            method_34252(); persistSettings();
        } else if (slotId == SLOT_TGT_MOBS) {
            stTargetMobs(!gtTargetMobs());
            // Same rule as the other two categories, checked after the mobs flag has been flipped.
            if (!gtTargetPlayers() && !gtTargetBots() && !gtTargetMobs()) stAutoTarget(false);
            refreshTargetMobs(); refreshAutoTarget();
            method_34252(); persistSettings();
        } else if (slotId == SLOT_USE_POTIONS) {
            stUsePotions(!gtUsePotions());
            refreshUsePotions();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_DIFFICULTY) {
            // Returns without calling the superclass, so the tile cannot be moved and no value
            // changes; the tile only points to the difficulty commands.
            return;
        } else if (slotId == SLOT_CARTING) {
            stUseCarting(!gtUseCarting());
            refreshCarting();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_CART_MODE) {
            // Cycles SMART, PRE_CART, PRE_RAIL, INSTA_CART, XBOW_CART and back to SMART. As with
            // the hop mode, a new CartMode constant must be added here and to both switches in
            // refreshCartMode.
            BotSettings.CartMode next = switch (gtCartMode()) {
                case SMART      -> BotSettings.CartMode.PRE_CART;
                case PRE_CART   -> BotSettings.CartMode.PRE_RAIL;
                case PRE_RAIL   -> BotSettings.CartMode.INSTA_CART;
                case INSTA_CART -> BotSettings.CartMode.XBOW_CART;
                case XBOW_CART      -> BotSettings.CartMode.SMART;
            };
            stCartMode(next);
            refreshCartMode();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_WANDER) {
            stWanderWhenIdle(!gtWanderWhenIdle());
            refreshWanderWhenIdle();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_IGNORE_CREATIVE) {
            stIgnoreCreative(!gtIgnoreCreative());
            refreshIgnoreCreative();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_ENDER_PEARL) {
            stUseEnderPearl(!gtUseEnderPearl());
            refreshEnderPearl();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_FAST_SHIELD_CD) {
            stFastShieldCooldown(!gtFastShieldCooldown());
            refreshFastShieldCooldown();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_SPEAR_DASH) {
            stUseSpearDash(!gtUseSpearDash());
            refreshSpearDash();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_SHIELD_MACE_DIVE) {
            stShieldOnMaceDive(!gtShieldOnMaceDive());
            refreshShieldOnMaceDive();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_PEARL_CATCH) {
            stUsePearlCatch(!gtUsePearlCatch());
            refreshPearlCatch();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_USE_COBWEBS) {
            stUseCobwebs(!gtUseCobwebs());
            refreshUseCobwebs();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_USE_ELYTRA_MACE) {
            stUseElytraMace(!gtUseElytraMace());
            refreshUseElytraMace();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_USE_ELYTRA_SPEAR) {
            stUseElytraSpear(!gtUseElytraSpear());
            refreshUseElytraSpear();
            method_34252();
            persistSettings();
        } else if (slotId == SLOT_STUN_SLAM) {
            stUseStunSlam(!gtUseStunSlam());
            refreshStunSlam();
            method_34252();
            persistSettings();
        } else {
            // Filler tiles and the player's inventory and hotbar slots are handled by the
            // superclass.
            super.method_7593(slotId, mouseBtn, actionType, player);
        }
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Answers true for any player without looking at it.
        return true;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int i) {
        // Returns the constant class_1799.field_8037 whatever the player and index.
        return class_1799.field_8037;
    }

    // ── Persistence ───────────────────────────────────────────────────────────

    private void persistSettings() {
        // Saving is skipped while TellaRix.SERVER is null. The toggle still changes in memory but is
        // not written out.
        if (TellaRix.SERVER != null) SettingsPersistence.save(TellaRix.SERVER);
    }

    // ── Item refreshes ────────────────────────────────────────────────────────

    private void refreshRiptideAnywhere() {
        // Every refresh method replaces the whole stack in its slot with a newly built one, so a
        // tile reflects the value read at that moment. It does not update by itself when the
        // setting is changed elsewhere while the menu is open.
        if (gtRiptideAnywhere()) {
            container.method_5447(SLOT_RIPTIDE_ANYWHERE, makeItem(class_1802.field_8547,
                    "§aRiptide Anywhere",
                    "§7Bots may riptide without rain or", "§7water (Trident Mace on dry ground).",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_RIPTIDE_ANYWHERE, makeItem(class_1802.field_8547,
                    "§cRiptide Anywhere",
                    "§7Trident Mace only when wet or raining.", "§7No water-bucket wetting.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshArmorToggle() {
        // Most toggles use field_8581 for on and field_8879 for off, so the icon shows the state.
        // Riptide and Stun Slam keep one icon in both states and differ only in their text.
        if (gtEquipArmor()) {
            container.method_5447(SLOT_ARMOR, makeItem(class_1802.field_8581,
                    "§aEquip Armor",
                    "§7Bots auto-equip better armour.",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_ARMOR, makeItem(class_1802.field_8879,
                    "§cEquip Armor",
                    "§7Bots will NOT equip armour.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshRevengeToggle() {
        if (gtRevengeMode()) {
            // The scope line appears only in the ON state and names the team when teamScope is
            // set.
            container.method_5447(SLOT_REVENGE, makeItem(class_1802.field_8581,
                    "§aRevenge Mode",
                    "§7Bots attack players who hit them.",
                    teamScope == null ? "§8(Global — bots not on a team.)" : "§8(Team — bots in §e" + teamScope + "§8.)",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_REVENGE, makeItem(class_1802.field_8879,
                    "§cRevenge Mode",
                    "§7Bots will NOT retaliate when hit.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshBunnyHopSlot() {
        // The icon, the name and the last lore line all come from this one read, so they stay
        // consistent within a single redraw.
        BotSettings.BunnyHopMode mode = gtBunnyHopMode();
        class_1792 icon = switch (mode) {
            case OFF   -> class_1802.field_8879;
            case ON    -> class_1802.field_8581;
            case SMART -> class_1802.field_8085;
        };
        String label = switch (mode) {
            case OFF   -> "§cOFF";
            case ON    -> "§aON";
            case SMART -> "§bSMART";
        };
        // The lore lists all three modes every time; only the name and the last line change with
        // the mode.
        container.method_5447(SLOT_BUNNYHOP, makeItem(icon,
                "§eBunny Hop: " + label,
                "§cOFF §8— never sprint-jump",
                "§aON §8— always sprint-jump when moving",
                "§bSMART §8— hop only when chasing/fleeing",
                "§8Click to cycle. [Currently: " + label + "§8]"));
    }

    private void refreshRetreat() {
        if (gtRetreat()) {
            container.method_5447(SLOT_RETREAT, makeItem(class_1802.field_8581,
                    "§aRetreat to Heal",
                    "§7Bots flee combat to eat food",
                    "§7when HP drops below 6 hearts.",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_RETREAT, makeItem(class_1802.field_8879,
                    "§cRetreat to Heal",
                    "§7Bots eat in place without fleeing.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshTargetPlayers() {
        // When overridden, the tile uses the filler icon field_8871 and a grey name in both
        // states. It still shows the stored value, so the player can see what the setting holds
        // under the override.
        boolean overridden = isTargetingOverridden();
        String note = overridden
                ? "§8Active attack mode overrides this. Use §e/tellarix teamtargets§8."
                : null;
        if (gtTargetPlayers()) {
            container.method_5447(SLOT_TGT_PLAYERS, note != null
                    ? makeItem(class_1802.field_8871, "§7Target Players §8[overridden]",
                            "§7Auto Target includes real players.",
                            note, "§8[Currently: §aON§8]")
                    : makeItem(class_1802.field_8581, "§aTarget Players",
                            "§7Auto Target includes real players.",
                            "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_TGT_PLAYERS, note != null
                    ? makeItem(class_1802.field_8871, "§7Target Players §8[overridden]",
                            "§7Auto Target excludes real players.",
                            note, "§8[Currently: §cOFF§8]")
                    : makeItem(class_1802.field_8879, "§cTarget Players",
                            "§7Auto Target excludes real players.",
                            "§8[Currently: §cOFF§8]"));
        }
    }

    /** Returns true when this team has a non-NONE target mode that will ignore autoTarget. */
    private boolean isTargetingOverridden() {
        // Global scope is never overridden, and a team that no longer exists counts as not
        // overridden.
        if (teamScope == null) return false;
        TeamManager.BotTeam t = scopedTeam();
        // Any TargetMode other than NONE counts, so every active attack mode marks the four target
        // tiles as overridden.
        return t != null && t.getMode() != TeamManager.TargetMode.NONE;
    }

    private void refreshAutoTarget() {
        // Branches are checked in a fixed order: override first, then ON, then the locked state,
        // then plain OFF. So a team with an active mode always shows the overridden tile, whatever
        // Auto Target holds.
        boolean overridden = isTargetingOverridden();
        boolean canEnable  = gtTargetPlayers() || gtTargetBots() || gtTargetMobs();

        if (overridden) {
            container.method_5447(SLOT_AUTO_TARGET, makeItem(class_1802.field_8871,
                    "§7Auto Target §8[overridden]",
                    "§8Active attack mode is set for this team.",
                    "§8Auto Target is ignored. Use §e/tellarix teamtargets§8.",
                    "§8[Currently: §" + (gtAutoTarget() ? "aON" : "cOFF") + "§8]"));
        } else if (gtAutoTarget()) {
            // Joins the enabled categories with " & ". For example, players off with bots and mobs
            // on gives "bots & mobs", and all three on gives "players & bots & mobs".
            String who = "";
            if (gtTargetPlayers()) who += "players";
            if (gtTargetBots())    who += (who.isEmpty() ? "" : " & ") + "bots";
            if (gtTargetMobs())    who += (who.isEmpty() ? "" : " & ") + "mobs";
            container.method_5447(SLOT_AUTO_TARGET, makeItem(class_1802.field_8581,
                    "§aAuto Target §a[ON]",
                    "§7Hunting: §e" + who,
                    "§8[Currently: §aON§8]"));
        } else if (!canEnable) {
            // Matches the click guard: with Auto Target off and no category on, a click on this
            // tile does nothing, and the tile says so.
            container.method_5447(SLOT_AUTO_TARGET, makeItem(class_1802.field_8871,
                    "§7Auto Target §8[Locked]",
                    "§cEnable Target Players,", "§cTarget Bots, or Target Mobs first.",
                    "§8[Currently: OFF — nothing to target]"));
        } else {
            // The idle line differs between global scope and team scope.
            container.method_5447(SLOT_AUTO_TARGET, makeItem(class_1802.field_8879,
                    "§cAuto Target §c[OFF]",
                    teamScope == null ? "§7Teamless bots will idle when directive is off."
                                      : "§7This team's bots idle when directive is §eNONE§7.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshTargetBots() {
        // Same override rule and layout as refreshTargetPlayers; only the text differs.
        boolean overridden = isTargetingOverridden();
        String note = overridden
                ? "§8Active attack mode overrides this. Use §e/tellarix teamtargets§8."
                : null;
        if (gtTargetBots()) {
            container.method_5447(SLOT_TGT_BOTS, note != null
                    ? makeItem(class_1802.field_8871, "§7Target Other Bots §8[overridden]",
                            "§7Auto Target includes other bots.",
                            note, "§8[Currently: §aON§8]")
                    : makeItem(class_1802.field_8581, "§aTarget Other Bots",
                            "§7Auto Target includes other bots.",
                            "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_TGT_BOTS, note != null
                    ? makeItem(class_1802.field_8871, "§7Target Other Bots §8[overridden]",
                            "§7Auto Target excludes other bots.",
                            note, "§8[Currently: §cOFF§8]")
                    : makeItem(class_1802.field_8879, "§cTarget Other Bots",
                            "§7Auto Target excludes other bots.",
                            "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshTargetMobs() {
        // Same override rule as the other target tiles; only the ON tile without override carries
        // an extra lore line.
        boolean overridden = isTargetingOverridden();
        String note = overridden
                ? "§8Active attack mode overrides this. Use §e/tellarix teamtargets§8."
                : null;
        if (gtTargetMobs()) {
            container.method_5447(SLOT_TGT_MOBS, note != null
                    ? makeItem(class_1802.field_8871, "§7Target Mobs §8[overridden]",
                            "§7Auto Target includes hostile mobs.",
                            note, "§8[Currently: §aON§8]")
                    : makeItem(class_1802.field_8581, "§aTarget Mobs",
                            "§7Auto Target includes hostile mobs",
                            "§7(zombies, skeletons, etc.).",
                            "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_TGT_MOBS, note != null
                    ? makeItem(class_1802.field_8871, "§7Target Mobs §8[overridden]",
                            "§7Auto Target excludes hostile mobs.",
                            note, "§8[Currently: §cOFF§8]")
                    : makeItem(class_1802.field_8879, "§cTarget Mobs",
                            "§7Auto Target excludes hostile mobs.",
                            "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshUsePotions() {
        // Like every boolean tile, redrawn only at construction and after a click on its own slot.
        if (gtUsePotions()) {
            container.method_5447(SLOT_USE_POTIONS, makeItem(class_1802.field_8581,
                    "§aUse Potions",
                    "§7Bots pot up at fight start,",
                    "§7re-pot when effects expire,",
                    "§7and splash Instant Health when low.",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_USE_POTIONS, makeItem(class_1802.field_8879,
                    "§cUse Potions",
                    "§7Bots will NOT use potions.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshDifficulty() {
        // Built only in the constructor, since the difficulty click returns before any redraw. The
        // accuracy shown is therefore the value at the moment the menu opened.
        container.method_5447(SLOT_DIFFICULTY, makeItem(class_1802.field_8407,
                "§fDifficulty §8(command-driven)",
                "§7Per-knob now — no preset picker here.",
                "§e/tellarix difficulty list §7— show all knobs",
                "§e/tellarix difficulty <knob> <value> §7— set one",
                "§e/tellarix teamdifficulty <team> <knob> <value> §7— per team",
                "§8[Accuracy currently " + accuracyPercent() + "%]"));
    }

    private void refreshCarting() {
        if (gtUseCarting()) {
            container.method_5447(SLOT_CARTING, makeItem(class_1802.field_8581,
                    "§aTNT Carting",
                    "§7Bots use TNT minecart PvP",
                    "§7when they have the right items.",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_CARTING, makeItem(class_1802.field_8879,
                    "§cTNT Carting",
                    "§7Bots will NOT use TNT minecarts.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshCartMode() {
        BotSettings.CartMode mode = gtCartMode();
        // The icon is the same for every mode; only the name and the description change.
        class_1792 icon = class_1802.field_8703;
        String label = switch (mode) {
            case SMART      -> "§bSMART";
            case PRE_CART   -> "§aPRE-CART";
            case PRE_RAIL   -> "§ePRE-RAIL";
            case INSTA_CART -> "§6INSTA-CART";
            case XBOW_CART      -> "§cXBOW-CART";
        };
        // Each description is passed as a single lore line under the name.
        String desc = switch (mode) {
            case SMART      -> "§7Picks per cart: xbow for damage, insta to finish";
            case PRE_CART   -> "§7Rail → Cart → Flame Bow";
            case PRE_RAIL   -> "§7Rail → Flame Bow → Cart";
            case INSTA_CART -> "§7Flame Bow → Rail → Cart";
            case XBOW_CART      -> "§7Rail → Cart → Flint → XBow";
        };
        // Unlike the toggles, this tile has no Currently line; the mode is shown in the name.
        container.method_5447(SLOT_CART_MODE, makeItem(icon,
                "§eCart Mode: " + label, desc, "§8Click to cycle."));
    }

    private void refreshWanderWhenIdle() {
        if (gtWanderWhenIdle()) {
            // The 10-block radius is fixed tile text; this class only flips the boolean.
            container.method_5447(SLOT_WANDER, makeItem(class_1802.field_8581,
                    "§aWander When Idle",
                    "§7Bots wander within 10 blocks of",
                    "§7their spawn position when idle.",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_WANDER, makeItem(class_1802.field_8879,
                    "§cWander When Idle",
                    "§7Bots stand still when idle.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshEnderPearl() {
        if (gtUseEnderPearl()) {
            container.method_5447(SLOT_ENDER_PEARL, makeItem(class_1802.field_8581,
                    "§aEnder Pearl Escape",
                    "§7On low HP, bots throw an ender pearl",
                    "§775–10 blocks away instead of retreating.",
                    "§7Pearl will not clip through walls.",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_ENDER_PEARL, makeItem(class_1802.field_8879,
                    "§cEnder Pearl Escape",
                    "§7Bots will retreat on foot when low HP.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshFastShieldCooldown() {
        if (gtFastShieldCooldown()) {
            // The 2.5 s and 5 s figures are fixed text; this class only flips the boolean.
            container.method_5447(SLOT_FAST_SHIELD_CD, makeItem(class_1802.field_8581,
                    "§aFast Shield Cooldown",
                    "§7Shield disable cooldown is §a2.5s §7(50 ticks).",
                    "§8(Vanilla default: 5s / 100 ticks.)",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_FAST_SHIELD_CD, makeItem(class_1802.field_8879,
                    "§cFast Shield Cooldown",
                    "§7Shield disable cooldown is §c5s §7(vanilla, 100 ticks).",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshShieldOnMaceDive() {
        if (gtShieldOnMaceDive()) {
            container.method_5447(SLOT_SHIELD_MACE_DIVE, makeItem(class_1802.field_8581,
                    "§aShield on Mace Dive",
                    "§7Bot raises a shield when an enemy falls onto it from above.",
                    "§7Offhand shield when available; main hand if totem is offhand.",
                    "§7Works during /tellarix movement freeze (no dodge sprint).",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_SHIELD_MACE_DIVE, makeItem(class_1802.field_8879,
                    "§cShield on Mace Dive",
                    "§7Bot will not raise a shield during incoming fall attacks.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshSpearDash() {
        if (gtUseSpearDash()) {
            container.method_5447(SLOT_SPEAR_DASH, makeItem(class_1802.field_8581,
                    "§aSpear Dash",
                    "§7At the apex of a wind-charge launch, bots",
                    "§7spear-dash horizontally to close the gap",
                    "§7before smashing with the mace.",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_SPEAR_DASH, makeItem(class_1802.field_8879,
                    "§cSpear Dash",
                    "§7Bots fall straight down without dashing",
                    "§7after a wind-charge launch.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshPearlCatch() {
        if (gtUsePearlCatch()) {
            container.method_5447(SLOT_PEARL_CATCH, makeItem(class_1802.field_8581,
                    "§aPearl Catch",
                    "§7Fire a wind charge up, then 1 tick later",
                    "§7throw an ender pearl up — stacking both",
                    "§7launches for bigger fall height & mace damage.",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_PEARL_CATCH, makeItem(class_1802.field_8879,
                    "§cPearl Catch",
                    "§7Bots will NOT use the pearl-catch combo.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshIgnoreCreative() {
        if (gtIgnoreCreative()) {
            container.method_5447(SLOT_IGNORE_CREATIVE, makeItem(class_1802.field_8581,
                    "§aIgnore Creative Players",
                    "§7Bots will NOT attack or retaliate",
                    "§7against players in creative mode.",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_IGNORE_CREATIVE, makeItem(class_1802.field_8879,
                    "§cIgnore Creative Players",
                    "§7Bots will attack creative mode",
                    "§7players like any other target.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshUseCobwebs() {
        if (gtUseCobwebs()) {
            container.method_5447(SLOT_USE_COBWEBS, makeItem(class_1802.field_8581,
                    "§aUse Cobwebs",
                    "§7Bots place cobwebs to slow targets",
                    "§7when low HP or setting up a crit.",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_USE_COBWEBS, makeItem(class_1802.field_8879,
                    "§cUse Cobwebs",
                    "§7Bots will NOT place cobwebs.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshUseElytraMace() {
        if (gtUseElytraMace()) {
            container.method_5447(SLOT_USE_ELYTRA_MACE, makeItem(class_1802.field_8581,
                    "§aElytra-Mace Combo",
                    "§7Bots use elytra + wind charge to",
                    "§7launch a mace dive onto targets.",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_USE_ELYTRA_MACE, makeItem(class_1802.field_8879,
                    "§cElytra-Mace Combo",
                    "§7Bots will NOT use elytra-mace dives.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshUseElytraSpear() {
        if (gtUseElytraSpear()) {
            container.method_5447(SLOT_USE_ELYTRA_SPEAR, makeItem(class_1802.field_8581,
                    "§aElytra-Spear Fly-Through",
                    "§7Bots rocket-fly with a spear's charge",
                    "§7attack, ramming targets for speed damage.",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_USE_ELYTRA_SPEAR, makeItem(class_1802.field_8879,
                    "§cElytra-Spear Fly-Through",
                    "§7Bots will NOT use elytra-spear flights.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    private void refreshStunSlam() {
        if (gtUseStunSlam()) {
            container.method_5447(SLOT_STUN_SLAM, makeItem(class_1802.field_49814,
                    "§aStun Slam",
                    "§7On mace smash, axe-disable a raised",
                    "§7shield first, then immediately smash.",
                    "§8[Currently: §aON§8]"));
        } else {
            container.method_5447(SLOT_STUN_SLAM, makeItem(class_1802.field_49814,
                    "§cStun Slam",
                    "§7Bots smash without the pre-axe",
                    "§7shield break on blocking targets.",
                    "§8[Currently: §cOFF§8]"));
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static class_1799 makeItem(class_1792 item, String name, String... loreLines) {
        // Builds a one-item stack and sets its name component. The name and every lore line pass
        // through the same style call, so all text on a tile is styled alike.
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631,
                class_2561.method_43470(name).method_10862(class_2583.field_24360.method_10978(false)));
        // With no lore lines, as for the filler, no lore component is set at all.
        if (loreLines.length > 0) {
            java.util.List<class_2561> lines = Arrays.stream(loreLines)
                    .map(l -> (class_2561) class_2561.method_43470(l).method_10862(class_2583.field_24360.method_10978(false)))
                    .toList();
            // The lines keep the order of the arguments, so the state line passed last is shown
            // last.
            stack.method_57379(class_9334.field_49632, new class_9290(lines));
        }
        return stack;
    }

    /**
     * Both overrides return false for any player and any stack. This keeps the menu's tiles from
     * being changed through slot interaction, while clicks on them still reach method_7593.
     */
    private static final class LockedSlot extends class_1735 {
        /**
         * Takes the same container, index and position arguments as the plain slots used for the
         * player inventory.
         */
        LockedSlot(class_1277 c, int i, int x, int y) { super(c, i, x, y); }

        @Override public boolean method_7674(class_1657 p) { return false; }
        @Override public boolean method_7680(class_1799 s) { return false; }
    }
}
