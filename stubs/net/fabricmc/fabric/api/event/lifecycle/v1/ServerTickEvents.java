package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/** Stand-in for the loader API's server tick event, fired by the stand-in host after each tick. */
public final class ServerTickEvents {
    public static final Event<EndTick> END_SERVER_TICK =
            new Event<>(ls -> server -> ls.forEach(l -> l.onEndTick(server)));

    public interface EndTick { void onEndTick(MinecraftServer server); }
}
