// Stand-in for yesman.epicfight.world.capabilities.EpicFightCapabilities (Epic Fight), written from this mod's calls.
package yesman.epicfight.world.capabilities;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/**
 * Every living entity carries one patch, made the first time it is asked for: a server player a
 * {@link ServerPlayerPatch}, any other player a {@link PlayerPatch}, any other living entity a
 * {@link LivingEntityPatch}. Items carry the capability their data gives them.
 */
public final class EpicFightCapabilities {
    private static final Map<Entity, EntityPatch<?>> PATCHES = new WeakHashMap<>();

    private EpicFightCapabilities() {}

    /** The entity's patch when it is of that type, else null. */
    public static <T extends EntityPatch<?>> T getEntityPatch(Entity entity, Class<T> type) {
        EntityPatch<?> patch = patchOf(entity);
        return type.isInstance(patch) ? type.cast(patch) : null;
    }

    public static PlayerPatch<?> getPlayerPatch(Player player) {
        return getEntityPatch(player, PlayerPatch.class);
    }

    public static CapabilityItem getItemStackCapability(ItemStack stack) {
        return CapabilityItem.of(stack);
    }

    private static synchronized EntityPatch<?> patchOf(Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return null;
        }
        // Made on first lookup for any living entity here; Epic Fight attaches patches as Forge
        // capabilities.
        return PATCHES.computeIfAbsent(entity, e -> living instanceof ServerPlayer server ? new ServerPlayerPatch(server)
                : living instanceof Player player ? new PlayerPatch<>(player) : new LivingEntityPatch<>(living));
    }
}
