package com.syvolor.jmanhunt.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

/**
 * Resolves the random-pick tags against the participants of a match, passing all other tags on to
 * the shared rolls.
 */
public final class MatchRandomRolls {

    private MatchRandomRolls() {
    }

    /**
     * {@code random-hunter}/{@code random-runner} draw from the match participants of that team and
     * {@code random-player} from all of them; an empty pool warns and yields {@code "null"}. Other tags go
     * to the shared random rolls.
     */
    public static String roll(String token, List<ModifierTagScope.Participant> participants, Random rng,
                              Consumer<String> warn) {
        // This overload allows paid tags.
        return roll(token, participants, rng, warn, true);
    }

    public static String roll(String token, List<ModifierTagScope.Participant> participants, Random rng,
                              Consumer<String> warn, boolean paidAllowed) {
        // With paid tags disallowed, a paid tag is left as written.
        if (!paidAllowed && com.syvolor.jmanhunt.command.CommandSyntax.isPaidTag(CommandPlaceholders.tagName(token))) {
            // The tag is put back in angle brackets, so the line keeps the tag as written.
            return "<" + token + ">";
        }
        return switch (CommandPlaceholders.tagName(token)) {
            case "random-hunter" -> draw(token, pool(participants, "HUNTER"), rng, warn);
            case "random-runner" -> draw(token, pool(participants, "SPEEDRUNNER"), rng, warn);
            case "random-player" -> draw(token, names(participants), rng, warn);
            default -> com.syvolor.jmanhunt.command.SharedRandomRolls.rollSharedRandom(token, warn);
        };
    }

    private static String draw(String token, List<String> pool, Random rng, Consumer<String> warn) {
        if (pool.isEmpty()) {
            warn.accept("Skipping <" + CommandPlaceholders.tagName(token) + "> with no players in scope, using null.");
            return "null";
        }
        // Picks uniformly; a name that appears twice in the pool is twice as likely to be drawn.
        return pool.get(rng.nextInt(pool.size()));
    }

    private static List<String> pool(List<ModifierTagScope.Participant> participants, String teamUpper) {
        List<String> names = new ArrayList<>();
        for (ModifierTagScope.Participant p : participants) {
            // Teams match case-insensitively against the uppercase role names, so a team spelled
            // "hunter" still counts.
            if (p.team().equalsIgnoreCase(teamUpper)) {
                names.add(p.name());
            }
        }
        return names;
    }

    /** No filter: every match participant is in the pool. */
    private static List<String> names(List<ModifierTagScope.Participant> participants) {
        List<String> names = new ArrayList<>(participants.size());
        for (ModifierTagScope.Participant p : participants) {
            names.add(p.name());
        }
        return names;
    }
}
