package standin;

import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for the game host's start, run inside the transforming class loader: the mods' entrypoints, the
 * server with its lifecycle events and worlds, then the console until it says stop.
 */
public final class Host {
    public static int run(boolean client, Path runDir, InputStream in, PrintStream out, long tickMillis) throws Exception {
        FabricLoader loader = FabricLoader.standinInit(client ? EnvType.CLIENT : EnvType.SERVER, runDir);
        for (ModInitializer mod : loader.getEntrypoints("main", ModInitializer.class)) mod.onInitialize();
        MinecraftServer server = new MinecraftServer(runDir);
        server.standinOut = out;
        CommandRegistrationCallback.EVENT.invoker().register(server.standinCommands().standinDispatcher(),
                server.method_30611(), !client);
        ServerLifecycleEvents.SERVER_STARTING.invoker().on(server);
        server.method_3735();
        ServerLifecycleEvents.SERVER_STARTED.invoker().on(server);
        new Console(server, out).run(in, tickMillis);
        ServerLifecycleEvents.SERVER_STOPPING.invoker().on(server);
        return 0;
    }
}
