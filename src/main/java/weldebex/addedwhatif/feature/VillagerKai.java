package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.config.VillagerConfig;
import weldebex.addedwhatif.entity.ModVillagers;
import weldebex.addedwhatif.mixin.VillagerFillRecipesInvoker;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;
import weldebex.addedwhatif.platform.event.ServerEntityEvents;
import weldebex.addedwhatif.platform.event.ServerLivingEntityEvents;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

// Villager Kai: when a villager loads, a small configured chance turns it into
// the one-per-world Kai — STRONGEST profession, named, invulnerable, silent,
// persistent and immune to damage.
public final class VillagerKai {

    private static final String KAI_TAG = "addedwhatif_kai";

    private VillagerKai() {}

    public static void register() {
        VillagerConfig.load();

        // Kai takes no damage
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(
                (entity, source, amount) -> !entity.m_19880_().contains("addedwhatif_kai"));

        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (!(entity instanceof Villager v)) return;

            if (v.m_19880_().contains("addedwhatif_kai")) {
                // A loaded Kai whose profession has changed is put back to STRONGEST, but is never
                // rolled again.
                if (v.m_7141_().m_35571_() != ModVillagers.STRONGEST) makeStrongest(v);
                return; // already Kai — never re-roll
            }
            VillagerConfig.KaiSettings cfg = VillagerConfig.kai();
            if (!cfg.enabled()) return;
            if (v.m_6162_()) return; // never a baby

            KaiState state = KaiState.get(world);
            // The one-per-world flag stays set even after Kai dies, so no second Kai is ever
            // rolled in that world.
            if (state.spawned) return; // Kai already exists in this world — leave it alone

            // The roll passes when the random float is at or below spawnChance, so a chance of
            // 0.01 converts about one villager load in a hundred.
            if (world.m_213780_().m_188501_() > cfg.spawnChance()) return;

            convertToKai(v);
            state.spawned = true;
            // Marking the data dirty makes the flag get saved with the world.
            state.m_77762_(); // persist the one-per-world flag
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> dispatcher.register(
                Commands.m_82127_("awifvillagers")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("reload").executes(ctx -> {
                            VillagerConfig.reload();
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_("§aAddedWhatIf villager config reloaded."),
                                    true);
                            return 1;
                        }))
        ));
    }

    private static void convertToKai(Villager v) {
        makeStrongest(v);

        v.m_6593_(Component.m_237113_("Villager Kai")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
        v.m_20340_(true);
        v.m_20331_(true);
        v.m_20225_(true);
        v.m_21530_();
        v.m_20049_(KAI_TAG);
        v.m_21153_(v.m_21233_());
    }

    private static void makeStrongest(Villager v) {
        // The villager is given at least level 5 while keeping a higher level if it already has
        // one.
        int level = Math.max(v.m_7141_().m_35576_(), 5);
        v.m_34375_(v.m_7141_().m_35565_(ModVillagers.STRONGEST).m_35561_(1));
        // Some XP (at least 5) keeps the game from resetting the profession of a villager that has
        // no job site.
        v.m_35546_(Math.max(v.m_7809_(), 5));
        // Recipes are only filled when the villager has no offers, so existing trades are kept.
        // They are filled at level 1, where the strongest profession's trade is.
        if (v.m_6616_().isEmpty()) {
            ((VillagerFillRecipesInvoker) v).addedwhatif$fillRecipes();
        }
        v.m_34375_(v.m_7141_().m_35561_(level));
    }

    // Per-world flag, stored on the overworld, recording that Kai has spawned
    public static final class KaiState extends SavedData {
        private static final String ID = "addedwhatif_villager_kai";
        private boolean spawned = false;

        static KaiState get(ServerLevel world) {
            // The state is always read from the overworld, so Kai is limited to one across all
            // dimensions, not one per dimension.
            ServerLevel overworld = world.m_7654_().m_129880_(Level.f_46428_);
            return overworld.m_8895_()
                    .m_164861_(KaiState::fromNbt, KaiState::new, ID);
        }

        static KaiState fromNbt(CompoundTag nbt) {
            KaiState s = new KaiState();
            s.spawned = nbt.m_128471_("spawned");
            return s;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag nbt) {
            nbt.m_128379_("spawned", spawned);
            return nbt;
        }
    }
}
