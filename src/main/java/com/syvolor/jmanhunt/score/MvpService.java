/*
 * Picks one MVP from a match's scores. Entries pass three filters: the role must be a participant,
 * the player must pass the inGame test, and the total must reach the threshold. The highest
 * remaining entry under the ordering comparator is returned with its total. The result is empty
 * when no entry passes.
 */
package com.syvolor.jmanhunt.score;

import com.syvolor.jmanhunt.player.Role;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

public final class MvpService {
    public record MvpPick(UUID playerId, int score) {
    }

    private MvpService() {
    }

    public static Optional<MvpPick> rank(Map<UUID, PlayerScore> scores, Function<UUID, Role> roles, Function<UUID, String> names, int threshold) {
        // Treats every player as still in the game.
        return rank(scores, roles, names, threshold, ignored -> true);
    }

    public static Optional<MvpPick> rank(Map<UUID, PlayerScore> scores, Function<UUID, Role> roles, Function<UUID, String> names, int threshold, Predicate<UUID> inGame) {
        // Ties: runners first, then more eliminations, fewer deaths, and the alphabetically first name
        Comparator<Map.Entry<UUID, PlayerScore>> order = Comparator
                .<Map.Entry<UUID, PlayerScore>>comparingInt(entry -> entry.getValue().total)
                .thenComparingInt(entry -> roles.apply(entry.getKey()) == Role.SPEEDRUNNER ? 1 : 0)
                .thenComparingInt(entry -> entry.getValue().eliminations)
                .thenComparingInt(entry -> -entry.getValue().deaths)
                .thenComparing(entry -> names.apply(entry.getKey()), Comparator.reverseOrder());
        // max takes the largest entry. Deaths are negated so that fewer deaths rank higher, and
        // names use reverse order so that the alphabetically first name counts as largest. For two
        // runners tied on 12 points and 3 eliminations, the one with 1 death beats the one with 2.
        return scores.entrySet().stream()
                .filter(entry -> roles.apply(entry.getKey()).isParticipant())
                .filter(entry -> inGame.test(entry.getKey()))
                .filter(entry -> entry.getValue().total >= threshold)
                .max(order)
                .map(entry -> new MvpPick(entry.getKey(), entry.getValue().total));
    }
}
