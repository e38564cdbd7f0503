package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Soft-link to Epic Fight's live-item capability, read-only, for the /awifdbz status report. Resolved by
 * reflection so neither mod is a compile dependency; entry points degrade to "none", "no patch" or
 * "unreadable" when Epic Fight is absent or a call fails, and never crash.
 */
public final class EpicFightWeapon {
    private EpicFightWeapon() {}

    private static final String CAPABILITIES = "yesman.epicfight.world.capabilities.EpicFightCapabilities";
    private static final String CAPABILITY_ITEM = "yesman.epicfight.world.capabilities.item.CapabilityItem";
    private static final String LIVING_PATCH = "yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch";
    private static final String PLAYER_PATCH = "yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch";
    private static final String ASSET_ACCESSOR = "yesman.epicfight.api.asset.AssetAccessor";
    private static final String ITEM_STACK = "net.minecraft.world.item.ItemStack";
    private static final String PLAYER = "net.minecraft.world.entity.player.Player";

    private static boolean resolved;
    /**
     * Only touched inside the synchronized resolve, so it needs no volatile.
     */
    private static boolean usable;
    private static volatile String failure = "not resolved yet";

    private static Method getItemStackCapability;
    private static Method getPlayerPatch;
    private static Method isEmpty;
    private static Method getWeaponCategory;
    private static Method getStyle;
    private static Method getAutoAttackMotion;
    private static Method registryName;

    public static boolean available() {
        return resolve();
    }

    public static String failure() {
        return failure;
    }

    private static synchronized boolean resolve() {
        if (resolved) return usable;
        resolved = true;
        try {
            Class<?> caps = Class.forName(CAPABILITIES);
            Class<?> capItem = Class.forName(CAPABILITY_ITEM);
            Class<?> livingPatch = Class.forName(LIVING_PATCH);
            Class<?> playerPatch = Class.forName(PLAYER_PATCH);
            Class<?> accessor = Class.forName(ASSET_ACCESSOR);

            getItemStackCapability = caps.getMethod("getItemStackCapability", Class.forName(ITEM_STACK));
            getPlayerPatch = caps.getMethod("getPlayerPatch", Class.forName(PLAYER));
            isEmpty = capItem.getMethod("isEmpty");
            getWeaponCategory = capItem.getMethod("getWeaponCategory");
            getStyle = capItem.getMethod("getStyle", livingPatch);
            getAutoAttackMotion = capItem.getMethod("getAutoAttackMotion", playerPatch);
            registryName = accessor.getMethod("registryName");

            usable = true;
            failure = "resolved";
        } catch (Throwable t) {
            usable = false;
            failure = t.toString();
            Addedwhatif.LOGGER.info("[dbz] Epic Fight's item capability API is unavailable ({}); /awifdbz status cannot report the moveset", t.toString());
        }
        return usable;
    }

    /** The held weapon's item capability, or null when Epic Fight is absent or the player holds nothing it reads. */
    public static Object capabilityOf(Player player) {
        if (!resolve() || player == null) return null;
        try {
            // m_21205_ is used as it stands; the capability is read from that stack, and the
            // javadoc counts an empty capability the same as having no capability.
            ItemStack held = player.m_21205_();
            Object capability = getItemStackCapability.invoke(null, held);
            if (capability == null) return null;
            // An empty capability is turned into null, so every caller reports "none" and never
            // lists a default moveset.
            return Boolean.TRUE.equals(isEmpty.invoke(capability)) ? null : capability;
        } catch (Throwable t) {
            return null;
        }
    }

    public static String categoryOf(Player player) {
        Object capability = capabilityOf(player);
        if (capability == null) return "none";
        try {
            Object category = getWeaponCategory.invoke(capability);
            return category == null ? "none" : category.toString();
        } catch (Throwable t) {
            return "unreadable";
        }
    }

    public static String styleOf(Player player) {
        Object capability = capabilityOf(player);
        if (capability == null) return "none";
        // A style depends on the wielder, so without a patch the report says "no patch" rather
        // than "none".
        Object patch = patchOf(player);
        if (patch == null) return "no patch";
        try {
            Object style = getStyle.invoke(capability, patch);
            return style == null ? "none" : style.toString();
        } catch (Throwable t) {
            return "unreadable";
        }
    }

    /**
     * The combo's motion ids in order, or an empty list when Epic Fight is absent; a failure part-way keeps
     * the ids read so far. A null/unnamed entry reads as "null" / "unnamed" rather than an exception.
     */
    public static List<String> comboOf(Player player) {
        List<String> out = new ArrayList<>();
        Object capability = capabilityOf(player);
        if (capability == null) return out;
        Object patch = patchOf(player);
        if (patch == null) return out;
        try {
            Object motions = getAutoAttackMotion.invoke(capability, patch);
            // Anything that is not a List, null included, yields the empty list.
            if (!(motions instanceof List<?> list)) return out;
            for (Object m : list) {
                if (m == null) {
                    out.add("null");
                    continue;
                }
                Object id = registryName.invoke(m);
                out.add(id == null ? "unnamed" : id.toString());
            }
        } catch (Throwable ignored) {}
        return out;
    }

    /**
     * A positional role label for the combo at {@code index} of {@code size}: the last motion is the air
     * slash, the second-to-last the dash, and anything before those a numbered combo step. Lists shorter
     * than three read "malformed" rather than inventing roles.
     */
    public static String roleOf(int index, int size) {
        // Sizes under three can't hold both the dash and the air slash with at least one combo
        // step before them; for size 5, indices 0-2 are combo steps, 3 is the dash and 4 the air
        // slash.
        if (size < 3) return "malformed";
        if (index == size - 1) return "air slash";
        if (index == size - 2) return "dash";
        return "combo " + index;
    }

    private static Object patchOf(Player player) {
        if (!resolve() || player == null) return null;
        try {
            return getPlayerPatch.invoke(null, player);
        } catch (Throwable t) {
            return null;
        }
    }
}
