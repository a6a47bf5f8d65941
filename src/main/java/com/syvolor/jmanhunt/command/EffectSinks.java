package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.match.EffectLedgerService;

import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The seam through which the {@code pfx} tags keep potion-effect entries on players addressed by
 * name: each entry is a dose list under an id, and the effect ledger applies the strongest dose of
 * each potion across a player's entries.
 */
public interface EffectSinks {

    /**
     * Set (or replace) the named player's entry; {@code idOrNull} {@code null} picks a free id
     * after {@code containerId}. The entry id, or empty when the player is offline.
     */
    Optional<String> set(String name, String containerId, String idOrNull, List<PlayerSinks.Effect> doses,
                         boolean hide);

    /** The doses of one of the named player's entries; empty when offline or unknown. */
    Optional<List<PlayerSinks.Effect>> get(String name, String id);

    /** Drop one entry, or every entry with a {@code null} id; false when the player is offline. */
    boolean clear(String name, String idOrNull);

    /** The seconds left of one potion in an entry, {@code -1} when infinite; empty when unknown. */
    Optional<Double> duration(String name, String id, String effect);

    /** The sinks over the match engine's effect ledger, for online players by exact name. */
    static EffectSinks of(EffectLedgerService ledger) {
        // Each call looks the player up again by exact name. An offline name returns at once and
        // never reaches the ledger.
        return new EffectSinks() {
            @Override
            public Optional<String> set(String name, String containerId, String idOrNull,
                                        List<PlayerSinks.Effect> doses, boolean hide) {
                Player player = Bukkit.getPlayerExact(name);
                // A null id from the ledger also comes back as empty, the same as an offline
                // player.
                return player == null ? Optional.empty()
                        : Optional.ofNullable(ledger.setEntry(player, containerId, idOrNull, doses, hide));
            }

            @Override
            public Optional<List<PlayerSinks.Effect>> get(String name, String id) {
                Player player = Bukkit.getPlayerExact(name);
                // Reads go to the ledger by UUID, while set and clear hand it the Player itself.
                return player == null ? Optional.empty() : ledger.getEntry(player.getUniqueId(), id);
            }

            @Override
            public boolean clear(String name, String idOrNull) {
                Player player = Bukkit.getPlayerExact(name);
                // The && short-circuits, so the ledger is only asked to clear an entry for an
                // online player.
                return player != null && ledger.clearEntry(player, idOrNull);
            }

            @Override
            public Optional<Double> duration(String name, String id, String effect) {
                Player player = Bukkit.getPlayerExact(name);
                return player == null ? Optional.empty() : ledger.duration(player.getUniqueId(), id, effect);
            }
        };
    }
}
