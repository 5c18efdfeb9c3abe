package net.minecraft;

/** Stand-in for the game's door block: only what this mod calls. */
public class class_2323 extends class_2248 {
    public static final class_2741.Prop<Boolean> field_10945 = new class_2741.Prop<>("open");
    public static final class_2741.Prop<class_2756> field_10946 = new class_2741.Prop<>("half");

    private final SetType type;

    public class_2323(boolean openableByHand) {
        super(true);
        type = new SetType(openableByHand);
        // Only open gets a default; the game's door state also holds half, facing, hinge and
        // powered.
        standinProperty(field_10945, false);
    }

    public SetType method_51169() { return type; }

    /** The door's material kind; comp_1471 tells whether a hand can open it. */
    public record SetType(boolean comp_1471) { }
}
