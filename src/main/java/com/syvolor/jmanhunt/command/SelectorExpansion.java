package com.syvolor.jmanhunt.command;

import com.syvolor.jmhvalidator.core.script.TagHeads;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@code <all-players>} selector: a line holding it runs once per match participant, with the
 * tag standing for that participant's name. {@code <all-players:hunter>} keeps the participants of
 * one role.
 */
public final class SelectorExpansion {

    private SelectorExpansion() {
    }

    /**
     * The lines {@code command} expands into: itself when it holds no top-level
     * {@code <all-players>}, otherwise one line per selected participant (none when nobody is
     * selected).
     */
    public static List<String> expandAllPlayers(String command, ModifierTagScope scope) {
        List<int[]> selectors = new ArrayList<>();
        String filter = null;
        for (int[] span : TagHeads.topLevelTagSpans(command)) {
            // The span covers the angle brackets and the body excludes them, as in
            // all-players:hunter.
            String body = command.substring(span[0] + 1, span[1] - 1);
            if (TagHeads.tagName(body).equals("all-players")) {
                selectors.add(span);
                int colon = body.indexOf(':');
                // Every selector of one line shares the first filter, so the names stay in step.
                if (filter == null && colon >= 0) {
                    // A filter that does not parse becomes empty, and an empty filter keeps every
                    // participant.
                    filter = TagHeads.parsePickItem(body.substring(colon + 1)).orElse("").strip();
                }
            }
        }
        if (selectors.isEmpty()) {
            // Without a selector the line runs once, unchanged.
            return List.of(command);
        }
        List<String> lines = new ArrayList<>();
        // Lines come out in the order of scope.participants().
        for (ModifierTagScope.Participant participant : scope.participants()) {
            if (filter != null && !filter.isEmpty() && !matches(participant, filter)) {
                continue;
            }
            StringBuilder line = new StringBuilder(command);
            // Replacing from the end keeps the earlier spans' indexes valid.
            for (int index = selectors.size() - 1; index >= 0; index--) {
                line.replace(selectors.get(index)[0], selectors.get(index)[1], participant.name());
            }
            lines.add(line.toString());
        }
        // An empty list means the line runs zero times.
        return lines;
    }

    /** A filter names a role (hunter, runner) or a team as the roster spells it. */
    private static boolean matches(ModifierTagScope.Participant participant, String filter) {
        // The filter is mapped through TagSelectors.team before a case-insensitive compare with
        // the participant's team.
        return participant.team().equalsIgnoreCase(TagSelectors.team(filter));
    }
}
