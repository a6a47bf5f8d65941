package com.syvolor.jmanhunt.match;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/// Resolves mutually-exclusive modifier groups. Pure: input is the enabled set + a group lookup, output is
/// which modifiers stay on and which lose.
public final class ExclusiveGroups {

    /// @param winnersByGroup group key → winning modifier name (every exclusive group, DISPLAY selection)
    /// @param broadcastWinnersByGroup group key → first-named engine of a broadcast group with 2+ members
    /// @param conflictedGroups group keys whose members declared a mixed usual/broadcast engine family
    public record Resolution(List<String> active, Map<String, String> winnersByGroup,
                             Map<String, List<String>> losersByGroup,
                             Map<String, String> broadcastWinnersByGroup,
                             List<String> conflictedGroups) {
    }

    private ExclusiveGroups() {
    }

    /// Enabled modifier names kept active + a per-group resolution. A modifier with no group, or whose group
    /// no other enabled member shares, is always active. Among same-group members (2+ enabled), only the
    /// lexicographically-first name stays active — unless every member declares an active_mode broadcast
    /// engine, which are run together regardless of the group.
    public static Resolution resolve(Collection<String> enabled, Function<String, String> groupOf) {
        // Every name reads as FULL here, so no group is broadcast and only the first name in each
        // group stays active.
        return resolve(enabled, groupOf, name -> "FULL");
    }

    /// As {@link #resolve(Collection, Function)}, but with the shipped active win mode per name
    /// ("FULL" | "BROADCAST"): a pure-BROADCAST group runs every engine (the group restriction is
    /// dropped), while any other group keeps only its name-first member and is listed as conflicted
    /// when it mixes broadcast and participation engines.
    public static Resolution resolve(Collection<String> enabled, Function<String, String> groupOf,
                                     Function<String, String> modeOf) {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (String name : enabled) {
            String group = groupOf.apply(name);
            // Modifiers without a group, or with a blank group, are never grouped and always stay
            // active.
            if (group == null || group.isBlank()) continue;
            // Group keys are trimmed so " pvp" and "pvp" form one group; the order of first
            // appearance is kept.
            groups.computeIfAbsent(group.trim(), k -> new ArrayList<>()).add(name);
        }
        Map<String, String> winners = new LinkedHashMap<>();
        Map<String, List<String>> losers = new LinkedHashMap<>();
        Map<String, String> broadcastWinners = new LinkedHashMap<>();
        List<String> conflicted = new ArrayList<>();
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            List<String> sorted = new ArrayList<>(group.getValue());
            // Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
            sorted.sort(String::compareTo);
            // A single-member group still records its only member as winner, so winnersByGroup
            // lists every group.
            winners.put(group.getKey(), sorted.get(0));
            if (isBroadcastGroup(group.getValue(), modeOf)) {
                // A pure-broadcast group never conflicts; all its members stay active.
                if (sorted.size() > 1) broadcastWinners.put(group.getKey(), sorted.get(0));
            } else {
                if (sorted.size() > 1) losers.put(group.getKey(), List.copyOf(sorted.subList(1, sorted.size())));
                // Flag groups that mix broadcast and participation engines.
                if (group.getValue().stream().anyMatch(name -> isBroadcast(name, modeOf))) {
                    conflicted.add(group.getKey());
                }
            }
        }
        List<String> active = new ArrayList<>();
        for (String name : enabled) {
            String group = groupOf.apply(name);
            // Checked against the trimmed key, matching how groups were built; in a multi-member
            // pure-broadcast group every member passes.
            if (group == null || group.isBlank() || broadcastWinners.containsKey(group.trim())
                    || name.equals(winners.get(group.trim()))) {
                active.add(name);
            }
        }
        // Losers keep a mutable outer map while the other fields are copied into unmodifiable
        // ones.
        return new Resolution(List.copyOf(active), Map.copyOf(winners), losers,
                Map.copyOf(broadcastWinners), List.copyOf(conflicted));
    }

    private static boolean isBroadcastGroup(List<String> members, Function<String, String> activeModeOf) {
        for (String name : members) {
            if (!isBroadcast(name, activeModeOf)) return false;
        }
        return true;
    }

    private static boolean isBroadcast(String name, Function<String, String> activeModeOf) {
        // String.valueOf turns a null mode into "null", which counts as not broadcast.
        return "BROADCAST".equalsIgnoreCase(String.valueOf(activeModeOf.apply(name)).trim());
    }
}
