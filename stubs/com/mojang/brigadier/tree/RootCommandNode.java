// Stand-in for com.mojang.brigadier.tree.RootCommandNode (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier.tree;

/** The nameless top of a command tree; its children are the registered commands. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, null);
    }

    @Override
    public String getName() {
        return "";
    }
}
