package com.syvolor.jmanhunt.playlists;

import com.syvolor.jmanhunt.command.PendingConfirmations;
import com.syvolor.jmanhunt.player.SpectatorToolbarService;
import com.syvolor.jmanhunt.playlists.paid.PlaylistMatchService;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiFunction;

import net.kyori.adventure.text.Component;

/** Tournament operations, each routed through the host's guarded playlist backend. */
public final class TournamentFacade {
    /** Outcome of asking to start a playlist tournament. */
    public enum StartResult {
        /** The tournament started. */
        STARTED,
        /** The playlist is unknown. */
        UNKNOWN_PLAYLIST,
        /** The playlist is not a tournament. */
        NOT_TOURNAMENT,
        /** No registration to start from. */
        NO_REGISTRATION,
        /** Too few entries to start. */
        TOO_FEW,
        /** The backend isn't available. */
        BACKEND_DOWN
    }

    /** Outcome of a start request; {@code have}/{@code need} are the entry counts for
     *  {@code TOO_FEW} (0 otherwise), {@code tournamentId} is -1 when there is none. */
    public record StartAttempt(StartResult result, int have, int need, int tournamentId) {
        /**
         * A started attempt carries no entry counts, so have and need stay 0.
         */
        public static StartAttempt started(int tournamentId) {
            return new StartAttempt(StartResult.STARTED, 0, 0, tournamentId);
        }
        public static StartAttempt unknown() { return new StartAttempt(StartResult.UNKNOWN_PLAYLIST, 0, 0, -1); }
        public static StartAttempt notTournament() { return new StartAttempt(StartResult.NOT_TOURNAMENT, 0, 0, -1); }
        public static StartAttempt noRegistration() { return new StartAttempt(StartResult.NO_REGISTRATION, 0, 0, -1); }
        /**
         * TOO_FEW keeps the tournament id alongside the counts, so the caller can point at the
         * registration that fell short.
         */
        public static StartAttempt tooFew(int have, int need, int tournamentId) {
            return new StartAttempt(StartResult.TOO_FEW, have, need, tournamentId);
        }
    }

    /**
     * Every call reads the backend again through host inside its guarded block, because
     * backendOrNull can return null and the backend can be replaced by a newly built one.
     */
    private final PlaylistQueueFacade host;

    /** Kept so a newly built backend receives it in {@link #applyBuiltBackend}. */
    private BiFunction<UUID, Long, Boolean> spectateMove;

    /** Kept so a newly built backend receives it in {@link #applyBuiltBackend}. */
    private BiFunction<Long, UUID, Integer> scoreLookup;

    public TournamentFacade(PlaylistQueueFacade host) {
        this.host = host;
    }

    /**
     * False both when the backend is absent and when the guarded call falls back.
     */
    public boolean leaveTournament(UUID playerId, LeaveCause cause) {
        return host.guarded("tournament-leave", false, () -> {
            var backend = host.backendOrNull();
            return backend != null && backend.tournament().leaveTournament(playerId, cause);
        });
    }

    /**
     * Install the spectate move ({@code uuid, matchId -> moved}) on the current backend, if
     * any, and keep it for backends built later.
     */
    public void setTournamentSpectateMove(BiFunction<UUID, Long, Boolean> move) {
        // The field is stored before installing, so a backend built later still gets the move
        // through applyBuiltBackend even when none exists now.
        this.spectateMove = move;
        PlaylistMatchService backend = host.backendOrNull();
        if (backend != null) {
            backend.tournament().setSpectateMove(move);
        }
    }

    /**
     * Install the match-score lookup ({@code matchId, uuid -> points}) on the current backend,
     * if any, and keep it for backends built later, like {@link #setTournamentSpectateMove}.
     */
    public void setMatchScoreLookup(BiFunction<Long, UUID, Integer> lookup) {
        // Same ordering as the spectate move: keep first, then install on the current backend if
        // there is one.
        this.scoreLookup = lookup;
        PlaylistMatchService backend = host.backendOrNull();
        if (backend != null) {
            backend.tournament().setMatchScoreLookup(lookup);
        }
    }

    /** Apply the kept tournament wires to a freshly built backend. */
    void applyBuiltBackend(PlaylistMatchService backend) {
        // The null checks leave a fresh backend's own settings alone until a wire has been set.
        if (spectateMove != null) {
            backend.tournament().setSpectateMove(spectateMove);
        }
        if (scoreLookup != null) {
            backend.tournament().setMatchScoreLookup(scoreLookup);
        }
    }

    /** Leave gate for the spectator toolbar, answering false while the backend is absent. */
    public SpectatorToolbarService.TournamentLeaveGate tournamentLeaveGate(PendingConfirmations confirms) {
        // The backend is looked up on every ask, not when the gate is made, so a gate handed out
        // earlier follows a rebuilt backend.
        return spectator -> host.guarded("tournament-leave-gate", false,
                () -> {
                    var backend = host.backendOrNull();
                    return backend != null
                    && backend.tournament().tournamentLeaveGate(confirms).askLeave(spectator);
                });
    }

    /** The tournament read seam, or null while the backend is absent. */
    public TournamentReads tournamentReads() {
        // Callers must handle null, which comes both from an absent backend and from the guarded
        // fallback.
        return host.guarded("tournament-reads", null,
                () -> {
                    var backend = host.backendOrNull();
            return backend == null ? null : backend.tournament().reads();
        });
    }

    /**
     * Start the tournament behind {@code playlistId}; {@code BACKEND_DOWN} while the backend
     * is absent.
     */
    public StartAttempt startTournament(String playlistId, int lobbyId) {
        // The fallback and the absent-backend result are both BACKEND_DOWN with counts 0 and id
        // -1, so callers see one outcome for either case.
        return host.guarded("tournament-start", new StartAttempt(StartResult.BACKEND_DOWN, 0, 0, -1),
                () -> {
                    var backend = host.backendOrNull();
            if (backend == null) return new StartAttempt(StartResult.BACKEND_DOWN, 0, 0, -1);
            return backend.tournament().startTournament(playlistId, lobbyId);
        });
    }

    /** Cancel the tournament with the given id. */
    public boolean cancelTournament(int tournamentId) {
        // False when the backend is absent or the guarded call falls back.
        return host.guarded("tournament-cancel", false,
                () -> {
                    var backend = host.backendOrNull();
                    return backend != null && backend.tournament().cancelTournament(tournamentId);
        });
    }

    /** The live snapshot of the tournament, or empty. */
    public Optional<TournamentHistoryView> liveHistoryView(int tournamentId) {
        // Empty covers an absent backend, a guarded fallback, and whatever the backend reports as
        // empty.
        return host.guarded("tournament-history-live", Optional.empty(),
                () -> {
                    var backend = host.backendOrNull();
            return backend == null ? Optional.empty() : backend.tournament().liveHistoryView(tournamentId);
        });
    }

    /** The stored snapshot of the tournament, or empty. */
    public Optional<TournamentHistoryView> storedHistoryView(int tournamentId) {
        return host.guarded("tournament-history-stored", Optional.empty(),
                () -> {
                    var backend = host.backendOrNull();
                    return backend == null ? Optional.empty() : backend.tournament().storedHistoryView(tournamentId);
        });
    }

    /** Render {@code view} for {@code requesterId}. */
    public List<Component> renderHistory(TournamentHistoryView view, UUID requesterId) {
        // An empty list means nothing to render, including while the backend is absent.
        return host.guarded("tournament-history-render", List.<Component>of(),
                () -> {
                    var backend = host.backendOrNull();
            return backend == null ? List.of()
                    : backend.tournament().renderHistory(view, requesterId);
        });
    }

    /** Every recorded tournament id. */
    public List<Integer> tournamentIds() {
        // Empty while the backend is absent, so an empty list does not prove no tournament was
        // recorded.
        return host.guarded("tournament-ids", List.<Integer>of(),
                () -> {
                    var backend = host.backendOrNull();
            return backend == null ? List.of() : backend.tournament().tournamentIds();
        });
    }
}
