/*
 * Defines a command-registration listener and its shared EVENT. ForgeBus calls every listener from
 * RegisterCommandsEvent with the Brigadier dispatcher, the build context and the command
 * selection, and listeners add their commands to that dispatcher.
 */
package weldebex.addedwhatif.platform.event;

import com.mojang.brigadier.CommandDispatcher;

import weldebex.addedwhatif.platform.Event;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>();

    void register(CommandDispatcher<CommandSourceStack> dispatcher,
                   CommandBuildContext context,
                   Commands.CommandSelection selection);
}
