package com.mojang.brigadier.context;

import java.util.Map;

/** Stand-in for Brigadier's command context: the source, the input and the parsed arguments by name. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;

    public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments) {
        this.source = source; this.input = input; this.arguments = arguments;
    }

    public S getSource() { return source; }
    public String getInput() { return input; }

    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object result = argument.result();
        // Primitive classes like int.class fail here, unlike Brigadier, which maps them to their
        // wrappers.
        if (!clazz.isInstance(result))
            throw new IllegalArgumentException("Argument '" + name + "' is " + result.getClass().getSimpleName() + ", not " + clazz.getSimpleName());
        return clazz.cast(result);
    }
}
