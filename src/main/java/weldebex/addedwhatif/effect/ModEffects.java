/*
 * Builds the mod's six status effects and passes each to the loader registry through one helper,
 * whose sink stores the built instance in a public static field. Three are anonymous MobEffect
 * subclasses with only a category and a tint colour. The other three use their own classes. The
 * fields stay null until register() runs and ModRegistry hands each effect to its sink.
 */
package weldebex.addedwhatif.effect;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.ModRegistry;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * The mod's status effects. Fusion timer, fusion recharging and Universal Tree power are plain marker effects;
 * the others have their own classes.
 */
public final class ModEffects {
    private ModEffects() {}

    /**
     * Assigned only by the sink lambdas in register(). Read them only after registration has taken
     * place.
     */
    public static MobEffect FUSION_TIMER;
    public static MobEffect FUSION_RECHARGING;
    public static MobEffect UNIVERSEL_TREE_POWER;
    public static MobEffect UNIVERSEL_TREE_TESTER;
    public static MobEffect UNIVERSEL_TREE_FAILED;
    public static MobEffect NO_SPARKING;

    /** Register all the effects on the current loader. */
    public static void register() {
        // The empty anonymous body subclasses MobEffect, because its constructor is protected.
        reg("fusion_timer", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x9B59B6) {}, e -> FUSION_TIMER = e);
        reg("fusion_recharging", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x5DADE2) {}, e -> FUSION_RECHARGING = e);
        reg("universel_tree_power", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xC63AD8) {}, e -> UNIVERSEL_TREE_POWER = e);
        reg("universel_tree_tester", UniversalTreeTesterEffect::new, e -> UNIVERSEL_TREE_TESTER = e);
        reg("universel_tree_failed", UniversalTreeFailedEffect::new, e -> UNIVERSEL_TREE_FAILED = e);
        reg("no_sparking", NoSparkingEffect::new, e -> NO_SPARKING = e);

    }

    /**
     * Pairs an id in the mod's namespace with the factory. The sink is what assigns the static
     * field.
     */
    private static void reg(String path, Supplier<MobEffect> factory, Consumer<MobEffect> sink) {
        ModRegistry.register(BuiltInRegistries.f_256974_, Addedwhatif.id(path), factory, sink);
    }
}
