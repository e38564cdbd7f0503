package weldebex.addedwhatif.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/**
 * Server-side Curios lookup of paired items: reads the player's
 * "curios:inventory" capability data from their saved NBT and returns the
 * {@code tag.pair} value of the matching item stack.
 */
public final class CuriosCompat {
    private CuriosCompat() {}

    /**
     * The pair id stored on the given item in the player's curios inventory, or
     * {@code null} if no such stack with a pair is found or the data can't be read.
     */
    public static String wornPair(ServerPlayer player, Item role) {
        try {
            CompoundTag root = new CompoundTag();
            player.m_20240_(root);
            CompoundTag curios = root.m_128469_("ForgeCaps").m_128469_("curios:inventory");
            return findPair(curios, BuiltInRegistries.f_257033_.m_7981_(role).toString());
        } catch (Throwable ignored) {
            // Any unexpected NBT shape just means "no pair found".
            return null;
        }
    }

    /**
     * Depth-first hunt for a stack whose registry id matches {@code roleId} AND
     * carries a {@code tag.pair}. The walk recurses through every compound and
     * every list, like {@link CuriosClientCompat}'s scouter search.
     */
    private static String findPair(Tag element, String roleId) {
        if (element instanceof CompoundTag c) {
            // The stack must both match the id and carry a tag; a matching stack without a pair
            // does not stop the search, which goes on into its children and siblings.
            if (roleId.equals(c.m_128461_("id")) && c.m_128441_("tag")) {
                CompoundTag tag = c.m_128469_("tag");
                // A pair present but not a string reads as an empty string, which is returned as
                // found rather than skipped.
                if (tag.m_128441_("pair")) return tag.m_128461_("pair");
            }
            for (String key : c.m_128431_()) {
                String found = findPair(c.m_128423_(key), roleId);
                if (found != null) return found;
            }
        } else if (element instanceof ListTag list) {
            for (Tag e : list) {
                String found = findPair(e, roleId);
                if (found != null) return found;
            }
        }
        return null;
    }
}
