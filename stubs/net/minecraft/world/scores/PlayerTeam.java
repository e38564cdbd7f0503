// Stand-in for net.minecraft.world.scores.PlayerTeam (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;

/** A scoreboard team: its members by name, its colour and its rules. */
public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = ConcurrentHashMap.newKeySet();
    private ChatFormatting color = ChatFormatting.RESET;
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;

    /**
     * The scoreboard argument is ignored, so these setters never call its m_7645_ hook;
     * Minecraft's setters do.
     */
    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.name = name;
    }

    @Override
    public String m_5758_() {
        return name;
    }

    @Override
    public ChatFormatting m_7414_() {
        return color;
    }

    public void m_83351_(ChatFormatting color) {
        this.color = color;
    }

    @Override
    public Collection<String> m_6809_() {
        return players;
    }

    public void m_83355_(boolean allowFriendlyFire) {
        this.allowFriendlyFire = allowFriendlyFire;
    }

    public void m_83362_(boolean seeFriendlyInvisibles) {
        this.seeFriendlyInvisibles = seeFriendlyInvisibles;
    }
}
