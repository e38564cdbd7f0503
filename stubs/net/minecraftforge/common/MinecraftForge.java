// Stand-in for net.minecraftforge.common.MinecraftForge (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game bus: ticks, entities, players, commands, levels. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
