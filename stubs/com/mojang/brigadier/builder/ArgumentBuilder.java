// Stand-in for com.mojang.brigadier.builder.ArgumentBuilder (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.function.Predicate;

/**
 * Fluent description of one command node. {@code T} is the concrete builder type, so chained
 * calls such as {@code literal("x").requires(...).then(...)} keep returning that type.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    private Command<S> command;
    private Predicate<S> requirement;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    /** Adds a child node; a child of the same name given twice is merged. */
    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.addChild(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public Predicate<S> getRequirement() {
        return requirement != null ? requirement : source -> true;
    }

    /** The requirement exactly as given, null when {@code requires} was never called. */
    protected Predicate<S> getGivenRequirement() {
        return requirement;
    }

    /** Hangs the children collected by {@code then} under a freshly built node. */
    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (CommandNode<S> child : arguments.getChildren()) {
            node.addChild(child);
        }
        return node;
    }
}
