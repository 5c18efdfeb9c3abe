package tellarix.compat;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;

import tellarix.TellaRix;

/**
 * Talks to the LuckPerms API. Reached ONLY after the presence check in
 * {@link LuckPermsCompat}, so when LuckPerms is absent this class is never used.
 */
final class LuckPermsHook {
    private static final long LOAD_TIMEOUT_SECONDS = 5L;

    private LuckPermsHook() {}

    /** Blocks the calling thread until LuckPerms has the bot's data or the timeout passes. */
    static void preloadUser(UUID uuid, String name) throws Exception {
        // Throws IllegalStateException if the LuckPerms API is not loaded yet.
        LuckPerms lp = LuckPermsProvider.get();
        // get() with a timeout bounds the block at five seconds; on timeout it throws
        // TimeoutException, which the caller logs before spawning anyway.
        lp.getUserManager().loadUser(uuid, name).get(LOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        TellaRix.LOGGER.info("[TellaRix] Pre-loaded LuckPerms data for bot '{}' so it won't be kicked on join.", name);
    }
}
