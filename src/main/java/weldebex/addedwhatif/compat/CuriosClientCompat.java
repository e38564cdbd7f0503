package weldebex.addedwhatif.compat;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * Client-side Curios lookups that read the player's saved NBT, so no Curios
 * type is referenced and the Curios API jar is not needed.
 */
public final class CuriosClientCompat {
    private CuriosClientCompat() {}

    /**
     * The scouter item found in the player's "curios:inventory" capability data,
     * or {@code null} if none is there or the data can't be read. Only the fixed
     * set of scouter ids is recognised.
     */
    public static Item wornScouter(Player player) {
        try {
            CompoundTag root = new CompoundTag();
            // Saving the whole player to NBT is the only way the Curios data is reached here
            // without the Curios API.
            player.m_20240_(root);
            // Missing compounds come back empty rather than null, so an absent capability just
            // leads to no match.
            CompoundTag curios = root.m_128469_("ForgeCaps").m_128469_("curios:inventory");
            // The curios data is a nested tree; walk all of it and match on "id" only.
            String id = findScouter(curios);
            if (id == null) return null;
            // An id that is not registered yields whatever the registry returns for unknown ids,
            // not necessarily null.
            return BuiltInRegistries.f_257033_
                    .m_7745_(new ResourceLocation(id));
        } catch (Throwable ignored) {
            // Any unexpected NBT shape just means "no scouter".
            return null;
        }
    }

    /**
     * Depth-first hunt for a scouter id anywhere in the tree, by id alone.
     * Compounds are checked at every level, then recursed; lists are walked
     * element by element. Returns the first matching id found, or null.
     */
    private static String findScouter(Tag element) {
        if (element instanceof CompoundTag c) {
            String id = c.m_128461_("id");
            // A compound's own "id" is checked before its children, so an outer stack wins over
            // anything nested inside it.
            if (SCOUTER_IDS.contains(id)) return id;
            for (String key : c.m_128431_()) {
                String found = findScouter(c.m_128423_(key));
                if (found != null) return found;
            }
        } else if (element instanceof ListTag list) {
            for (Tag e : list) {
                String found = findScouter(e);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static final Set<String> SCOUTER_IDS = Set.of(
            "dbrebirth:scouter_green", "dbrebirth:scouter_red", "dbrebirth:scouter_purple");
}
