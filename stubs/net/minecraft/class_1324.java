package net.minecraft;

/** Stand-in for the game's attribute instance (an entity's base value of one attribute): only what this mod calls. */
public class class_1324 {
    private double base;

    class_1324(class_5134 attribute) { base = attribute.defaultValue; }

    public double method_6201() { return base; }
    public void method_6192(double base) { this.base = base; }
}
