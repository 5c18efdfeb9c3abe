package net.minecraft;

/** Stand-in for the game's equipment slot: only what this mod calls. */
public enum class_1304 {
    /**
     * The game's slot enum also has an off-hand slot, which this stub leaves out.
     */
    field_6173(-1), // main hand (the selected hotbar slot)
    field_6166(36), // feet
    field_6172(37), // legs
    field_6174(38), // chest
    field_6169(39); // head

    /** The player inventory slot this equipment slot is kept in. */
    final int invSlot;

    class_1304(int invSlot) { this.invSlot = invSlot; }
}
