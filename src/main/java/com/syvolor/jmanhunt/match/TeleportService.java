package com.syvolor.jmanhunt.match;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.World;

/**
 * World lookup for tags and particles: a world is named exactly (case-insensitive) or by its
 * dimension alias ({@code overworld}, {@code nether}, {@code end}), which picks the first loaded
 * world of that dimension.
 */
public final class TeleportService {
    /**
     * Only the static lookup is offered, so no instance is ever made.
     */
    private TeleportService() {
    }

    /** The world a reference names among the loaded worlds; empty when none matches. */
    public static Optional<World> resolveWorld(String ref, List<World> worlds) {
        if (ref == null || ref.isBlank() || worlds == null) {
            return Optional.empty();
        }
        String want = ref.strip();
        for (World world : worlds) {
            // An exact name wins before any alias, so a world literally named "nether" is picked
            // over the first nether world.
            if (world.getName().equalsIgnoreCase(want)) {
                return Optional.of(world);
            }
        }
        // Each dimension also takes its environment spelling: normal, the_nether, the_end.
        World.Environment dimension = switch (want.toLowerCase(Locale.ROOT)) {
            case "overworld", "normal" -> World.Environment.NORMAL;
            case "nether", "the_nether" -> World.Environment.NETHER;
            case "end", "the_end" -> World.Environment.THE_END;
            default -> null;
        };
        if (dimension == null) {
            return Optional.empty();
        }
        // With several worlds of the dimension, the first in the given list wins, so list order
        // decides.
        return worlds.stream().filter(w -> w.getEnvironment() == dimension).findFirst();
    }
}
