/*
 * All methods are static and keep no state. plan turns the active modifier ids into lines in two
 * passes: first the preset cover, then single modifiers that no winning preset covers and that
 * broadcastable keeps. planBlock wraps that plan with a header and, past maxShown, an overflow
 * line. The send methods check that a broadcast format exists, then rebuild the block per
 * recipient from that recipient's messages config, so templates and list words follow each viewer
 * while the line count does not.
 */
package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.message.ListFormatter;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.ModifiersMessages;
import com.syvolor.jmanhunt.modifiers.ModifierStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Plans the lines that announce which modifiers a match runs. Broadcasting presets whose members are
// all active collapse into one line each; other active modifiers get their own line when they
// broadcast and win their exclusive group. showAuthors picks the template without the attribution.
public final class ModifierBroadcastService {
    /**
     * Template plus the placeholders it fills: name, author and color for modifier and preset
     * lines, color alone for the header, and color, count and authors for the overflow line.
     */
    public record Broadcast(String template, Map<String, String> params) {
    }

    private ModifierBroadcastService() {
    }

    /**
     * Preset lines come first in cover order, then single modifiers in the order of actives; the
     * result is unmodifiable.
     */
    public static List<Broadcast> plan(ModifierStore store,
                                                              List<String> actives,
                                                              String lineTemplate,
                                                              String comma,
                                                              String and
    ) {
        // The exclusive-group resolution only filters single lines through broadcastable;
        // presetCover is checked against the raw actives, so a preset can be announced even when
        // one of its members lost its group.
        ExclusiveGroups.Resolution resolved =
                ExclusiveGroups.resolve(actives, store.settings()::exclusiveGroup, store.settings()::exclusiveAs);
        List<String> winners = presetCover(store, new HashSet<>(actives));
        // Every transitive member of a winning preset is marked covered, so it does not get a
        // second line of its own.
        Set<String> covered = new HashSet<>();
        for (String preset : winners) {
            covered.addAll(store.transitiveMembers(preset));
        }

        List<Broadcast> lines = new ArrayList<>();
        for (String preset : winners) {
            lines.add(presetLine(store, preset, lineTemplate, comma, and));
        }
        Set<String> broadcastable = broadcastable(store, resolved);
        for (String id : actives) {
            if (!covered.contains(id) && broadcastable.contains(id)) {
                // Single lines take name, author and color from the modifier's own metadata.
                lines.add(line(lineTemplate, store.metaName(id), orAuthor(store.metaAuthor(id)), store.settings().metaColor(id)));
            }
        }
        return List.copyOf(lines);
    }

    /**
     * Returns null when the modifier is unknown or does not broadcast; exclusive groups are not
     * checked here, and singleIn adds that check.
     */
    public static Broadcast single(ModifierStore store, String id, String lineTemplate) {
        if (!store.hasModifier(id) || !store.settings().metaBroadcast(id)) {
            return null;
        }
        return line(lineTemplate, store.metaName(id), orAuthor(store.metaAuthor(id)), store.settings().metaColor(id));
    }

    public static Broadcast singleIn(ModifierStore store,
                                                            String id,
                                                            List<String> actives,
                                                            String lineTemplate
    ) {
        ExclusiveGroups.Resolution resolved =
                ExclusiveGroups.resolve(actives, store.settings()::exclusiveGroup, store.settings()::exclusiveAs);
        if (!broadcastable(store, resolved).contains(id)) {
            return null;
        }
        return single(store, id, lineTemplate);
    }

    public static List<Broadcast> planBlock(ModifierStore store,
                                                                   List<String> actives,
                                                                   String headerTemplate,
                                                                   String lineTemplate,
                                                                   String overflowTemplate,
                                                                   int maxShown,
                                                                   String comma,
                                                                   String and
    ) {
        List<Broadcast> lines = plan(store, actives, lineTemplate, comma, and);
        if (lines.isEmpty()) {
            return List.of();
        }
        // Clamps to 0..size: a negative maxShown hides every line, and one above the size shows
        // them all with no overflow line.
        int shown = Math.max(0, Math.min(maxShown, lines.size()));
        List<Broadcast> hidden = lines.subList(shown, lines.size());
        // Header and overflow share one color: the first line's when nothing is hidden, otherwise
        // the first hidden line's.
        String color = shown == lines.size()
                ? lines.get(0).params().get("color")
                : lines.get(shown).params().get("color");

        List<Broadcast> out = new ArrayList<>();
        out.add(new Broadcast(headerTemplate, Map.of("color", color)));
        out.addAll(lines.subList(0, shown));
        if (!hidden.isEmpty()) {
            out.add(new Broadcast(overflowTemplate, Map.of(
                    "color", color,
                    "count", String.valueOf(hidden.size()),
                    "authors", overflowAuthors(hidden, comma, and))));
        }
        return List.copyOf(out);
    }

    // "Alice, Bob and Carol": the attribution half of the overflow line, busiest author first.
    // Counts hidden lines per author, so a preset line counts once however many modifiers it holds.
    static String overflowAuthors(List<Broadcast> hidden, String comma, String and) {
        Map<String, Integer> counts = new HashMap<>();
        for (Broadcast line : hidden) {
            counts.merge(line.params().get("author"), 1, Integer::sum);
        }
        List<String> authors = new ArrayList<>(counts.keySet());
        // Higher counts come first and ties sort alphabetically ignoring case; with hidden authors
        // A, B, A the result orders A then B.
        authors.sort(Comparator.<String, Integer>comparing(counts::get).reversed()
                .thenComparing(String.CASE_INSENSITIVE_ORDER));
        return ListFormatter.joinOxfordColored(authors, "<gray>", "</gray>", comma, and);
    }

    public static void sendStartBroadcasts(ModifierStore store,
                                           List<String> actives,
                                           boolean enabled,
                                           int maxShown,
                                           boolean showAuthors,
                                           MessageService messages
    ) {
        // templateOf is only a gate here; the lines themselves use the line and overflow templates
        // that block picks.
        if (!enabled
                || templateOf(messages, showAuthors) == null) {
            return;
        }
        // The line count comes from the server config and is reused for every viewer; planBlock's
        // size depends only on the store, actives and maxShown, never on a view's templates, so
        // index line exists in every view's block.
        int lines = block(messages.serverConfig(), store, actives, showAuthors, maxShown).size();
        for (int i = 0; i < lines; i++) {
            int line = i;
            // Each viewer's block is rebuilt twice per line, once for the template and once for
            // the params, so every line renders from that viewer's own messages config.
            messages.broadcastEach(
                    view -> block(view, store, actives, showAuthors, maxShown).get(line).template(),
                    view -> block(view, store, actives, showAuthors, maxShown).get(line).params());
        }
    }

    // Sends the same start broadcast block to one player, rendered with that player's messages config
    // and falling back to the server's.
    public static void sendStartBroadcastsTo(ModifierStore store,
                                             List<String> actives,
                                             boolean enabled,
                                             int maxShown,
                                             boolean showAuthors,
                                             MessageService messages,
                                             org.bukkit.entity.Player player) {
        if (!enabled
                || templateOf(messages, showAuthors) == null) {
            return;
        }
        var view = messages.configFor(player);
        if (view == null) {
            view = messages.serverConfig();
        }
        for (Broadcast b : block(view, store, actives, showAuthors, maxShown)) {
            // The template function ignores its config argument because b was already planned from
            // this player's view.
            messages.messageEach(player, c -> b.template(), b.params());
        }
    }

    // Broadcasts one modifier's line to every player. A modifier that does not broadcast or is
    // shadowed by its exclusive group's winner stays silent: singleIn goes null and nothing is sent.
    public static void sendSingleBroadcast(ModifierStore store,
                                           String id,
                                           List<String> actives,
                                           boolean showAuthors,
                                           MessageService messages) {
        if (templateOf(messages, showAuthors) == null) {
            return;
        }
        // the empty template is only a probe: singleIn returns null on shadowing or no broadcast,
        // otherwise only the params are used to render the per-player template.
        Broadcast probe = singleIn(store, id, actives, "");
        if (probe == null) {
            return;
        }
        // The per-viewer format is the broadcast format, not the line template the probe was
        // planned with; only the probe's name, author and color carry over.
        messages.broadcastEach(view -> formatOf(view, showAuthors), probe.params());
    }

    /**
     * The header template is the same with or without authors; only the line and overflow
     * templates switch. The comma and "and" words come from the view, so preset author lists and
     * overflow authors are joined in the viewer's wording.
     */
    private static List<Broadcast> block(MessagesConfig view,
                                         ModifierStore store,
                                         List<String> actives,
                                         boolean showAuthors,
                                         int maxShown
    ) {
        ModifiersMessages m = view.getModifiers();
        String line = showAuthors ? m.getBroadcastLine() : m.getBroadcastLineNoAuthor();
        String overflow = showAuthors ? m.getBroadcastOverflow() : m.getBroadcastOverflowNoAuthor();
        return planBlock(store, actives, m.getBroadcastHeader(), line, overflow, maxShown,
                view.getWords().getListComma(), view.getWords().getListAnd());
    }

    private static String formatOf(MessagesConfig view, boolean showAuthors) {
        ModifiersMessages m = view.getModifiers();
        return showAuthors ? m.getBroadcastFormat() : m.getBroadcastFormatNoAuthor();
    }

    /**
     * Reads the format from messages.modifiers() rather than from a per-player view; a missing
     * modifiers section makes every send method return without sending.
     */
    static String templateOf(MessageService messages, boolean showAuthors) {
        if (messages.modifiers() == null) {
            return null;
        }
        return showAuthors ? messages.modifiers().getBroadcastFormat()
                : messages.modifiers().getBroadcastFormatNoAuthor();
    }

    // An edition that refuses paid content always shows the attribution; otherwise the settings
    // toggle decides, defaulting to shown.
    public static boolean showAuthors(Edition edition, ConfigService config) {
        if (edition != null && edition.refusesPaidContent()) {
            return true;
        }
        // A null config also shows authors.
        return config == null || config.getBoolean("settings.server.mod-broadcasts.show-authors", true);
    }

    /**
     * Keeps resolved-active modifiers that broadcast; an ungrouped one is always kept, and a
     * grouped one only when it is its group's entry in winnersByGroup.
     */
    static Set<String> broadcastable(ModifierStore store,
                                     ExclusiveGroups.Resolution resolved
    ) {
        Set<String> kept = new HashSet<>();
        for (String id : resolved.active()) {
            if (!store.settings().metaBroadcast(id)) {
                continue;
            }
            String group = store.settings().exclusiveGroup(id);
            if (group == null) {
                kept.add(id);
                continue;
            }
            String behavioralWinner = resolved.winnersByGroup().get(group);
            if (resolved.broadcastWinnersByGroup().containsKey(group)) {
                if (id.equals(behavioralWinner)) {
                    kept.add(id);
                }
            } else if (id.equals(behavioralWinner)) {
                kept.add(id);
            }
        }
        return kept;
    }

    static List<String> presetCover(ModifierStore store, Set<String> actives) {
        // Presets whose members are all active AND that broadcast
        List<String> candidates = new ArrayList<>();
        for (String preset : store.presetNames()) {
            Set<String> present = new HashSet<>(store.transitiveMembers(preset));
            // A preset with no transitive members is never a candidate, so an empty preset cannot
            // claim a line.
            if (!present.isEmpty()
                    && actives.containsAll(present)
                    && store.presetBroadcast(preset)) {
                candidates.add(preset);
            }
        }

        List<String> outer = new ArrayList<>(store.outermostPresets(candidates));
        // The largest presets by transitive member count are tried first; List.sort is stable, so
        // ties keep the order outermostPresets gave.
        outer.sort(Comparator.comparingInt((String p) -> store.transitiveMembers(p).size()).reversed());

        List<String> winners = new ArrayList<>();
        Set<String> covered = new HashSet<>();
        // Greedy cover: a preset wins only if it shares no member with earlier winners. With P1
        // {a,b,c}, P2 {c,d} and P3 {d,e} sorted in that order, P1 wins, P2 is skipped because of
        // c, and P3 wins.
        for (String preset : outer) {
            Set<String> members = new HashSet<>(store.transitiveMembers(preset));
            if (Collections.disjoint(members, covered)) {
                winners.add(preset);
                covered.addAll(members);
            }
        }
        return winners;
    }

    private static Broadcast presetLine(ModifierStore store,
                                                               String presetId,
                                                               String template,
                                                               String comma,
                                                               String and
    ) {
        // Preset authors are joined into one list with the given comma and "and" words, where
        // single lines carry one author.
        return line(template, store.presetName(presetId),
                ListFormatter.joinOxford(store.presetAuthors(presetId), comma, and), store.presetColor(presetId));
    }

    private static Broadcast line(String template, String name, String author, String color) {
        // Map.of rejects null values, so name, author and color must all be non-null; the color is
        // wrapped as "<#" + color + ">".
        return new Broadcast(template, Map.of("name", name, "author", author, "color", "<#" + color + ">"));
    }

    private static String orAuthor(String author) {
        // A null or blank author is credited to JManhunt.
        return (author == null || author.isBlank()) ? "JManhunt" : author;
    }
}
