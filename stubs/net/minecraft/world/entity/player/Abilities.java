// Stand-in for net.minecraft.world.entity.player.Abilities (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.entity.player;

/** What a player's game mode lets it do. */
public class Abilities {
    /** invulnerable */
    public boolean f_35934_;
    /** flying */
    public boolean f_35935_;
    /** mayfly */
    public boolean f_35936_;
    /** instabuild */
    public boolean f_35937_;
}
