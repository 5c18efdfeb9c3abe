/*
 * Registers the bot point-of-view HUD and answers the server's login version query on the shared
 * VERSION_CHANNEL. The reply carries this client's mod version string and is returned at once as
 * an already completed future.
 */
package tellarix;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;

import tellarix.client.BotPovHud;

public class TellaRixClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Register the bot point-of-view HUD.
        BotPovHud.register();

        // Answer the server's version query with this client's TellaRix version.
        ClientLoginNetworking.registerGlobalReceiver(TellaRix.VERSION_CHANNEL,
                (client, handler, buf, listenerAdder) -> {
                    // Falls back to "unknown" when the mod container can't be found. The server
                    // uses the same fallback, so two missing versions compare as equal and no
                    // mismatch is logged.
                    String myVersion = FabricLoader.getInstance()
                            .getModContainer(TellaRix.MOD_ID)
                            .map(c -> c.getMetadata().getVersion().getFriendlyString())
                            .orElse("unknown");
                    class_2540 response = new class_2540(Unpooled.buffer());
                    response.method_10814(myVersion); // writes the version string
                    return CompletableFuture.completedFuture(response);
                });
    }
}
