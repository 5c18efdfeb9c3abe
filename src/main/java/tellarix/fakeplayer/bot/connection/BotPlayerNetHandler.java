package tellarix.fakeplayer.bot.connection;

import net.minecraft.class_2535;
import net.minecraft.class_3244;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

import tellarix.fakeplayer.bot.BotPlayer;

/** The play handler of a bot: there is no client, so what the server sends it goes nowhere. */
public class BotPlayerNetHandler extends class_3244 {
    /**
     * Only forwards its arguments. All behaviour comes from the base play handler and the given
     * connection.
     */
    public BotPlayerNetHandler(MinecraftServer server, class_2535 connection, BotPlayer bot, class_8792 cookie) {
        super(server, connection, bot, cookie);
    }
}
