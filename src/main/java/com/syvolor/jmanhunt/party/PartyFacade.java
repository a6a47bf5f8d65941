package com.syvolor.jmanhunt.party;

import com.syvolor.jmanhunt.config.PlaylistsConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.PartyMessages;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.party.paid.Party;
import com.syvolor.jmanhunt.party.paid.PartyService;
import com.syvolor.jmanhunt.party.paid.PartyTexts;
import com.syvolor.jmanhunt.playlists.LeaveCause;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.entity.Player;

/**
 * Facade over the optional parties feature. Unless the edition refuses paid content it lazily constructs
 * and delegates to a PartyService; every call is guarded so that a failure is logged once per operation
 * and otherwise falls back to a no op or a default result.
 */
public final class PartyFacade {

    /** The collaborators a party facade needs. */
    public record PartyFacadeDeps(
            Edition edition,
            PlaylistsConfig playlists,
            MessageService messages,
            SoundService sounds,
            PartyMessages party,
            JManhuntLogger log
    ) {
    }

    /**
     * Operation keys already logged; each key warns at most once for the facade's lifetime, so
     * repeated failures of the same operation stay silent after the first.
     */
    private final PartyFacadeDeps deps;
    private final Set<String> warned = new HashSet<>();
    /**
     * Built on first use by backendOrNull and then reused; stays null while the edition refuses
     * paid content.
     */
    private PartyService backend;
    private PlaylistQueueFacade queues;

    /** Builds the facade from its dependencies. */
    public PartyFacade(PartyFacadeDeps deps) {
        this.deps = deps;
    }

    /**
     * Sets the queue facade used to check whether a player is queued and to evict a departing member
     * from the queue. While no queue is set, nobody counts as queued and the eviction is a no op.
     */
    public void setQueues(PlaylistQueueFacade queues) {
        this.queues = queues;
    }

    /** Creates a party for player. */
    public void create(Player player) {
        if (player == null) {
            return;
        }
        guarded("create", () -> {
            PartyService service = backendOrNull();
            if (service != null) {
                service.create(player);
            }
        });
    }

    /** The leader invites targetName. */
    public void invite(Player player, String targetName) {
        if (player == null) {
            return;
        }
        guarded("invite", () -> {
            PartyService service = backendOrNull();
            if (service != null) {
                service.invite(player, targetName);
            }
        });
    }

    /**
     * Joins player to leaderName's party, passing the queue check along to the party service. Returns the
     * service's result, or false when parties are unavailable or the call fails.
     */
    public boolean join(Player player, String leaderName) {
        if (player == null) {
            return false;
        }
        return guarded("join", false, () -> {
            PartyService service = backendOrNull();
            // The queue check is handed over as a method reference, so it reads the queue facade
            // at the time the service calls it, not when join was entered.
            return service != null && service.join(player, leaderName, this::isQueued);
        });
    }

    /**
     * Removes player from their party and returns the id the service reports, if any; that player is
     * also dropped from the playlist queue.
     */
    public Optional<UUID> leave(Player player) {
        if (player == null) {
            return Optional.empty();
        }
        return guarded("leave", Optional.<UUID>empty(), () -> {
            PartyService service = backendOrNull();
            if (service == null) {
                return Optional.empty();
            }
            // Eviction runs only when the service reports a departing id; an empty result leaves
            // the queue untouched.
            return service.leave(player).map(evicted -> {
                evictFromQueue(evicted);
                return evicted;
            });
        });
    }

    /**
     * Leader kick, returning the kicked player's id and dropping that player from the playlist queue too.
     */
    public Optional<UUID> kick(Player player, String targetName) {
        if (player == null) {
            return Optional.empty();
        }
        return guarded("kick", Optional.<UUID>empty(), () -> {
            PartyService service = backendOrNull();
            if (service == null) {
                return Optional.empty();
            }
            return service.kick(player, targetName).map(evicted -> {
                evictFromQueue(evicted);
                return evicted;
            });
        });
    }

    /** Leader switches the party mode to modeName. */
    public void setMode(Player player, String modeName) {
        if (player == null) {
            return;
        }
        guarded("mode", () -> {
            PartyService service = backendOrNull();
            if (service != null) {
                service.setMode(player, modeName);
            }
        });
    }

    /** Leader hands leadership to targetName. */
    public void setLeader(Player player, String targetName) {
        if (player == null) {
            return;
        }
        guarded("leader", () -> {
            PartyService service = backendOrNull();
            if (service != null) {
                service.setLeader(player, targetName);
            }
        });
    }

    /** Lists the roster of the party the player belongs to. */
    public void list(Player player) {
        if (player == null) {
            return;
        }
        guarded("list", () -> {
            PartyService service = backendOrNull();
            if (service != null) {
                service.list(player);
            }
        });
    }

    /**
     * Resolves the leader id of the party playerId belongs to, if any. Returns empty when the player is in
     * no party, parties are unavailable or the call fails.
     */
    public Optional<UUID> leaderOf(UUID playerId) {
        return guarded("leader-of", Optional.<UUID>empty(), () -> {
            PartyService service = backendOrNull();
            if (service == null) {
                return Optional.empty();
            }
            return service.partyOf(playerId).map(Party::leader);
        });
    }

    /**
     * The players who enter the queue along with playerId: every member of its party, or just the player
     * when it is in no party, parties are unavailable or the call fails. Empty for a null id.
     */
    public Set<UUID> queueMembers(UUID playerId) {
        if (playerId == null) {
            return Set.of();
        }
        // The fallback is the player alone, so a failing party lookup still lets the player queue
        // solo rather than queueing nobody.
        return guarded("members", Set.of(playerId), () -> {
            PartyService service = backendOrNull();
            if (service == null) {
                return Set.of(playerId);
            }
            Optional<Party> found = service.partyOf(playerId);
            if (found.isEmpty()) {
                return Set.<UUID>of(playerId);
            }
            // Copied into an insertion ordered set, keeping the order the party reports its
            // members in.
            return new LinkedHashSet<>(found.get().members());
        });
    }

    /** Whether playerId is in a playlist queue; false while no queue facade is set. */
    public boolean isQueued(UUID playerId) {
        // Read once into a local so the null check and the call see the same facade even if
        // setQueues runs in between.
        PlaylistQueueFacade bound = queues;
        return bound != null && bound.isQueued(playerId);
    }

    /**
     * The lazily constructed party service, or null when the edition refuses paid content.
     */
    PartyService backendOrNull() {
        // Re-checked on every call, so a refusing edition never constructs the service; once
        // built, the instance is kept.
        if (!deps.edition().refusesPaidContent()) {
            if (backend == null) {
                backend = new PartyService(deps.playlists().getParties(),
                        new PartyTexts(deps.messages(), deps.sounds(), deps.party()), deps.log());
            }
            return backend;
        }
        return null;
    }

    /** Removes playerId from the playlist queue, if a queue facade is set. */
    private void evictFromQueue(UUID playerId) {
        PlaylistQueueFacade bound = queues;
        if (bound != null) {
            bound.leaveQueue(playerId, LeaveCause.EXIT);
        }
    }

    private void guarded(String key, Runnable call) {
        try {
            call.run();
        } catch (LinkageError | RuntimeException broken) {
            warnOnce(key, "Party " + key + " failed: " + broken.getClass().getSimpleName());
        }
    }

    private <T> T guarded(String key, T fallback, Supplier<T> call) {
        try {
            return call.get();
        } catch (LinkageError | RuntimeException broken) {
            // Only the exception's simple class name is logged, not its message or stack.
            warnOnce(key, "Party " + key + " failed: " + broken.getClass().getSimpleName());
            return fallback;
        }
    }

    private void warnOnce(String key, String message) {
        // Set.add returns false for a key already present, which is what suppresses repeat
        // warnings.
        if (warned.add(key)) {
            deps.log().warning(message);
        }
    }
}
