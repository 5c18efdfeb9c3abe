package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

/** Stand-in for the game's command manager: the dispatcher and running a command line. */
public class class_2170 {
    /** The gamemaster permission level. */
    public static final int field_31839 = 2;
    /**
     * The dispatcher starts empty here, while the game's manager registers every vanilla command
     * into it.
     */
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Sources with at least this permission level. */
    public static Predicate<class_2168> method_71774(int level) { return src -> src.standinLevel() >= level; }

    public CommandDispatcher<class_2168> standinDispatcher() { return dispatcher; }

    /** Runs a parsed command; syntax and execution errors go to the source as error text. */
    public void method_9249(ParseResults<class_2168> parse, String command) {
        class_2168 src = parse.getContext().getSource();
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            src.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            src.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    /** Stand-in: parses a command line (leading '/' optional) for this source and runs it. */
    public void run(class_2168 source, String command) {
        String cmd = command.startsWith("/") ? command.substring(1) : command;
        method_9249(dispatcher.parse(cmd, source), command);
    }
}
