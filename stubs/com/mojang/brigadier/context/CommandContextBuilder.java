package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Brigadier's context builder: the nodes (with input ranges), arguments and command a parse collected. */
public class CommandContextBuilder<S> {
    public record Parsed<S>(CommandNode<S> node, int start, int end) {}

    private final S source;
    private final int start;
    private final Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
    private final List<Parsed<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContextBuilder(S source, int start) { this.source = source; this.start = start; }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, start);
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.command = command;
        return copy;
    }

    public S getSource() { return source; }
    public int getStart() { return start; }
    public List<Parsed<S>> getNodes() { return nodes; }
    public Command<S> getCommand() { return command; }

    public void withArgument(String name, ParsedArgument<S, ?> argument) { arguments.put(name, argument); }
    public void withNode(CommandNode<S> node, int start, int end) { nodes.add(new Parsed<>(node, start, end)); }
    public void withCommand(Command<S> command) { this.command = command; }

    /**
     * Brigadier's built context also carries the command, parsed nodes, range and child; this one
     * holds only source, input and arguments.
     */
    public CommandContext<S> build(String input) { return new CommandContext<>(source, input, new LinkedHashMap<>(arguments)); }
}
