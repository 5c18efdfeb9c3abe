package tellarix;

import io.netty.buffer.Unpooled;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerLoginConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tellarix.bot.BotManager;
import tellarix.combat.CombatRecorder;
import tellarix.command.TellaRixCommand;
import tellarix.extensions.ExtensionPuller;
import tellarix.kit.KitManager;
import tellarix.kit.KitPotion;
import tellarix.telemetry.Telemetry;
import tellarix.util.NameTagPainter;

public class TellaRix implements ModInitializer {

    public static final String MOD_ID = "tellarix";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Login handshake channel on which the server asks the client for its TellaRix version.
     */
    public static final class_2960 VERSION_CHANNEL = class_2960.method_60654("tellarix:version_check");
    public static MinecraftServer SERVER;

    @Override
    public void onInitialize() {
        ExtensionPuller.ensureConfig();
        TellaRixCommand.register();

        // tell the bot manager which player hit a bot
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Only reports hits on players tagged "tellarix" and struck by a server player. The
            // result is PASS either way, so this listener never cancels or changes the hit.
            if (entity instanceof class_3222 bot
                    && bot.method_5752().contains("tellarix")
                    && player instanceof class_3222 sp) {
                BotManager.notifyBotHurtBy(bot.method_5477().getString(), sp.method_5477().getString());
            }
            return class_1269.field_5811; // PASS — allow the hit to proceed
        });

        UseItemCallback.EVENT.register((player, world, hand) -> {
            // On the client side this returns PASS, so kits are only granted on the server.
            if (world.method_8608()) {
                return class_1269.field_5811;
            }
            class_1799 stack = player.method_5998(hand);
            String kitName = KitPotion.getKitName(stack);
            if (kitName == null) return class_1269.field_5811;
            // In splash mode the item goes on with its normal use, so the kit is not given here as
            // well.
            if (BotSettings.kitPotionDoSplash) return class_1269.field_5811;
            if (player instanceof class_3222 sp) {
                boolean applied = KitManager.give(SERVER, sp, kitName);
                if (!applied) {
                    sp.method_64398(class_2561.method_43470("§cKit '§e" + kitName + "§c' no longer exists."));
                    // FAIL stops the item from being used when the kit no longer exists. SUCCESS
                    // below means the kit was applied.
                    return class_1269.field_5814;
                }
                sp.method_64398(class_2561.method_43470("§aKit §e" + kitName + " §arestored!"));
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        });

        ServerTickEvents.END_SERVER_TICK.register(BotManager::onServerTick);
        ServerTickEvents.END_SERVER_TICK.register(NameTagPainter::onServerTick);
        ServerTickEvents.END_SERVER_TICK.register(Telemetry::tick);
        ServerTickEvents.END_SERVER_TICK.register(CombatRecorder::onServerTick);

        // SERVER is non-null only between server start and stop. Code that runs outside that
        // window sees null.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            SERVER = server;
        });
        // Settings load once the server has fully started and save before bots are killed on stop,
        // so the state at shutdown is kept.
        ServerLifecycleEvents.SERVER_STARTED.register(SettingsPersistence::load);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            SettingsPersistence.save(server);
            BotManager.killAll(server);
            SERVER = null;
        });

        // Request the client's TellaRix version during login.
        String serverVersion = FabricLoader.getInstance().getModContainer(MOD_ID)
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("unknown");

        // Sends an empty payload. The query itself is the request, and the client replies with its
        // version string.
        ServerLoginConnectionEvents.QUERY_START.register((handler, server, sender, synchronizer) ->
                sender.sendPacket(VERSION_CHANNEL, new class_2540(Unpooled.buffer())));

        // Every client is let in; a version mismatch is only logged.
        ServerLoginNetworking.registerGlobalReceiver(VERSION_CHANNEL, (server, handler, understood, buf, synchronizer, responseSender) -> {
            // The client did not understand the query: nothing to do.
            if (!understood) return;
            // Reads the string that TellaRixClient writes with method_10814. The two methods have to
            // stay paired.
            String clientVersion = buf.method_19772(); // reads the client's version string
            if (!clientVersion.equals(serverVersion)) {
                LOGGER.info("[TellaRix] A client joined with TellaRix {} (server is {}). Allowed — the client mod is optional.",
                        clientVersion, serverVersion);
            }
        });

        LOGGER.info("TellaRix initialized.");
    }
}
