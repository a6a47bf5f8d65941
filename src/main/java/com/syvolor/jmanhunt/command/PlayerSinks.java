package com.syvolor.jmanhunt.command;

import java.util.List;

/**
 * The seam through which tags act on players addressed by name. Each call answers whether it took
 * effect; {@code false} means the player is offline (or, for a kill, survived).
 */
public interface PlayerSinks {

    /**
     * One potion dose.
     *
     * @param id        the effect id, such as {@code speed}
     * @param amplifier the amplifier, 0 for level I
     * @param seconds   the duration in seconds; negative means infinite
     * @param icon      whether the effect icon shows
     */
    record Effect(String id, int amplifier, double seconds, boolean icon) {

        /** The duration in server ticks, 20 a second, rounded; {@code -1} when infinite. */
        public int ticks() {
            // Any negative duration, such as -0.5, maps to -1.
            if (seconds < 0) {
                return -1;
            }
            // Math.round gives a long, which is capped before the cast so huge durations do not
            // wrap. For example, 1.5 s gives 30 ticks and 0.03 s gives 0.6, which rounds to 1
            // tick. NaN rounds to 0.
            return (int) Math.min(Math.round(seconds * 20.0), Integer.MAX_VALUE);
        }
    }

    /** Deliver the items to the named online player. */
    boolean give(String name, List<ItemSpec> specs);

    /** Kill the named player, crediting {@code killer} when not {@code null}. */
    boolean killPlayer(String victim, String killer, boolean force);

    /** Hurt the named player through the damage event, dealt by {@code damager} when not {@code null}. */
    boolean damage(String name, double amount, String damager, boolean force);

    /** Teleport the named online player. */
    boolean teleport(String name, TagLocations.TeleportRequest to);
}
