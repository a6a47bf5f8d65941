// Stand-in for the Paper API: a scoreboard's teams.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Team> teams = new LinkedHashMap<>();

    public Team getTeam(String name) { return teams.get(name); }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        Team team = new Team(name, this);
        teams.put(name, team);
        return team;
    }

    void unregister(Team team) {
        teams.remove(team.getName());
    }
}
