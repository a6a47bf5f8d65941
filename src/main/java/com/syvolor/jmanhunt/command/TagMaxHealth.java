package com.syvolor.jmanhunt.command;

import com.syvolor.jmhvalidator.core.script.TagMath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/**
 * The max-health tags: each player keeps, for the match, amounts under ids, and their max health is
 * the game's default plus the sum of their amounts (at least 1; health above it is lowered). The
 * match's end puts the default back (see {@code match/MaxHealthService}).
 * <ul>
 *   <li>{@code <pmaxhp.set:player,id,amount>} sets the id's amount;</li>
 *   <li>{@code <pmaxhp.modify:player,id,amount>} adds to it (from 0);</li>
 *   <li>{@code <pmaxhp.get:player,id>} reads it, {@code null} when unset;</li>
 *   <li>{@code <pmaxhp.clear:player[,id]>} drops the id, or every id.</li>
 * </ul>
 * The {@code r} and {@code g} twins act on every player in scope; {@code get} then yields a list.
 * The amounts are kept in the {@link FlagStore} under the {@code maxhp} kind, as a list of
 * {@code [id, amount]} pairs per player.
 */
public final class TagMaxHealth {

    /** The flag store kind of the amounts. */
    private static final String KIND = "maxhp";

    private TagMaxHealth() {
    }

    /** True for a max-health tag. */
    static boolean isMaxHealthTag(String name) {
        return name.startsWith("pmaxhp.") || name.startsWith("rmaxhp.") || name.startsWith("gmaxhp.");
    }

    /** Runs one max-health tag. */
    static String resolve(String tag, String name, String args, TagContext context) {
        // The verb is everything after the first dot, e.g. "pmaxhp.set" gives "set".
        String verb = name.substring(name.indexOf('.') + 1);
        if (!List.of("set", "modify", "get", "clear").contains(verb)) {
            context.scope().warn("Unknown max-health op: " + verb + ": " + tag);
            return "null";
        }
        if (context.flags() == null) {
            context.scope().warn("Tag <" + name + "> needs a live match: " + tag);
            return "null";
        }
        if (name.startsWith("p")) {
            List<String> parts = TagSelectors.splitArgs(args);
            String player = parts.isEmpty() ? "" : CommandPlaceholders.parsePickItem(parts.get(0)).orElse("").strip();
            if (player.isEmpty()) {
                context.scope().warn("Tag <" + name + "> needs a player like "
                        + com.syvolor.jmhvalidator.core.script.TagPlayers.example(name) + ": " + tag);
                return "null";
            }
            return apply(tag, name, verb, player, parts.subList(1, parts.size()), context);
        }
        // The r and g forms run apply once per player in scope; for get the results are gathered
        // into a list.
        return TagSelectors.fanOut(tag, context, name, args, verb.equals("get"),
                (member, tail) -> apply(tag, name, verb, member,
                        tail.isEmpty() ? List.of() : TagLists.splitTopLevel(tail), context));
    }

    /** One op on one player: {@code rest} is the id and, for set and modify, the amount. */
    private static String apply(String tag, String name, String verb, String member, List<String> rest,
                                TagContext context) {
        // Set and modify take an id and an amount; get takes an id; clear takes an id or nothing
        // at all.
        int want = verb.equals("set") || verb.equals("modify") ? 2 : 1;
        if (rest.size() != want && !(verb.equals("clear") && rest.isEmpty())) {
            context.scope().warn("Tag <" + name + "> needs args like "
                    + com.syvolor.jmhvalidator.core.script.TagPlayers.example(name) + ": " + tag);
            return "null";
        }
        Player player = Bukkit.getPlayerExact(member);
        if (player == null) {
            context.scope().warn("Tag <" + name + "> player '" + member + "' is offline: " + tag);
            return "null";
        }
        String id = null;
        if (!rest.isEmpty()) {
            // The id must be a valid flag name; an id that is not is refused here, before anything
            // is stored.
            id = com.syvolor.jmhvalidator.core.script.FlagStore.parseName(rest.get(0)).orElse(null);
            if (id == null) {
                context.scope().warn("Tag <" + name + "> needs an id: " + tag);
                return "null";
            }
        }
        // Entries are keyed by the online player's lowercased name, so different spellings of one
        // name share the same amounts.
        String owner = player.getName().toLowerCase(Locale.ROOT);
        List<List<String>> entries = entries(context, owner);
        int at = indexOf(entries, id);
        if (verb.equals("get")) {
            // Get returns the stored text before anything is written or applied.
            return at < 0 ? "null" : entries.get(at).get(1);
        }
        if (verb.equals("clear")) {
            if (id == null) {
                // A null id is clear with no id; indexOf never matches null, so only this branch
                // removes anything.
                entries.clear();
            } else if (at >= 0) {
                entries.remove(at);
            }
        } else {
            Optional<Double> amount = TagVectors.scalar(tag, name, rest.get(1), context);
            if (amount.isEmpty()) {
                return "null";
            }
            double value = amount.get();
            if (verb.equals("modify") && at >= 0) {
                // Modify adds to the stored amount (stored 4, modify 2 gives 6); an unset id
                // simply takes the amount.
                value += Double.parseDouble(entries.get(at).get(1));
            }
            // Amounts are read back with Double.parseDouble, so the stored text must stay in a
            // form it accepts.
            List<String> entry = List.of(id, TagMath.formatNumber(value));
            if (at >= 0) {
                entries.set(at, entry);
            } else {
                entries.add(entry);
            }
        }
        List<String> pairs = new ArrayList<>();
        for (List<String> entry : entries) {
            pairs.add(TagLists.format(entry));
        }
        // The whole list is written back on every change, including [] after a full clear.
        context.flags().set(context.matchId(), KIND, owner, TagLists.format(pairs));
        // The max health is recomputed on every change, so a clear also restores the default.
        return setMaxHealth(tag, name, player, entries, context) ? "" : "null";
    }

    /** The player's stored {@code [id, amount]} pairs, in the order they were first set. */
    private static List<List<String>> entries(TagContext context, String owner) {
        // A fresh mutable list, since apply edits it in place before writing it back.
        List<List<String>> entries = new ArrayList<>();
        // A player with nothing stored starts with no entries.
        String stored = context.flags().get(context.matchId(), KIND, owner).orElse("[]");
        for (String pair : TagLists.parse(stored)) {
            entries.add(TagLists.parse(pair));
        }
        return entries;
    }

    private static int indexOf(List<List<String>> entries, String id) {
        for (int index = 0; index < entries.size(); index++) {
            if (entries.get(index).get(0).equals(id)) {
                return index;
            }
        }
        return -1;
    }

    /** Sets the max health to the default plus the amounts; health above it is lowered. */
    private static boolean setMaxHealth(String tag, String name, Player player, List<List<String>> entries,
                                        TagContext context) {
        // Not every player is guaranteed to have the attribute; without it the tag fails after the
        // amounts are already stored.
        AttributeInstance max = player.getAttribute(Attribute.MAX_HEALTH);
        if (max == null) {
            context.scope().warn("Tag <" + name + "> player '" + player.getName()
                    + "' has no max-health attribute: " + tag);
            return false;
        }
        // The amounts add to the attribute's default, not its current base, so repeated calls do
        // not stack.
        double total = max.getDefaultValue();
        for (List<String> entry : entries) {
            total += Double.parseDouble(entry.get(1));
        }
        // Floored at 1: with default 20 and amounts 4 and -30 the total is -6, so the max health
        // is 1.
        max.setBaseValue(Math.max(1, total));
        // The max value includes modifiers, so health is clamped to what the player can actually
        // have.
        if (player.getHealth() > max.getValue()) {
            player.setHealth(max.getValue());
        }
        return true;
    }
}
