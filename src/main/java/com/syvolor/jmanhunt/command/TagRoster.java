package com.syvolor.jmanhunt.command;

import com.syvolor.jmhvalidator.core.script.TagMath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * The tags that read the match's roster: {@code <active-players>} lists the participants still
 * playing, {@code <prole:player>} yields a participant's role ({@code hunter} or
 * {@code speedrunner}, {@code null} for anyone else) and {@code <plocation:player>} where an online
 * player stands, as a six-item loc {@code [x, y, z, world, yaw, pitch]}.
 */
public final class TagRoster {

    private TagRoster() {
    }

    /** {@code <active-players>}: the participants' names as a list. */
    static String activePlayers(String tag, String args, TagContext context) {
        // Null or blank args are accepted; any other text is refused.
        if (args != null && !args.isBlank()) {
            context.scope().warn("Tag <active-players> takes no args: " + tag);
            return "null";
        }
        List<String> names = new ArrayList<>();
        for (ModifierTagScope.Participant participant : context.scope().participants()) {
            names.add(participant.name());
        }
        return TagLists.format(names);
    }

    /** {@code <prole:player>}: the participant's role, lowercased; {@code null} when not playing. */
    static String role(String tag, String args, TagContext context) {
        Optional<String> player = player(tag, "prole", args, context);
        if (player.isEmpty()) {
            return "null";
        }
        // Names match case-insensitively and the first matching participant wins.
        for (ModifierTagScope.Participant participant : context.scope().participants()) {
            if (participant.name().equalsIgnoreCase(player.get())) {
                return participant.team().toLowerCase(Locale.ROOT);
            }
        }
        // A name that is not a participant yields null without a warning.
        return "null";
    }

    /** {@code <plocation:player>}: the online player's loc; {@code null} when offline. */
    static String location(String tag, String args, TagContext context) {
        Optional<String> player = player(tag, "plocation", args, context);
        if (player.isEmpty()) {
            return "null";
        }
        // A null roster means no live match. It is checked after the player arg so a malformed tag
        // warns the same way in or out of a match.
        if (context.roster() == null) {
            context.scope().warn("Tag <plocation> needs a live match: " + tag);
            return "null";
        }
        Optional<TagLocations.TeleportRequest> at = context.roster().locationOf(player.get());
        if (at.isEmpty()) {
            context.scope().warn("Tag <plocation> player '" + player.get() + "' is offline: " + tag);
            return "null";
        }
        TagLocations.TeleportRequest loc = at.get();
        List<String> items = new ArrayList<>(List.of(TagMath.formatNumber(loc.x()), TagMath.formatNumber(loc.y()),
                TagMath.formatNumber(loc.z()), loc.worldRef()));
        // Yaw and pitch are added only together, so the result has four items, like [1, 64, -3,
        // world], or six.
        if (loc.yaw() != null && loc.pitch() != null) {
            items.add(TagMath.formatNumber(loc.yaw()));
            items.add(TagMath.formatNumber(loc.pitch()));
        }
        return TagLists.format(items);
    }

    private static Optional<String> player(String tag, String name, String args, TagContext context) {
        // A pick item that does not parse, or is blank after stripping, counts as missing and
        // warns.
        Optional<String> player = CommandPlaceholders.parsePickItem(args).map(String::strip)
                .filter(text -> !text.isEmpty());
        if (player.isEmpty()) {
            context.scope().warn("Tag <" + name + "> needs a player like <" + name + ":Steve>: " + tag);
        }
        return player;
    }
}
