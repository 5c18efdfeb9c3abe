package net.minecraft;

/** Stand-in for the game's food component: nutrition and (absolute) saturation. */
public record class_4174(int comp_2491, float comp_2492) {
    class_2520 toNbt() {
        class_2487 c = new class_2487();
        c.method_10569("nutrition", comp_2491);
        c.method_10566("saturation", new class_2520.Num((byte) 5, comp_2492));
        return c;
    }

    static class_4174 fromNbt(class_2520 tag) {
        class_2487 c = (class_2487) tag;
        return new class_4174(c.method_68083("nutrition", 0), c.method_10580("saturation") instanceof class_2520.Num n ? n.value().floatValue() : 0f);
    }
}
