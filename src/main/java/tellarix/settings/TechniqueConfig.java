package tellarix.settings;

/**
 * Advanced combat techniques, switched on and off per scope (global or a team) with
 * /tellarix techniques. TechniquesCli offers every boolean field here by its lowercased name.
 */
public final class TechniqueConfig implements Cloneable {

    /** How the axe-then-mace combo is timed (see util.StunSlam). */
    public enum StunSlamVariant {
        /** Axe and mace hit on the same tick. */
        LEGACY_1TICK,
        /** Mace selected right after the axe hit, smash on the next tick. */
        OPTIMAL,
        /** Wait 2 ticks after the axe hit, swap to the mace, smash on the tick after. */
        DELAYED
    }

    /**
     * TechniquesCli reads and writes the boolean fields by reflection on their exact names, so
     * renaming one breaks those commands at run time.
     */
    public boolean pearlGrapple = true;
    public boolean hotbarShieldTracking = true;
    public boolean groundBackstab = true;
    public boolean shieldDrain = true;
    public boolean spearDash = true;
    public boolean stunSlam = true;
    public boolean pearlCatch = true;
    public boolean pearlCatchGlide = false;
    public StunSlamVariant stunSlamVariant = StunSlamVariant.OPTIMAL;

    /**
     * The clone is shallow. That is enough here because every field is a primitive or an enum
     * constant, so the copy shares no mutable state.
     */
    public TechniqueConfig copy() {
        try {
            return (TechniqueConfig) clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
