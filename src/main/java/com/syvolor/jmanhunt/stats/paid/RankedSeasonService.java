package com.syvolor.jmanhunt.stats.paid;

import com.syvolor.jmanhunt.config.RankedConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.stats.EloStore;

import java.sql.SQLException;
import java.util.Optional;
import java.util.function.LongSupplier;

/**
 * The ranked season clock. The first call opens season 1; once {@code season-length-days} have
 * passed since the season started, the next call rolls over: the season's ratings are archived
 * into history, every rating of that season is reset to {@code start-elo}, and the next season
 * starts at that moment.
 */
public final class RankedSeasonService {

    /**
     * 86,400,000 ms; a 30-day season is 2,592,000,000 ms.
     */
    private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

    private final EloStore store;
    private final RankedConfig settings;
    private final JManhuntLogger log;
    private final LongSupplier clock;
    /** The season as last read or written; null until the store was read. */
    private EloStore.SeasonRow season;

    public RankedSeasonService(EloStore store, RankedConfig settings, JManhuntLogger log, LongSupplier clock) {
        this.store = store;
        this.settings = settings;
        this.log = log;
        this.clock = clock;
    }

    /**
     * The current season number, rolling over first when the running season has ended. A store
     * failure keeps the last known season (season 1 when none was ever read).
     */
    public synchronized int currentSeason() {
        // Read once, so a first start and a rollover share the same instant.
        long now = clock.getAsLong();
        try {
            // The store is read only while nothing is cached; later calls go by the cached row.
            if (season == null) {
                Optional<EloStore.SeasonRow> stored = store.loadSeason();
                if (stored.isEmpty()) {
                    store.saveSeason(1, now);
                    season = new EloStore.SeasonRow(1, now);
                    log.info("Ranked season 1 started.");
                } else {
                    season = stored.get();
                }
            }
            // At most one rollover per call, and the new season starts now, not at the old end:
            // after 70 idle days with 30-day seasons, only one season passes.
            if (ended(season, now)) {
                rollOver(now);
            }
        } catch (SQLException failed) {
            log.warning("Ranked season check failed: " + failed.getMessage());
            if (season == null) {
                // Kept in memory only; nothing is written.
                season = new EloStore.SeasonRow(1, now);
            }
        }
        return season.id();
    }

    /** The current season as the text tag ratings are stored under. */
    public String seasonTag() {
        return String.valueOf(currentSeason());
    }

    private boolean ended(EloStore.SeasonRow row, long now) {
        // A length under one day counts as one day.
        long length = Math.max(1, settings.getSeasonLengthDays()) * DAY_MILLIS;
        return now - row.startedAt() >= length;
    }

    /** Archive, reset, then advance; the new season row is written last so a failure retries. */
    private void rollOver(long now) throws SQLException {
        int old = season.id();
        int next = old + 1;
        // A failure from here on leaves the old season cached, so the next call archives and
        // resets it again.
        store.archiveSeason(old);
        store.resetRatings(old, next, settings.getStartElo());
        store.saveSeason(next, now);
        season = new EloStore.SeasonRow(next, now);
        log.info("Ranked season " + old + " ended; season " + next + " started.");
    }
}
