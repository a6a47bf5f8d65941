package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.particles.ParticleRequest;
import com.syvolor.jmanhunt.particles.ParticleSystems;

import org.bukkit.entity.Player;

/**
 * The wiring layer for modifier particles: builds a match-scope
 * {@link ParticleSystems.Submission} (Kind.MATCH, owned by the match id,
 * visible to every viewer, dispatch world resolved via {@link MatchQuery})
 * and forwards cancel under the same scope.
 */
final class ParticleSinkWiring {

    private ParticleSinkWiring() {
    }

    /**
     * Submit a modifier effect's compiled request to the match-scope
     * particle manager.
     *
     * @param request     the compiled effect request
     * @param modifierId  the owning modifier id
     * @param matchId     the match the effect belongs to
     * @param executor    the player whose world is preferred for dispatch, may be null
     */
    static void submit(ParticleSystems systems, MatchQuery queries,
                       ParticleRequest request,
                       String modifierId, long matchId, Player executor) {
        // The modifier id is passed twice, once as owner and once as effect namespace; cancel must
        // pass that same namespace with the match scope to reach it.
        systems.submit(request, new ParticleSystems.Submission(
                new ParticleSystems.Scope(ParticleSystems.Kind.MATCH, matchId),
                modifierId,
                viewer -> true,
                dispatchWorld(queries, matchId, executor),
                modifierId));
    }

    /** Cancel a modifier effect id under its match scope. */
    static void cancel(ParticleSystems systems, long matchId, String id, String namespace) {
        systems.cancel(new ParticleSystems.Scope(ParticleSystems.Kind.MATCH, matchId), namespace, id);
    }

    /**
     * The executor's world, else the first online participant's world, else
     * {@code null}.
     */
    static String dispatchWorld(MatchQuery queries, long matchId, Player executor) {
        // The executor's world wins even when the executor is not a participant of this match.
        if (executor != null && executor.getWorld() != null) return executor.getWorld().getName();
        // When the executor is null or has no world, the first participant with a world supplies
        // it, so the result follows the order onlineParticipants returns.
        for (Player participant : queries.onlineParticipants(matchId)) {
            if (participant != null && participant.getWorld() != null) {
                return participant.getWorld().getName();
            }
        }
        return null;   // no online participant with a world
    }

}
