package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import net.minecraft.class_2535;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** Stand-in for the loader API's client login networking: answers the server's login queries. */
public final class ClientLoginNetworking {
    private static final Map<class_2960, QueryRequestHandler> RECEIVERS = new HashMap<>();

    public interface QueryRequestHandler {
        CompletableFuture<class_2540> receive(class_310 client, class_2535 handler, class_2540 buf,
                                              Consumer<Future<?>> listenerAdder);
    }

    public static boolean registerGlobalReceiver(class_2960 channel, QueryRequestHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** The client's answer to one login query, or null when no receiver understands the channel. */
    public static class_2540 standinAnswer(class_310 client, class_2535 connection, class_2960 channel, class_2540 buf) {
        QueryRequestHandler handler = RECEIVERS.get(channel);
        return handler == null ? null : handler.receive(client, connection, buf, f -> { }).join();
    }
}
