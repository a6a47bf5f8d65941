// Stand-in for the Paper API: a scoreboard objective holding one score per entry.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

public class Objective {
    private final String name;
    private final Map<String, Score> scores = new HashMap<>();
    private DisplaySlot slot;

    Objective(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public DisplaySlot getDisplaySlot() { return slot; }
    public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }

    public Score getScore(String entry) {
        return scores.computeIfAbsent(entry, e -> new Score());
    }
}
