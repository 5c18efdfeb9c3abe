package dev.emi.trinkets.data;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

/** Stand-in for the Trinkets mod's entity slot loader: syncs the trinket slots to each player who joins. */
public class EntitySlotLoader implements ModInitializer {
    public static final EntitySlotLoader SERVER = new EntitySlotLoader();
    /** Names of the players the slots were synced to (nothing goes over a network in the stand-in). */
    public final Set<String> synced = ConcurrentHashMap.newKeySet();

    /** The mod's entrypoint: hooks the sync into the player list's joins. */
    @Override public void onInitialize() { class_3324.standinJoinHooks.add(SERVER::sync); }

    public void sync(class_3222 player) {
        synced.add(player.method_5820());
        org.slf4j.LoggerFactory.getLogger("trinkets").info("Synced trinket slots to {}", player.method_5820());
    }
}
