package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.items.JmhSummonData;
import com.syvolor.jmhvalidator.core.script.EngineEscapes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * {@code <summon:loc,mob[,extra..]>} and its twin {@code <spawn:..>} summon a mob of an entity type
 * at a {@code [x, y, z, world]} loc. As an item's extras, each {@code [key, value]} extra is an entry
 * of its JMH summon data ({@link JmhSummonData#KEYS}; potions are premium) and one bare extra is the
 * entity's native data, as the server's summon command takes it, without its braces. Yields empty
 * text when the mob came, {@code null} otherwise.
 */
final class TagSummon {

    private TagSummon() {
    }

    /**
     * Yields "null" for a bad loc or mob, with no live match, or when the sink refuses the
     * request; it yields empty text only when the mob came.
     */
    static String resolve(String tag, String name, String args, TagContext context) {
        List<String> parts = TagLists.splitTopLevel(args == null ? "" : args);
        // The loc and the mob are read only when there are at least two args, so a lone loc gets
        // the usage warning instead of an index error.
        Optional<TagLocations.TeleportRequest> at = parts.size() < 2 ? Optional.empty()
                : TagLocations.parseTeleport(parts.get(0).strip());
        String mob = parts.size() < 2 ? "" : CommandPlaceholders.parsePickItem(parts.get(1)).orElse("").strip();
        if (at.isEmpty() || mob.isEmpty()) {
            context.scope().warn("Tag <" + name + "> needs a loc and a mob like <" + name
                    + ":[0, 64, 0, world],zombie>: " + tag);
            return "null";
        }
        List<JmhSummonData.Entry> entries = new ArrayList<>();
        Optional<String> nativeBlob = Optional.empty();
        // Extras start at the third arg; with exactly two args this loop runs zero times.
        for (String extra : parts.subList(2, parts.size())) {
            List<String> pair = ItemSpec.splitItems(extra.strip());
            // A two-item list is a summon data entry. Any other list, or a second bare extra, is
            // warned and skipped. A blank bare extra is dropped silently.
            if (TagLists.isList(extra) && pair.size() == 2) {
                entries.add(new JmhSummonData.Entry(ItemSpec.unquoted(pair.get(0)), pair.get(1)));
            } else if (TagLists.isList(extra) || nativeBlob.isPresent()) {
                context.scope().warn("Tag <" + name + "> skips an extra that is no [key, value] entry or a second"
                        + " native data string: " + tag);
            } else if (!extra.isBlank()) {
                nativeBlob = Optional.of(EngineEscapes.restore(ItemSpec.unquoted(extra)));
            }
        }
        // Entries are parsed before the live-match check, so their warnings show even when nothing
        // can be summoned.
        JmhSummonData data = JmhSummonData.parse(entries, context.scope()::warn, name, tag, context.paidGate());
        if (context.summonSink() == null) {
            context.scope().warn("Tag <" + name + "> needs a live match to summon: " + tag);
            return "null";
        }
        TagLocations.TeleportRequest spot = at.get();
        return context.summonSink().apply(new SummonRequest(spot.worldRef(), spot.x(), spot.y(), spot.z(), mob, data,
                nativeBlob), tag) ? "" : "null";
    }
}
