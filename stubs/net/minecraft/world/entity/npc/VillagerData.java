// Stand-in for net.minecraft.world.entity.npc.VillagerData (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.entity.npc;

/** A villager's profession and level; changing one gives a new value. */
public class VillagerData {
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerProfession profession, int level) {
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    public VillagerProfession m_35571_() {
        return profession;
    }

    public int m_35576_() {
        return level;
    }

    public VillagerData m_35565_(VillagerProfession profession) {
        return new VillagerData(profession, level);
    }

    public VillagerData m_35561_(int level) {
        return new VillagerData(profession, level);
    }
}
