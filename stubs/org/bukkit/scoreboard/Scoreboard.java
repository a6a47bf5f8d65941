// Stand-in for the Paper API: a scoreboard's teams.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private final Map<String, Objective> objectives = new LinkedHashMap<>();

    public Team getTeam(String name) { return teams.get(name); }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        Team team = new Team(name, this);
        teams.put(name, team);
        return team;
    }

    public Objective getObjective(String name) { return objectives.get(name); }

    /** The criteria text is not kept: every stand-in objective is a plain dummy. */
    public Objective registerNewObjective(String name, String criteria, net.kyori.adventure.text.Component displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        // The display name is dropped as well; Paper keeps it on the objective.
        Objective objective = new Objective(name);
        objectives.put(name, objective);
        return objective;
    }

    void unregister(Team team) {
        teams.remove(team.getName());
    }
}
