// Stand-in for the Paper API: a scoreboard team with entries, options and a colour.
package org.bukkit.scoreboard;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.format.NamedTextColor;

public class Team {
    public enum Option { NAME_TAG_VISIBILITY, DEATH_MESSAGE_VISIBILITY, COLLISION_RULE }

    public enum OptionStatus { ALWAYS, NEVER, FOR_OTHER_TEAMS, FOR_OWN_TEAM }

    private final String name;
    private final Scoreboard board;
    private final Set<String> entries = new LinkedHashSet<>();
    private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);
    private NamedTextColor color;

    Team(String name, Scoreboard board) {
        this.name = name;
        this.board = board;
    }

    public String getName() { return name; }
    public Set<String> getEntries() { return Set.copyOf(entries); }
    /**
     * Paper moves an entry out of its previous team on this scoreboard; here one entry can sit in
     * several teams.
     */
    public void addEntries(Collection<String> add) { entries.addAll(add); }
    public boolean removeEntry(String entry) { return entries.remove(entry); }
    public void setOption(Option option, OptionStatus status) { options.put(option, status); }
    public NamedTextColor color() { return color; }
    public void color(NamedTextColor color) { this.color = color; }
    /**
     * This stub's team still accepts calls afterwards; Paper's throws IllegalStateException.
     */
    public void unregister() { board.unregister(this); }
}
