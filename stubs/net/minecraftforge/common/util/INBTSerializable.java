// Stand-in for net.minecraftforge.common.util.INBTSerializable (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.common.util;

/**
 * Declares none of Forge's serializeNBT and deserializeNBT methods.
 */
public interface INBTSerializable<T extends net.minecraft.nbt.Tag> {
}
