// Stand-in for net.minecraft.world.damagesource.DamageType (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.damagesource;

/** A kind of damage, as a damage_type data file describes it. */
public record DamageType(String f_268677_, float f_268712_) {
}
