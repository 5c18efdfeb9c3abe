package tellarix.util;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Colours a player's name tag by giving the player a custom name in that colour.
 */
public final class NameTagColour {

    /** The colour names, indexed by their formatting code (0-9, a-f). */
    public static final String[] COLOURS = {
        "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
        "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white"
    };

    private NameTagColour() {}

    /** True for a colour name (any case) or "none". */
    public static boolean isValid(String colour) {
        // Unlike apply, null is not valid here.
        return colour != null && (colour.equalsIgnoreCase("none") || code(colour) >= 0);
    }

    /** Null, "none" or an unknown name clears the custom name, so the plain tag shows again. */
    public static void apply(MinecraftServer server, class_3222 player, String colour) {
        int code = colour == null ? -1 : code(colour);
        // The index becomes one hex digit after the section sign: gold, index 6, gives "§6"; red,
        // index 12, gives "§c".
        player.method_5665(code < 0 ? null
                : class_2561.method_43470("§" + Character.forDigit(code, 16) + player.method_5477().getString()));
    }

    private static int code(String colour) {
        // Locale.ROOT keeps lower-casing the same in every default locale.
        String c = colour.toLowerCase(Locale.ROOT);
        for (int i = 0; i < COLOURS.length; i++) if (COLOURS[i].equals(c)) return i;
        return -1;
    }
}
