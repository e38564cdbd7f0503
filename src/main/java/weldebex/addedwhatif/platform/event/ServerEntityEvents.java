/*
 * Holds ENTITY_LOAD, which ForgeBus fires for each entity joining a ServerLevel, passing the
 * entity and that level. Joins to any other level never reach it.
 */
package weldebex.addedwhatif.platform.event;

import weldebex.addedwhatif.platform.Event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ServerEntityEvents {
    private ServerEntityEvents() {}

    public static final Event<Load> ENTITY_LOAD = new Event<>();

    @FunctionalInterface
    public interface Load {
        void onLoad(Entity entity, ServerLevel world);
    }
}
