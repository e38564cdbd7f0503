// Stand-in for net.minecraft.commands.CommandBuildContext (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.commands;

/** What command arguments may look up while the tree is built; no argument here needs it. */
public interface CommandBuildContext {
}
