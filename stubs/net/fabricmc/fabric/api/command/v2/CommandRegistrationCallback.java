package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;
import net.minecraft.class_5455;

/** Stand-in for the loader API's command registration event, fired once the server's dispatcher exists. */
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(ls -> (dispatcher, registries, dedicated) ->
            ls.forEach(l -> l.register(dispatcher, registries, dedicated)));

    void register(CommandDispatcher<class_2168> dispatcher, class_5455 registryAccess, boolean dedicated);
}
