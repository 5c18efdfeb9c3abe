package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2535;
import net.minecraft.server.MinecraftServer;

/** Stand-in for the loader API's login event: fired when a joining connection's login queries start. */
public final class ServerLoginConnectionEvents {
    public static final Event<QueryStart> QUERY_START = new Event<>(ls -> (handler, server, sender, sync) ->
            ls.forEach(l -> l.onLoginStart(handler, server, sender, sync)));

    public interface QueryStart {
        void onLoginStart(class_2535 handler, MinecraftServer server, ServerLoginNetworking.PacketSender sender,
                          ServerLoginNetworking.Synchronizer synchronizer);
    }
}
