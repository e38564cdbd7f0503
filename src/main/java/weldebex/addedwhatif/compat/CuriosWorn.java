package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.platform.Platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * Shared, cached answer to "is this player wearing this item on a Curios slot?".
 * <p>
 * The answer comes from walking the player's saved "curios:inventory" capability NBT, so no Curios
 * type is referenced. Since saving the player is costly, results are cached for a few ticks, and the
 * cache is cleared outright once it grows past a fixed size.
 */
public final class CuriosWorn {
    private CuriosWorn() {}

    /** How many ticks a lookup stays fresh. */
    private static final int REFRESH_TICKS = 5;

    /** Hard cap on cache size, purely to bound memory. */
    private static final int MAX_ENTRIES = 512;

    /** Curio cache, keyed {@code playerUuid#itemId#c} (client) or {@code #s} (server). */
    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    /** Whether the Curios mod is loaded. */
    private static final boolean CURIOS_LOADED = Platform.isModLoaded("curios");

    /** Drop every cached answer. */
    public static void clearCache() {
        CACHE.clear();
    }

    private static final class Entry {
        final int age;
        final boolean worn;

        Entry(int age, boolean worn) {
            this.age = age;
            this.worn = worn;
        }
    }

    /** Whether Curios is on the loaded-mod list. */
    public static boolean available() {
        return CURIOS_LOADED;
    }

    /**
     * Whether {@code player} currently has {@code item} in their curios inventory. False for null inputs,
     * for Curios being absent, and for any read failure.
     */
    public static boolean isWearing(Player player, Item item) {
        if (!CURIOS_LOADED || player == null || item == null) return false;
        String key = key(player, item);
        int age = player.f_19797_;
        Entry cached = CACHE.get(key);
        // The age difference is taken as an absolute value, so a tick counter that went backwards,
        // for example after a respawn, still expires the entry after 5 ticks either way.
        if (cached != null && Math.abs(age - cached.age) < REFRESH_TICKS) return cached.worn;

        boolean worn = lookup(player, item);
        // Clearing everything rather than evicting one entry keeps this cheap; the cache can
        // briefly hold MAX_ENTRIES plus one entries, and concurrent callers may race on size.
        if (CACHE.size() > MAX_ENTRIES) CACHE.clear();
        CACHE.put(key, new Entry(age, worn));
        return worn;
    }

    /** Drop cached answers for one player. */
    public static void forget(Player player) {
        if (player == null) return;
        // The trailing "#" keeps one UUID prefix from matching another key; every key starts with
        // the UUID and "#".
        String prefix = player.m_20148_() + "#";
        CACHE.keySet().removeIf(k -> k.startsWith(prefix));
    }

    private static String key(Player player, Item item) {
        // The side suffix keeps client and server answers apart when both run in one process,
        // since they share this static map.
        return player.m_20148_() + "#" + BuiltInRegistries.f_257033_.m_7981_(item)
                + (player.m_9236_() != null && player.m_9236_().f_46443_ ? "#c" : "#s");
    }

    /** The uncached NBT walk behind {@link #isWearing}. */
    private static boolean lookup(Player player, Item item) {
        try {
            CompoundTag root = new CompoundTag();
            player.m_20240_(root);
            CompoundTag curios = root.m_128469_("ForgeCaps").m_128469_("curios:inventory");
            return find(curios, BuiltInRegistries.f_257033_.m_7981_(item).toString());
        } catch (Throwable ignored) {
            // Any unexpected NBT shape just means "not worn".
            return false;
        }
    }

    /** Depth-first search for any stack whose registry id is {@code itemId}, wherever it is nested. */
    private static boolean find(Tag element, String itemId) {
        if (element instanceof CompoundTag c) {
            // Matches any compound with this id anywhere in the tree, so an item nested inside
            // another stack also counts as worn.
            if (itemId.equals(c.m_128461_("id"))) return true;
            for (String key : c.m_128431_()) {
                if (find(c.m_128423_(key), itemId)) return true;
            }
        } else if (element instanceof ListTag list) {
            for (Tag e : list) {
                if (find(e, itemId)) return true;
            }
        }
        return false;
    }
}
