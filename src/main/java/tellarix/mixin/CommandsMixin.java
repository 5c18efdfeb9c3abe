/*
 * Counts each executed command whose first word is exactly tellarix, recording a running total and
 * a per-subcommand tally in Telemetry before method_9249 does its own work.
 */
package tellarix.mixin;

import com.mojang.brigadier.ParseResults;

import java.util.Locale;

import net.minecraft.class_2168;
import net.minecraft.class_2170;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.telemetry.Telemetry;

@Mixin(class_2170.class)
public abstract class CommandsMixin {

    @Inject(method = "method_9249", at = @At("HEAD"))
    private void tellarix$countTellarixCommand(ParseResults<class_2168> parse, String command, CallbackInfo ci) {
        // Any failure is swallowed, so counting can never stop the command itself from running.
        try {
            String cmd = command.startsWith("/") ? command.substring(1) : command;
            // This is a cheap prefix test; a word like tellarixx passes it but is rejected by the
            // exact-word check below.
            if (!cmd.startsWith("tellarix")) return;
            String[] parts = cmd.split("\\s+");
            if (parts.length == 0 || !parts[0].equals("tellarix")) return;
            // For example, "/tellarix Spawn a" records "spawn", and a bare "/tellarix" records
            // "(bare)".
            String sub = parts.length > 1 ? parts[1].toLowerCase(Locale.ROOT) : "(bare)";
            Telemetry.record("commands_run");
            Telemetry.recordDim("command", sub, 1);
        } catch (Throwable ignored) {}
    }
}
