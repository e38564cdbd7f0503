// Stand-in for net.minecraftforge.eventbus.api.IEventBus (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /**
     * Subscribes the {@link SubscribeEvent} methods of an object (its instance methods) or of a
     * class (its static methods).
     */
    void register(Object target);

    /** Calls every listener whose parameter type the event is an instance of; true when canceled. */
    boolean post(Event event);
}
