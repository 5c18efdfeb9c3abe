package tellarix.fakeplayer.bot;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * A fake player: a server player with no client behind it. It joins through the player list like
 * anyone else; PlayerListMixin runs {@link #fixStartingPosition} and gives it a BotPlayerNetHandler.
 */
public class BotPlayer extends class_3222 {
    /** Skins parked by name until that bot's profile is made, as "textures" properties. */
    private static final Map<String, Property> PENDING_SKINS = new ConcurrentHashMap<>();

    /** Puts the bot where it was spawned; run during placement, before the player list reads its world. */
    public Runnable fixStartingPosition = () -> { };

    public BotPlayer(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(server, world, profile);
    }

    /** The skin (texture value and signature) the next bot of that name will wear. */
    public static void setPendingSkin(String name, String value, String signature) {
        // Keyed in lower case, so the skin matches a bot name in any case. A later call for the
        // same name replaces the parked skin.
        PENDING_SKINS.put(name.toLowerCase(Locale.ROOT), new Property("textures", value, signature));
    }

    /** The bot's offline-mode profile, with the skin parked for its name, if any. */
    public static GameProfile makeProfile(String name) {
        // This is the offline-mode UUID scheme, so a given name always gets the same UUID.
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        // The skin is removed on use, so it goes to one bot only. Later bots of that name get none
        // unless a skin is parked again.
        Property skin = PENDING_SKINS.remove(name.toLowerCase(Locale.ROOT));
        if (skin != null) profile.properties().put("textures", skin);
        return profile;
    }

    /** A bot that, once placed, stands at (x, y, z) facing yaw and pitch in the given world. */
    public static BotPlayer create(MinecraftServer server, class_3218 world, GameProfile profile,
                                   double x, double y, double z, float yaw, float pitch) {
        BotPlayer bot = new BotPlayer(server, world, profile);
        // This is only stored here. PlayerListMixin runs it during placement, so this spot and
        // facing are the ones that hold.
        bot.fixStartingPosition = () -> {
            bot.method_5859(x, y, z);
            bot.method_36456(yaw);
            bot.method_36457(pitch);
            bot.method_5847(yaw);
            bot.method_5636(yaw);
        };
        return bot;
    }
}
