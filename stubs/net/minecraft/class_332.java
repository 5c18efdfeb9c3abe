package net.minecraft;

/** Stand-in for the game's GUI draw context: only what this mod calls, recorded as rectangles into the GUI render state. */
public class class_332 {
    private final class_11246 state;
    private final int width, height;

    public class_332(class_310 client, class_11246 state, int width, int height) {
        this.state = state;
        this.width = width;
        this.height = height;
    }

    public int method_51421() { return width; }
    public int method_51443() { return height; }

    public void method_52706(class_10799 pipeline, class_2960 sprite, int x, int y, int w, int h) {
        method_52707(pipeline, sprite, x, y, w, h, -1);
    }

    /**
     * A sprite tinted by an ARGB colour: a rectangle in its kind's colour (hearts red, food brown, armour grey ...; an
     * empty slot darker), inset by a pixel as sprites have clear edges; a "half" one fills its left half.
     */
    public void method_52707(class_10799 pipeline, class_2960 sprite, int x, int y, int w, int h, int argb) {
        String p = sprite.method_12832();
        int c = p.contains("absorbing") ? 0xE8C020 : p.contains("heart") ? 0xD82020 : p.contains("food") ? 0xB06A30
                : p.contains("armor") ? 0xC8C8D8 : p.contains("selection") ? 0xF0F0F0 : p.contains("effect_background") ? 0x505068
                : p.contains("hotbar") ? 0x303030 : p.hashCode() | 0x404040;
        if (p.contains("container") || p.contains("empty")) c = c >> 2 & 0x3F3F3F;
        int tint = 0xFF000000;
        for (int s = 0; s < 24; s += 8) tint |= (c >> s & 0xFF) * (argb >> s & 0xFF) / 255 << s;
        standinFill(x + 1, y + 1, p.contains("half") ? x + w / 2 : x + w - 1, y + h - 1, tint & 0xFFFFFF | (argb >>> 24) << 24);
    }

    /** An item: a 16x16 square in a colour taken from the item's id. */
    public void method_51427(class_1799 stack, int x, int y) {
        class_2960 id = class_2378.of(class_7924.field_41197).method_10221(stack.method_7909());
        standinFill(x, y, x + 16, y + 16, 0xFF404040 | String.valueOf(id).hashCode());
    }

    /** An item's decorations: its count, when more than one, at the square's bottom right. */
    public void method_51431(Font font, class_1799 stack, int x, int y) {
        // Only the count: the game also draws the durability bar and the cooldown overlay here.
        String n = String.valueOf(stack.method_7947());
        if (stack.method_7947() > 1) font.standinDraw(this, n, x + 17 - 4 * n.length(), y + 11, 0xFFFFFFFF);
    }

    /** Stand-in: records a filled rectangle [x0, x1) x [y0, y1) in GUI coordinates. */
    public void standinFill(int x0, int y0, int x1, int y1, int argb) { state.standinRects.add(new int[] {x0, y0, x1, y1, argb}); }

    /** The text renderer: a 3x5 pixel font of the digits (all the mod's HUD writes). */
    public static final class Font {
        private static final int[] DIGITS = {0x7b6f, 0x2c97, 0x73e7, 0x73cf, 0x5bc9, 0x79cf, 0x79ef, 0x7249, 0x7bef, 0x7bcf};

        public void standinDraw(class_332 g, String digits, int x, int y, int argb) {
            for (int i = 0; i < digits.length(); i++, x += 4)
                for (int bit = 0; bit < 15; bit++)
                    if ((DIGITS[digits.charAt(i) - '0'] >> 14 - bit & 1) != 0)
                        g.standinFill(x + bit % 3, y + bit / 3, x + bit % 3 + 1, y + bit / 3 + 1, argb);
        }
    }
}
