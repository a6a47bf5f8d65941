/*
 * Declares the administrative side of match handling on top of MatchControl: starting or
 * quick-starting a lobby's match, adding, moving and removing players within a GameInstance,
 * eliminating them, ending a match at once, later or by cancellation, driving autostart, and
 * placing players on respawn.
 */
package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.match.lifecycle.MatchControl;
import com.syvolor.jmanhunt.match.lifecycle.QuickStartOutcome;
import com.syvolor.jmanhunt.player.Role;

import java.util.List;

public interface MatchAdmin extends MatchControl {
    boolean start(int lobbyId, org.bukkit.Location countdownFocus);

    int joinPlayers(GameInstance instance, List<org.bukkit.entity.Player> players, Role side);

    /**
     * Takes the match by id and the player and side as raw strings, where switchMemberRole takes
     * the resolved GameInstance, Player and Role.
     */
    boolean switchPlayerRole(long matchId, String name, String side);

    boolean switchMemberRole(GameInstance instance, org.bukkit.entity.Player player, Role side);

    boolean joinLeastTimeMatch(org.bukkit.entity.Player player);

    boolean isRankedMatch(long matchId);

    QuickStartOutcome quickStart(int lobbyId, int maxParticipants);

    /**
     * Overload of quickStart that also takes a countdown focus location, as start does.
     */
    QuickStartOutcome quickStart(int lobbyId, int maxParticipants,
                                 org.bukkit.Location countdownFocus);

    int leaveMatch(GameInstance instance, List<org.bukkit.entity.Player> players, boolean redirectToSpawn);

    int leaveMatchToLobby(GameInstance instance, org.bukkit.entity.Player player, Role side);

    boolean autoLeaveIfOutside(org.bukkit.entity.Player player,
                               org.bukkit.Location destination);

    boolean blockPearlTeleport(org.bukkit.entity.Player player,
                               org.bukkit.Location destination);

    boolean losePlayer(long matchId, String name, String roleRaw);

    boolean eliminateAnyRole(long matchId, String name, String roleRaw);

    void finish(GameInstance instance,
                Role verdict,
                boolean announce,
                String overrideWinner
    );

    /**
     * Unlike the overload below, takes no GameInstance, so the caller does not name the match
     * being ended.
     */
    void finishLater(Role verdict, String overrideWinner);

    void finishLater(GameInstance instance,
                     Role verdict,
                     String overrideWinner
    );

    void cancel(GameInstance instance, boolean redirectToSpawn);

    void updateAutostartState();

    void broadcastAutostartShortfalls();

    String speedrunnerWinConditions();

    String hunterWinConditions();

    void scatterEntrantToSpawn(GameInstance instance, org.bukkit.entity.Player player);

    void ensureValidRespawn(
            GameInstance instance,
            org.bukkit.entity.Player player,
            org.bukkit.event.player.PlayerRespawnEvent event
    );

    /**
     * Respawn handling for a player when no GameInstance is passed, alongside ensureValidRespawn
     * which takes one.
     */
    void ensureValidRespawnWithoutMatch(
            org.bukkit.entity.Player player,
            org.bukkit.event.player.PlayerRespawnEvent event
    );

    void refreshRespawnPin(GameInstance instance,
                           org.bukkit.entity.Player player);
}
