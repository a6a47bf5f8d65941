package com.syvolor.jmanhunt.command;

import java.util.List;
import java.util.Optional;

/**
 * {@code <kill>} — kill a player, optionally crediting a killer and forcing
 * the kill.
 */
public final class TagKill {
    private TagKill() {
    }

    /** One {@code <kill:victim,killer,force>} invocation. */
    private record KillCall(String victim, String killer, boolean force) {
    }

    /**
     * Kill {@code victim}, crediting {@code killer} (when it resolved to an online
     * player) as the killer, or plain death when none. Null on a
     * bad/unresolved victim or a survived kill.
     */
    static String resolve(String tag, String args, TagContext context) {
        Optional<KillCall> call = parse(tag, args, context);
        if (call.isEmpty()) {
            return "null";
        }
        KillCall kill = call.get();
        // The victim must be online, judged by having a known location, before any kill is
        // attempted.
        if (context.roster().locationOf(kill.victim()).isEmpty()) {
            context.scope().warn("Tag <kill> player '" + kill.victim() + "' is offline: " + tag);
            return "null";
        }
        // The sink returns false when the victim survives, for example when the kill is not
        // forced.
        if (context.playerSinks().killPlayer(kill.victim(), kill.killer(), kill.force())) {
            return "";
        }
        context.scope().warn("Tag <kill> player '" + kill.victim() + "' survived: " + tag);
        return "null";
    }

    /**
     * {@code <pdamage:player,amount[,damager[,force]]>}, with the extras of {@code <kill>}: the
     * player takes {@code amount} damage through the server's damage event, dealt by the damager
     * when it is online, and unless forced a creative or spectator player is spared.
     * {@code <rdamage:role,..>} and {@code <gdamage:amount,..>} hurt each participant in scope. Empty
     * text when anyone was hurt, {@code null} otherwise.
     */
    static String damage(String tag, String name, String args, TagContext context) {
        if (context.playerSinks() == null) {
            context.scope().warn("Tag <" + name + "> needs a live match to hurt players: " + tag);
            return "null";
        }
        return TagSelectors.fanOut(tag, context, name, args, false, (member, tail) -> {
            List<String> parts = TagLists.splitTopLevel(tail);
            Optional<Double> amount = parts.size() > 3 ? Optional.empty() : TagVectors.parse(parts.get(0));
            String damager = parts.size() > 1 ? CommandPlaceholders.parsePickItem(parts.get(1)).orElse("").strip() : "";
            String force = parts.size() > 2 ? CommandPlaceholders.parsePickItem(parts.get(2)).orElse("").strip() : "false";
            if (amount.isEmpty() || amount.get() < 0 || (parts.size() > 1 && damager.isEmpty())
                    || !(force.equalsIgnoreCase("true") || force.equalsIgnoreCase("false"))) {
                context.scope().warn("Tag <" + name + "> needs an amount of 0 or more, then an optional damager and"
                        + " force (true or false), like <pdamage:Steve,4,Alex,true>: " + tag);
                return "null";
            }
            if (context.playerSinks().damage(member, amount.get(), damager.isEmpty() ? null : damager,
                    force.equalsIgnoreCase("true"))) {
                return "";
            }
            context.scope().warn("Tag <" + name + "> player '" + member + "' is offline or spared: " + tag);
            return "null";
        });
    }

    /**
     * Parse {@code <kill:victim[,killer[,force]]>} into its parts, warning + empty
     * on a missing victim or bad flag. A
     * killer that does not resolve to an online player is dropped with a warning
     * (plain kill), never a failure.
     */
    private static Optional<KillCall> parse(String tag, String args, TagContext context) {
        List<String> segments = TagLists.splitTopLevel(args == null ? "" : args);
        // One to three segments are accepted: the victim, then an optional killer, then an
        // optional force flag.
        if (segments.size() < 1 || segments.size() > 3) {
            context.scope().warn("Tag <kill> needs a player like <kill:Steve,Alex,true>: " + tag);
            return Optional.empty();
        }
        // An empty result here means a malformed quoted segment; it is treated the same as a blank
        // name.
        Optional<String> victim = CommandPlaceholders.parsePickItem(segments.get(0));
        if (victim.isEmpty() || victim.get().isBlank()) {
            context.scope().warn("Tag <kill> needs a player like <kill:Steve,Alex,true>: " + tag);
            return Optional.empty();
        }
        String killer = null;
        if (segments.size() >= 2) {
            Optional<String> by = CommandPlaceholders.parsePickItem(segments.get(1));
            // A killer segment that is present but blank is an error, not an absent killer.
            if (by.isEmpty() || by.get().isBlank()) {
                context.scope().warn("Tag <kill> needs a killer like <kill:Steve,Alex>: " + tag);
                return Optional.empty();
            }
            killer = by.get().strip();
            // An offline killer is downgraded to a plain death with a warning, rather than failing
            // the tag.
            if (context.roster().locationOf(killer).isEmpty()) {
                context.scope().warn("Tag <kill> killer '" + killer + "' is offline; no credit: " + tag);
                killer = null;
            }
        }
        boolean force = false;
        if (segments.size() == 3) {
            Optional<String> flag = CommandPlaceholders.parsePickItem(segments.get(2));
            // Only true or false are accepted, ignoring case and surrounding spaces; anything else
            // fails the whole tag.
            if (flag.isEmpty() || (!flag.get().strip().equalsIgnoreCase("true")
                    && !flag.get().strip().equalsIgnoreCase("false"))) {
                context.scope().warn("Tag <kill> force wants true or false: " + tag);
                return Optional.empty();
            }
            force = flag.get().strip().equalsIgnoreCase("true");
        }
        return Optional.of(new KillCall(victim.get().strip(), killer, force));
    }
}
