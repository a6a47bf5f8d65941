package com.syvolor.jmanhunt.score;

import java.util.Optional;
import java.util.UUID;

/**
 * Result of finalizing one match's scoring.
 */
public record FinalizeOutcome(Optional<MvpService.MvpPick> mvp, UUID hunterLeader, UUID runnerLeader) {
}
