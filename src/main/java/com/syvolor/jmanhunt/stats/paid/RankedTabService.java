package com.syvolor.jmanhunt.stats.paid;

import com.syvolor.jmanhunt.config.RankedConfig;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Mirrors each player's season elo into the vanilla tab-list number slot of the main scoreboard
 * when {@code show-elo-in-tab} is on. A player still in placement shows 0.
 */
public final class RankedTabService {

    private static final String OBJECTIVE = "jmh_ranked_elo";

    private final RankedEloService ladder;
    private final RankedConfig settings;

    public RankedTabService(RankedEloService ladder, RankedConfig settings) {
        this.ladder = ladder;
        this.settings = settings;
    }

    /** Writes the player's current number; does nothing while the setting is off. */
    public void update(Player player) {
        // Turning the setting off only stops writing; numbers already shown stay.
        if (player == null || !settings.isShowEloInTab()) {
            return;
        }
        RankedEloService.Rating rating = ladder.rating(player.getUniqueId());
        // Keyed by player name; a player in placement shows 0 instead of the hidden elo.
        objective().getScore(player.getName()).setScore(ladder.placed(rating.games()) ? rating.elo() : 0);
    }

    /** The tab objective, registered in the player-list slot on first use. */
    private Objective objective() {
        Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();
        // Looked up on every call, so an objective removed elsewhere is registered again.
        Objective objective = board.getObjective(OBJECTIVE);
        if (objective == null) {
            // The dummy criterion means only code sets these numbers.
            objective = board.registerNewObjective(OBJECTIVE, "dummy", Component.text("Elo"));
            objective.setDisplaySlot(DisplaySlot.PLAYER_LIST);
        }
        return objective;
    }
}
