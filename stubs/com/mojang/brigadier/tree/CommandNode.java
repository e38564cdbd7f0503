// Stand-in for com.mojang.brigadier.tree.CommandNode (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** One word position of a command tree: its children, its command and who may use it. */
public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private Predicate<S> requirement;

    /** A null requirement means "anyone"; a null command means the line may not end here. */
    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement == null || requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /**
     * Adds {@code node} as a child. A child with the same name is merged instead: the new node's
     * command and requirement replace the old ones only when it has them, and its children are
     * added the same way, so two registrations of one command add up.
     */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (existing == node) {
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        // Brigadier keeps the first node's requirement on a merge, but this stub lets the later
        // one replace it.
        if (node.requirement != null) {
            existing.requirement = node.requirement;
        }
        for (CommandNode<S> grandchild : node.getChildren()) {
            existing.addChild(grandchild);
        }
    }
}
