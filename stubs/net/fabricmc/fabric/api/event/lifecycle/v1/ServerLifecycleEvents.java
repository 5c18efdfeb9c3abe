package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/** Stand-in for the loader API's server lifecycle events, fired by the stand-in host. */
public final class ServerLifecycleEvents {
    public static final Event<Listener> SERVER_STARTING = event();
    public static final Event<Listener> SERVER_STARTED = event();
    public static final Event<Listener> SERVER_STOPPING = event();

    public interface Listener { void on(MinecraftServer server); }

    private static Event<Listener> event() {
        return new Event<>(ls -> server -> ls.forEach(l -> l.on(server)));
    }
}
