package standin;

import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
import net.minecraft.class_310;
import net.minecraft.server.MinecraftServer;
import standin.services.ExtensionSource;
import standin.services.SkinService;

/**
 * Stand-in for the game host's start, run inside the transforming class loader: the mods' entrypoints, the
 * server with its lifecycle events and worlds, then the console until it says stop. The client start also makes
 * the game client and calls the client entrypoints; its server is the integrated one, joined by the local player.
 */
public final class Host {
    public static int run(boolean client, Path runDir, InputStream in, PrintStream out, long tickMillis) throws Exception {
        FabricLoader loader = FabricLoader.standinInit(client ? EnvType.CLIENT : EnvType.SERVER, runDir);
        String servicesPort = System.getProperty("standin.services");
        HttpServer services = servicesPort == null ? null : startServices(Integer.parseInt(servicesPort));
        for (ModInitializer mod : loader.getEntrypoints("main", ModInitializer.class)) mod.onInitialize();
        class_310 game = client ? new class_310(runDir.toFile()) : null;
        if (client) for (ClientModInitializer mod : loader.getEntrypoints("client", ClientModInitializer.class)) mod.onInitializeClient();
        MinecraftServer server = client ? new class_1132(runDir) : new MinecraftServer(runDir);
        server.standinOut = out;
        CommandRegistrationCallback.EVENT.invoker().register(server.standinCommands().standinDispatcher(),
                server.method_30611(), !client);
        ServerLifecycleEvents.SERVER_STARTING.invoker().on(server);
        server.method_3735();
        ServerLifecycleEvents.SERVER_STARTED.invoker().on(server);
        (client ? new ClientConsole(game, (class_1132) server, out) : new Console(server, out)).run(in, tickMillis);
        // Only STARTING, STARTED and STOPPING fire here; Fabric API also fires SERVER_STOPPED once
        // the server has shut down, which listeners never get in this stub.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().on(server);
        if (services != null) services.stop(0);
        return 0;
    }

    /** The outside services the mod talks to, on this machine: skin signing at /sign, the extension source at /extensions/. */
    static HttpServer startServices(int port) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/sign", new SkinService());
        s.createContext("/extensions/", new ExtensionSource());
        s.start();
        System.err.println("Local services at http://127.0.0.1:" + s.getAddress().getPort() + "/sign and /extensions/");
        return s;
    }
}
