// Stand-in for com.mojang.brigadier.ParseResults (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;

/**
 * The outcome of {@link CommandDispatcher#parse}: the nodes the line walked through, the parsed
 * arguments, and the reason it cannot run (null when it can).
 */
public class ParseResults<S> {
    private final CommandContext<S> context;
    private final List<CommandNode<S>> nodes;
    /**
     * Brigadier keeps a map of exceptions per node, not a single one.
     */
    private final CommandSyntaxException exception;

    public ParseResults(CommandContext<S> context, List<CommandNode<S>> nodes, CommandSyntaxException exception) {
        this.context = context;
        this.nodes = List.copyOf(nodes);
        this.exception = exception;
    }

    public CommandContext<S> getContext() {
        return context;
    }

    /** The matched nodes from the command's first word to the last one reached. */
    public List<CommandNode<S>> getNodes() {
        return nodes;
    }

    /** Why the line cannot run, or null when it parsed completely onto a node with a command. */
    public CommandSyntaxException getException() {
        return exception;
    }
}
