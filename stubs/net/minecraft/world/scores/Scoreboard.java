// Stand-in for net.minecraft.world.scores.Scoreboard (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.scores;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The teams, and which team each player name is on (one at most). */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new ConcurrentHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new ConcurrentHashMap<>();

    public PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    /** Adds a new team; a name that is taken is refused, as the real one does. */
    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        PlayerTeam team = new PlayerTeam(this, name);
        teams.put(name, team);
        m_7650_(team);
        return team;
    }

    /** Puts the player on the team, taking it off its old one. */
    public boolean m_6546_(String player, PlayerTeam team) {
        if (m_83500_(player) != null) {
            m_83495_(player);
        }
        teamsByPlayer.put(player, team);
        return team.m_6809_().add(player);
    }

    /** Takes the player off its team; false when it had none. */
    public boolean m_83495_(String player) {
        PlayerTeam team = teamsByPlayer.remove(player);
        if (team == null) {
            return false;
        }
        team.m_6809_().remove(player);
        return true;
    }

    public PlayerTeam m_83500_(String player) {
        return teamsByPlayer.get(player);
    }

    /** Told when a team is added; the server would send it to clients. */
    public void m_7650_(PlayerTeam team) {
    }

    /** Told when a team changes; the server would send it to clients. */
    public void m_7645_(PlayerTeam team) {
    }
}
