package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.compat.DbrForms;
import weldebex.addedwhatif.compat.ForgeData;
import weldebex.addedwhatif.config.ItemPowerConfig;
import weldebex.addedwhatif.config.ItemPowerSettings;
import weldebex.addedwhatif.effect.ModEffects;
import weldebex.addedwhatif.platform.event.ServerLivingEntityEvents;
import weldebex.addedwhatif.platform.event.ServerPlayConnectionEvents;
import weldebex.addedwhatif.platform.event.ServerTickEvents;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

// The universal tree trial: while the tester effect runs, each trial tick deals
// damage that cannot kill. A death the trial would have caused is prevented and
// turns into a failed run. If the tester runs out with the player above
// SURVIVAL_HEALTH, the power effect is granted; otherwise the run fails.
public final class UniversalTreeTrial {

    private static final String GRANTED_KEY = "awif_effect_form";

    // Form stored by an older build before forcing one; restored and cleared on sight.
    private static final String PREV_STATE_KEY = "awif_effect_prev_state";

    // Health the player must still have above when the tester ends to earn the power.
    private static final float SURVIVAL_HEALTH = 2F;

    // Remaining tester ticks at or below which its disappearance counts as running out.
    private static final int EXPIRY_WINDOW = 2;

    private UniversalTreeTrial() {}

    /** Damage type of the ordinary trial ticks. */
    private static final ResourceKey<DamageType> TRIAL_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, Addedwhatif.id("universal_tree_trial"));

    /** Damage type of the backlash. */
    private static final ResourceKey<DamageType> BACKLASH_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, Addedwhatif.id("universal_tree_backlash"));

    /** Last seen tester duration per player, and the trial's in-flight state. */
    private static final Map<UUID, Integer> testerDuration = new HashMap<>();
    private static final Set<UUID> underTrial = new HashSet<>();
    private static final Set<UUID> deathPrevented = new HashSet<>();
    private static final Set<UUID> failedPending  = new HashSet<>();


    private static ItemPowerSettings.Trial cfg() {return ItemPowerConfig.universalTree().trial;}


    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer p : server.m_6846_().m_11314_()) {tickTrial(p);undoLegacyForcedForm(p);}
        });

        // A death caused while a trial hit is being dealt is prevented
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (!(entity instanceof ServerPlayer player)) 
                return true;                                         // other mobs die normally

            if (!underTrial.contains(player.m_20148_()))
                return true;                                        // Player is not under Trial allow normal death

            deathPrevented.add(player.m_20148_());                  // the trial hit would have killed the player
            // Health is set to 1 here because refusing the death alone would leave the player at
            // zero health.
            player.m_21153_(1.0F);
            return false;       
        });


        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID id = handler.f_9743_.m_20148_();
            testerDuration.remove(id);
            underTrial.remove(id);
            deathPrevented.remove(id);
            failedPending.remove(id);
        });
    }

    /** Records the tester's remaining duration each tick; once it is gone, decides
     *  between granting the power and failing the run. */
    private static void tickTrial(ServerPlayer player) {
        UUID id = player.m_20148_();

        // A prevented death goes straight to the failed state
        if (failedPending.remove(id)) {
            testerDuration.remove(id);
            fail(player);
            return;
        }

        MobEffectInstance tester = player.m_21124_(ModEffects.UNIVERSEL_TREE_TESTER);
        // The duration is refreshed every tick so that, once the effect is gone, the last value
        // shows whether it ran out or was removed early.
        if (tester != null) { testerDuration.put(id, tester.m_19557_()); return; }

        Integer last = testerDuration.remove(id);
        if (last == null)   return;             // no tester was running
        if (!cfg().enabled()) return;

        // With a window of 2, a tester last seen at 1 or 2 ticks counts as expired; one last seen
        // at 40 was cleared by something else and earns nothing.
        if (last > EXPIRY_WINDOW) return;       // removed early rather than run out

        // At exactly 2 health the run fails, because the test is strictly greater than.
        if (player.m_21223_() > SURVIVAL_HEALTH) {
            // Tester ran out with health to spare: power earned.
            player.m_7292_(new MobEffectInstance(ModEffects.UNIVERSEL_TREE_POWER,
                    cfg().powerSeconds() * 20, 0, false, true, true));
            return;
        }

        fail(player);
    }

    // Ends the tester, drops health to 1 and applies the failed effect
    private static void fail(ServerPlayer player) {
        player.m_21195_(ModEffects.UNIVERSEL_TREE_TESTER);
        if (player.m_21223_() > 1.0F) player.m_21153_(1.0F);
        player.m_7292_(new MobEffectInstance(ModEffects.UNIVERSEL_TREE_FAILED,
                cfg().failedSeconds() * 20, 0, false, true, true));
    }

    // One trial hit. A death it would cause is prevented and marks the run as failed.
    public static void applyTesterTick(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player))
             return;

        MinecraftServer server = player.m_20194_();
        if (server == null || !cfg().enabled()) return;

        UUID id = player.m_20148_();    
        // Further hits are skipped until the next tick ends the run as failed.
        if (failedPending.contains(id)) return;                                       // already failed, awaiting the next tick

        // A stale marker from an earlier hit is cleared so only this hit can mark the run failed.
        deathPrevented.remove(id);
        underTrial.add(id);
        try {player.m_6469_(source(server, TRIAL_DAMAGE), (float) cfg().testerDamage());} 
        
        finally {underTrial.remove(id);}

        if (deathPrevented.remove(id)) {failedPending.add(id);}
    }


    // Backlash hit: the tester damage times the failed damage multiplier

    public static void applyBacklash(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) 
            return;

        MinecraftServer server = player.m_20194_();
        if (server == null)
            return;

        ItemPowerSettings.Trial t = cfg();
        // A tester damage of 4 with a multiplier of 1.5 gives a backlash of 6.
        float amount = (float) (t.testerDamage() * t.failedDamageMultiplier());
        player.m_6469_(source(server, BACKLASH_DAMAGE), amount);
    }

    // Restores the form an older build forced on the player and clears its markers
    private static void undoLegacyForcedForm(ServerPlayer player) {
        CompoundTag fd = ForgeData.of(player);
        if (fd == null || !fd.m_128441_(GRANTED_KEY)) return;

        String previous = fd.m_128461_(PREV_STATE_KEY);
        // An empty or absent stored form falls back to Base.
        DbrForms.setState(player, (previous == null || previous.isEmpty()) ? "Base" : previous);
        // Both keys are removed, so this runs at most once per player.
        fd.m_128473_(GRANTED_KEY);
        fd.m_128473_(PREV_STATE_KEY);
        Addedwhatif.LOGGER.info("[power] released {} from a forced {} left by an older build", player.m_6302_(), previous);
    }

    public static boolean isTrialDamage(DamageSource source) {
        return source != null && (source.m_276093_(TRIAL_DAMAGE) || source.m_276093_(BACKLASH_DAMAGE));
    }

    private static DamageSource source(MinecraftServer server, ResourceKey<DamageType> key) {
        return new DamageSource(server.m_206579_().m_175515_(Registries.f_268580_).m_246971_(key));
    }
}
