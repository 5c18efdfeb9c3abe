package tellarix.compat;

import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

import tellarix.TellaRix;

/**
 * Safe gate for LuckPerms integration.
 *
 * <p>{@link LuckPermsHook} pre-loads the bot's LuckPerms user before it is spawned.
 * LuckPerms is referenced ONLY inside {@link LuckPermsHook}; this class guards every call
 * behind a mod-loaded presence check so TellaRix still runs without LuckPerms.
 */
public final class LuckPermsCompat {
    private LuckPermsCompat() {}

    /**
     * Read once at class init; the loaded-mod set is fixed by then, so later calls never re-query
     * the loader.
     */
    private static final boolean PRESENT = FabricLoader.getInstance().isModLoaded("luckperms");

    /** True when LuckPerms is installed on this server. */
    public static boolean isPresent() {
        return PRESENT;
    }

    /**
     * Creates/loads the bot's LuckPerms user, blocking the calling thread for at most a
     * few seconds. Safe to call with LuckPerms absent or if anything fails.
     */
    public static void preloadUser(UUID uuid, String name) {
        if (!PRESENT) {
            return;
        }
        try {
            LuckPermsHook.preloadUser(uuid, name);
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] LuckPerms pre-load for '{}' failed (spawning anyway): {}", name, t.toString());
        }
    }
}
