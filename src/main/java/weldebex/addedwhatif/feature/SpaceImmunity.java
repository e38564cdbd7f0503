package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.platform.event.ServerLivingEntityEvents;
import weldebex.addedwhatif.platform.event.ServerTickEvents;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

/**
 * Protects players outside the Overworld from environmental hazards.
 *
 * <p>A player is protected by either of:
 * <ul>
 *   <li><b>Godform</b>: a {@code ForgeData.GODFORM} value of at least 1.</li>
 *   <li><b>Space armour</b>: all four armour slots hold a listed space armour piece.</li>
 * </ul>
 *
 * <p>Protected players ignore the listed hazard damage types and any damage type
 * whose id contains "oxygen", have their freezing cleared every tick and get an
 * effect refreshed every 100 ticks.
 */
public final class SpaceImmunity {

    private SpaceImmunity() {
    }

    /** Godform level that activates space protection. */
    private static final int GOD_REQUIRED = 1;

    /** Damage types a protected player ignores in space. */
    private static final Set<String> HAZARD_TYPES = Set.of(
            "minecraft:drown",
            "minecraft:freeze",
            "minecraft:in_wall",
            "minecraft:on_fire");

    /** Armour pieces that count as space armour. */
    private static final Set<String> SPACE_ARMOR_IDS = Set.of(
            "nastyas_miracle_stones_mod:galapace_boots",
            "nastyas_miracle_stones_mod:galapace_leggings",
            "nastyas_miracle_stones_mod:galapace_chestplate",
            "nastyas_miracle_stones_mod:galapace_helmet",
            "nastyas_miracle_stones_mod:cosmo_bug_boots",
            "nastyas_miracle_stones_mod:cosmo_bug_leggings",
            "nastyas_miracle_stones_mod:cosmo_bug_chestplate",
            "nastyas_miracle_stones_mod:cosmo_bug_helmet",
            "nastyas_miracle_stones_mod:astro_cat_boots",
            "nastyas_miracle_stones_mod:astro_cat_leggings",
            "nastyas_miracle_stones_mod:astro_cat_chestplate",
            "nastyas_miracle_stones_mod:astro_cat_helmet",
            "nastyas_miracle_stones_mod:cosmo_moth_boots",
            "nastyas_miracle_stones_mod:cosmo_moth_leggings",
            "nastyas_miracle_stones_mod:cosmo_moth_chestplate",
            "nastyas_miracle_stones_mod:cosmo_moth_helmet",
            "nastyas_miracle_stones_mod:gravi_rena_boots",
            "nastyas_miracle_stones_mod:gravi_rena_leggings",
            "nastyas_miracle_stones_mod:gravi_rena_chestplate",
            "nastyas_miracle_stones_mod:gravi_rena_helmet",
            "nastyas_miracle_stones_mod:stella_bee_boots",
            "nastyas_miracle_stones_mod:stella_bee_leggings",
            "nastyas_miracle_stones_mod:stella_bee_chestplate",
            "nastyas_miracle_stones_mod:stella_bee_helmet",
            "nastyas_miracle_stones_mod:nebula_mayura_boots",
            "nastyas_miracle_stones_mod:nebula_mayura_leggings",
            "nastyas_miracle_stones_mod:nebula_mayura_chestplate",
            "nastyas_miracle_stones_mod:nebula_mayura_helmet");


    /** Any dimension which is not vanilla Overworld counts as space. */
    private static boolean isInSpace(ServerPlayer player) {
        // Compared by id, so every other dimension counts as space, Nether and End included.
        return !player.m_9236_().m_46472_().m_135782_()
                .toString().equals("minecraft:overworld");
    }

    /** Godform level of at least {@link #GOD_REQUIRED}, read from the player's saved forge data. */
    private static boolean hasGodForm(ServerPlayer player) {
        // Saves the whole player to NBT just to read one value; this runs for each player on every
        // tick and on every damage event.
        CompoundTag nbt = new CompoundTag();
        player.m_20240_(nbt); // persisted NBT: forge data lands under "ForgeData"
        if (!nbt.m_128441_("ForgeData")) {
            return false;
        }
        CompoundTag forgeData = nbt.m_128469_("ForgeData");
        // A missing GODFORM tag reads as 0; the explicit check keeps the result clear.
        return forgeData.m_128441_("GODFORM")
                && forgeData.m_128451_("GODFORM") >= GOD_REQUIRED;
    }

    /** Every armour slot holds a listed space armour piece. */
    private static boolean hasSpaceArmor(ServerPlayer player) {
        // Armour slots only, in the order noted; an empty slot fails the check at once.
        List<ItemStack> armor = player.m_150109_().f_35975_; // boots, legs, chest, head
        for (ItemStack piece : armor) {
            if (piece.m_41619_()) {
                return false;
            }
            String id = BuiltInRegistries.f_257033_
                    .m_7981_(piece.m_41720_()).toString();
            if (!SPACE_ARMOR_IDS.contains(id)) {
                return false;
            }
        }
        return true;
    }

    /** Whether the player is protected against the environment in space. */
    public static boolean isProtected(ServerPlayer player) {
        // Godform is checked first, and the armour is only looked at when it is absent.
        return hasGodForm(player) || hasSpaceArmor(player);
    }

    /** Registers the damage filter and the per-tick upkeep for protected players in space. */
    public static void register() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (!(entity instanceof ServerPlayer player)) {
                return true;
            }
            if (!isInSpace(player) || !isProtected(player)) {
                return true;
            }

            // A damage type with no registry key becomes "" and so never matches.
            String typeId = source.m_269150_().m_203543_()
                    .map(k -> k.m_135782_().toString()).orElse("");
            // The "oxygen" substring match covers oxygen damage types of any namespace.
            if (HAZARD_TYPES.contains(typeId) || typeId.contains("oxygen")) {
                return false; // hazard damage is cancelled
            }
            return true;
        });

        // Clear freezing every tick and refresh the effect every 100 ticks.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (!isInSpace(player) || !isProtected(player)) {
                    continue;
                }
                // Freezing is reset every tick so powder snow and cold never build up.
                player.m_146917_(0);
                // Refresh on tick-count multiples of 100 with a 180-tick duration, so the effect
                // never lapses between refreshes.
                if (player.f_19797_ % 100 == 0) {
                    player.m_7292_(new MobEffectInstance(
                            MobEffects.f_19607_, 180, 0, false, false));
                }
            }
        });
    }
}
