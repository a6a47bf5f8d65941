package com.syvolor.jmanhunt.playlists.paid;

import com.syvolor.jmanhunt.config.RankedPenaltyStore;
import com.syvolor.jmanhunt.config.RankedPenaltyStore.RankedPenaltyRow;
import com.syvolor.jmanhunt.playlists.RankedPenaltyReads;
import com.syvolor.jmanhunt.playlists.RankedPenaltyRecorder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;

/**
 * The ranked leave-penalty ledger: each leave from a ranked match is a strike, strikes count
 * inside a window of {@code penalty-window-days} that every new strike refreshes, and each strike
 * locks the player out of ranked queues for a cooldown that grows with the strike count. Rows are
 * kept in memory and written through to the store; with no store they last until restart.
 */
public final class RankedPenaltyService implements RankedPenaltyReads, RankedPenaltyRecorder {

    private static final long MINUTE = 60_000L;
    private static final long DAY = 24L * 60L * MINUTE;

    /** Cooldown per strike count: the first strike, the second, ..., the last entry for every later one. */
    private static final List<Long> COOLDOWNS = List.of(5L * MINUTE, 30L * MINUTE, 120L * MINUTE, DAY);

    private final RankedPenaltyStore store;
    private final IntSupplier windowDays;
    private final LongSupplier clock;
    private final Map<UUID, RankedPenaltyRow> rows = new HashMap<>();

    public RankedPenaltyService(RankedPenaltyStore store, IntSupplier windowDays, LongSupplier clock) {
        this.store = store;
        this.windowDays = windowDays;
        this.clock = clock;
    }

    @Override
    public synchronized int strikes(UUID playerId) {
        RankedPenaltyRow row = row(playerId);
        // A count whose window has passed reads as 0, though the stale row stays in the map until
        // the next strike replaces it.
        return row == null || row.windowExpires() <= clock.getAsLong() ? 0 : row.strikes();
    }

    @Override
    public synchronized OptionalLong cooldownExpiryMillis(UUID playerId) {
        RankedPenaltyRow row = row(playerId);
        return row == null || row.cooldownExpires() <= clock.getAsLong()
                ? OptionalLong.empty() : OptionalLong.of(row.cooldownExpires());
    }

    @Override
    public synchronized Optional<Outcome> record(UUID playerId) {
        if (playerId == null) {
            return Optional.empty();
        }
        long now = clock.getAsLong();
        // strikes() already reads an expired window as 0, so a leave after the window has passed
        // restarts the count at 1.
        int strikes = strikes(playerId) + 1;
        // Negative day counts clamp to 0, and with 0 the window ends at once, so the next leave is
        // a first strike again. DAY is a long, so the product cannot overflow int.
        long window = now + Math.max(0, windowDays.getAsInt()) * DAY;
        // Strikes is at least 1 here, so the index runs 0 to 3. For example, the 3rd strike waits
        // 120 minutes, and the 5th and every later one waits a day.
        long cooldown = now + COOLDOWNS.get(Math.min(strikes, COOLDOWNS.size()) - 1);
        RankedPenaltyRow row = new RankedPenaltyRow(strikes, window, cooldown);
        rows.put(playerId, row);
        try {
            store.save(playerId, strikes, window, cooldown);
        } catch (SQLException failed) {
            // The strike still holds in memory until restart.
        }
        return Optional.of(new Outcome(strikes, cooldown));
    }

    /** The player's row, read from the store once and then kept. */
    private RankedPenaltyRow row(UUID playerId) {
        if (playerId == null) {
            return null;
        }
        RankedPenaltyRow known = rows.get(playerId);
        if (known != null) {
            return known;
        }
        try {
            Optional<RankedPenaltyRow> loaded = store.load(playerId);
            // Only rows that were found are kept. A player with no row, or a load that fails,
            // reads as no strikes and asks the store again on the next call.
            loaded.ifPresent(row -> rows.put(playerId, row));
            return loaded.orElse(null);
        } catch (SQLException failed) {
            return null;
        }
    }
}
