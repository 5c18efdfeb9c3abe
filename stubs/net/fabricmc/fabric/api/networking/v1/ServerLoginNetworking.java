package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.function.BiFunction;
import net.minecraft.class_2535;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for the loader API's server login networking: login-query receivers per channel, and the
 * in-process query exchange the stand-in's join path runs.
 */
public final class ServerLoginNetworking {
    private static final Map<class_2960, QueryResponseHandler> RECEIVERS = new LinkedHashMap<>();

    public interface PacketSender { void sendPacket(class_2960 channel, class_2540 buf); }

    public interface Synchronizer { void waitFor(Future<?> future); }

    public interface QueryResponseHandler {
        void receive(MinecraftServer server, class_2535 handler, boolean understood, class_2540 buf,
                     Synchronizer synchronizer, PacketSender responseSender);
    }

    public static boolean registerGlobalReceiver(class_2960 channel, QueryResponseHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /**
     * Runs the login queries for a joining connection: QUERY_START listeners send queries, the client
     * answers each (null: not understood), and the channel's receiver gets the answer.
     */
    public static void standinLogin(MinecraftServer server, class_2535 connection,
                                    BiFunction<class_2960, class_2540, class_2540> client) {
        // Keyed by channel, so a second query on one channel replaces the first; the API sends
        // every query.
        Map<class_2960, class_2540> queries = new LinkedHashMap<>();
        Synchronizer sync = future -> {
            try { future.get(); } catch (Exception e) { throw new IllegalStateException(e); }
        };
        PacketSender sender = queries::put;
        ServerLoginConnectionEvents.QUERY_START.invoker().onLoginStart(connection, server, sender, sync);
        queries.forEach((channel, buf) -> {
            class_2540 reply = client.apply(channel, buf);
            QueryResponseHandler receiver = RECEIVERS.get(channel);
            if (receiver != null) receiver.receive(server, connection, reply != null, reply, sync, sender);
        });
    }
}
