package com.syvolor.jmanhunt.player;

import com.syvolor.jmanhunt.match.GameInstance;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Where a spectator of a match is put: next to a live participant, the one nearest the match
 * centre.
 */
public final class SpectatorSpawnResolver {

    private final PlayerStateStore states;

    private final FakeSpectatorService fakes;

    public SpectatorSpawnResolver(PlayerStateStore states, FakeSpectatorService fakes) {
        this.states = states;
        this.fakes = fakes;
    }

    /** The locations of the match's online, living, active hunters and speedrunners. */
    public List<Location> candidatesOf(GameInstance instance) {
        List<Location> spots = new ArrayList<>();
        for (UUID id : instance.activeIds()) {
            Player player = Bukkit.getPlayer(id);
            // Offline players resolve to null and dead players have no useful spot. Fake
            // spectators are excluded even when their stored role is a participant.
            if (player != null && !player.isDead() && states.role(id).isParticipant()
                    && !fakes.isFakeSpectator(player)) {
                spots.add(player.getLocation());
            }
        }
        return spots;
    }

    /** The candidate in the centre's world nearest the centre; empty when there is none. */
    public static Optional<Location> resolve(List<Location> candidates, Location center) {
        // Without a centre or its world there is no answer, even when candidates exist.
        if (center == null || center.getWorld() == null) {
            return Optional.empty();
        }
        // Filtered to the centre's world first, since distanceSquared throws across worlds. The
        // result is a clone, so changing it leaves the candidate untouched.
        return candidates.stream()
                .filter(spot -> spot.getWorld() == center.getWorld())
                .min(Comparator.comparingDouble(spot -> spot.distanceSquared(center)))
                .map(Location::clone);
    }
}
