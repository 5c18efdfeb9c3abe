package tellarix.fakeplayer;

import net.minecraft.class_1297;

public final class FakePlayerSettings {

    /**
     * Only static constants and one static helper; the private constructor keeps the class from
     * being instantiated.
     */
    private FakePlayerSettings() {
    }

    public static final boolean creativeNoClip = false;

    public static final double creativeFlySpeed = 1.0D;

    public static final double creativeFlyDrag = 0.09D;

    public static final boolean allowSpawningOfflinePlayers = true;

    public static final boolean allowListingBotPlayers = true;
    /**
     * Plain int constant; with allowListingBotPlayers and the bot lag flags, fixed at compile
     * time, so changing any of them means rebuilding.
     */
    public static final int botPingToTicks = 25;

    public  static final boolean botLagAttacks = false;
    public  static final boolean botLagUses = false;


    // ============ Shields ============

    public static final boolean shieldStunning = false;
    /**
     * Used alongside shieldStunning, which is false here.
     */
    public static final int shieldStunningWindow = 3;

    public static final int shieldDelayTicks = 5;


    // Creative no-clip flight is never active with these settings
    public static boolean isCreativeNoClipFlying(class_1297 entity) {
        // Ignores the entity and does not read creativeNoClip, so setting that flag to true has no
        // effect here.
        return false;

    }

    // ========== Explosions Section ==========

    public enum ExplosionNoDmgMode {TRUE, FALSE, MOST;

        public boolean enabled() {
            // TRUE and MOST both count as enabled, so callers that only check enabled() treat the
            // two modes alike.
            return this != FALSE;
        }
    }

    /**
     * Disables explosion block damaging in one of the three modes.
     *
     * For the {@link ExplosionNoDmgMode#FALSE} mode nothing is changed.
     */
    public static final ExplosionNoDmgMode explosionNoBlockDamage = ExplosionNoDmgMode.FALSE;

    /**
     * Disables fire placement during explosions.
     */
    public static final boolean explosionNoFire = false;

    // ========== Wind Charge Section ==========

    /**
     * Stops wind charges from activating the blocks they hit.
     */
    public static final boolean windChargeNoTrigger = false;

    // Nbt
    public static final boolean editablePlayerNbt = false;

    // Tps
    public static final boolean clientsIgnoreSlowTickRate = false;

    public static final boolean xpNoCooldown = false;


    // ========== Misc Entity Projectiles ==========

    public static final boolean noProjectileRandom = false;

    public static final boolean deleteChunkEntities = false;

    public static final boolean rainThroughMovingPiston = false;


    public static final boolean shulkerBoxAlwaysDrops = false;





    public static final boolean disableExperimentalScreen = false;



}
