package com.syvolor.jmanhunt.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * The message tags, each in a g form for everyone in the match, a p form for one player and an r
 * form for one role ({@code hunter} or {@code speedrunner}/{@code runner}), which come first:
 * <ul>
 *   <li>{@code <gmsg:text>} ({@code gmessage}), {@code <pmsg:player,text>}, {@code <rmsg:role,text>}
 *       send a MiniMessage chat line; the error forms ({@code gerror}, {@code gerrormessage}, ..)
 *       send it in red;</li>
 *   <li>{@code <gtitle:title,subtitle[,fadein,stay,fadeout]>} shows a title, times in seconds;</li>
 *   <li>{@code <gsound:sound[,volume,pitch]>} plays a sound to each player where they stand;</li>
 *   <li>{@code <gactionbar.set:text[,stay,fadeout]>} holds a line on the action bar for the stay
 *       seconds (until cleared, within the action bar service's hour, when none is given), then
 *       clears it after the fade-out seconds; {@code <gactionbar.clear>} clears it at once.</li>
 * </ul>
 * They yield empty text; {@code null} when nobody could be addressed. The title shapes are checked
 * by the validator's {@link com.syvolor.jmhvalidator.core.script.TagPlayers}.
 */
public final class TagMessages {

    private TagMessages() {
    }

    /** The MiniMessage style of the error forms. */
    private static final String ERROR_STYLE = "<red>";

    /** The stay of an action bar set without one: the action bar service's cap of an hour. */
    private static final double ACTION_BAR_HOLD = 3600;

    /** Default title times in seconds, as vanilla shows a title. */
    private static final double[] TITLE_TIMES = {0.5, 3.5, 1.0};

    /** True for a message tag name. */
    static boolean isMessageTag(String name) {
        return switch (name) {
            case "gmsg", "gmessage", "pmsg", "pmessage", "rmsg", "rmessage", "gerror", "gerrormessage", "perror",
                    "perrormessage", "rerror", "rerrormessage", "gtitle", "ptitle", "rtitle", "gsound", "psound",
                    "rsound", "gactionbar.set", "pactionbar.set", "ractionbar.set", "gactionbar.clear",
                    "pactionbar.clear", "ractionbar.clear" -> true;
            default -> false;
        };
    }

    /** Runs one message tag. */
    static String resolve(String tag, String name, String args, TagContext context) {
        // Message sinks exist only during a live match.
        if (context.messageSinks() == null) {
            context.scope().warn("Tag <" + name + "> needs a live match at " + context.provenance().describe() + ".");
            return "null";
        }
        char form = name.charAt(0);
        String rest = args == null ? "" : args;
        // Clear carries no text, so it is handled before the player or role is split off.
        if (name.endsWith("actionbar.clear")) {
            return clearActionBar(tag, name, rest, context);
        }
        List<String> targets;
        if (form == 'g') {
            targets = context.messageSinks().matchPlayers();
        } else {
            List<String> parts = TagLists.splitTopLevel(rest);
            if (parts.size() < 2) {
                context.scope().warn("Tag <" + name + "> needs a " + (form == 'p' ? "player" : "role")
                        + " and a value like <" + name + ":" + (form == 'p' ? "Steve" : "hunter") + ",hello>: " + tag);
                return "null";
            }
            Optional<List<String>> addressed = addressed(form, parts.get(0), tag, name, context);
            if (addressed.isEmpty()) {
                return "null";
            }
            targets = addressed.get();
            // Drops the first part and its comma, so the text keeps its own commas; "Steve,hello,
            // there" leaves "hello, there".
            rest = rest.substring(parts.get(0).length() + 1);
        }
        boolean reached;
        if (name.endsWith("title")) {
            reached = title(tag, name, rest, targets, context);
        } else if (name.endsWith("sound")) {
            reached = sound(tag, name, rest, targets, context);
        } else if (name.endsWith("actionbar.set")) {
            reached = actionBar(tag, name, rest, targets, context);
        } else {
            String text = text(rest);
            // Any name containing "error" gets the red style prepended to the MiniMessage text.
            if (name.contains("error")) {
                text = ERROR_STYLE + text;
            }
            reached = false;
            for (String target : targets) {
                // The |= avoids short-circuiting, so every target is sent the message even after
                // one has been reached.
                reached |= context.messageSinks().message(target, text);
            }
        }
        // Only the p form warns; a g or r form that reaches nobody, or has nobody to reach, still
        // yields empty text.
        if (!reached && !targets.isEmpty() && form == 'p') {
            context.scope().warn("Tag <" + name + "> found no online player '" + targets.get(0) + "': " + tag);
            return "null";
        }
        return "";
    }

    /**
     * The players a p or r form addresses: the named player, or the match participants of the
     * role. Warns and yields empty for a blank player or an unknown role.
     */
    static Optional<List<String>> addressed(char form, String raw, String tag, String name, TagContext context) {
        String who = CommandPlaceholders.parsePickItem(raw).orElse("").strip();
        if (who.isEmpty()) {
            context.scope().warn("Tag <" + name + "> needs a " + (form == 'p' ? "player" : "role") + ": " + tag);
            return Optional.empty();
        }
        if (form == 'p') {
            return Optional.of(List.of(who));
        }
        Optional<String> team = team(who);
        if (team.isEmpty()) {
            context.scope().warn("Tag <" + name + "> needs a role of hunter or speedrunner, got '" + who + "': " + tag);
            return Optional.empty();
        }
        List<String> names = new ArrayList<>();
        // Role members come from the match participants whether or not they are online; teams
        // compare case-insensitively.
        for (ModifierTagScope.Participant participant : context.scope().participants()) {
            if (participant.team().equalsIgnoreCase(team.get())) {
                names.add(participant.name());
            }
        }
        return Optional.of(names);
    }

    /** The team a role argument names: {@code hunter(s)}, or {@code speedrunner(s)}/{@code runner(s)}. */
    static Optional<String> team(String role) {
        String word = role.strip().toLowerCase(Locale.ROOT);
        // One trailing s is dropped, so "hunters" and "runners" are accepted.
        if (word.endsWith("s")) {
            word = word.substring(0, word.length() - 1);
        }
        return switch (word) {
            case "hunter" -> Optional.of("HUNTER");
            case "speedrunner", "runner" -> Optional.of("SPEEDRUNNER");
            default -> Optional.empty();
        };
    }

    /** A text argument: one whole quoted value without its quotes, anything else as written. */
    private static String text(String raw) {
        return CommandPlaceholders.parsePickItem(raw).orElse(raw.strip());
    }

    private static boolean title(String tag, String name, String rest, List<String> targets, TagContext context) {
        List<String> parts = TagLists.splitTopLevel(rest);
        if (parts.size() < 2 || parts.size() > 5) {
            context.scope().warn("Tag <" + name + "> needs a title, a subtitle and optional fade-in, stay and "
                    + "fade-out seconds: " + tag);
            return false;
        }
        // Cloned because TITLE_TIMES is shared; writing into it would change the defaults of later
        // titles.
        double[] times = TITLE_TIMES.clone();
        for (int index = 2; index < parts.size(); index++) {
            Optional<Double> seconds = TagVectors.scalar(tag, name, parts.get(index), context);
            if (seconds.isEmpty()) {
                return false;
            }
            // Parts 2, 3 and 4 override fade-in, stay and fade-out in that order; times not given
            // keep their defaults.
            times[index - 2] = seconds.get();
        }
        boolean reached = false;
        for (String target : targets) {
            reached |= context.messageSinks().title(target, text(parts.get(0)), text(parts.get(1)), times[0],
                    times[1], times[2]);
        }
        return reached;
    }

    private static boolean sound(String tag, String name, String rest, List<String> targets, TagContext context) {
        List<String> parts = TagLists.splitTopLevel(rest);
        // Sound keys are lowercased before use.
        String sound = CommandPlaceholders.parsePickItem(parts.get(0)).orElse("").strip().toLowerCase(Locale.ROOT);
        if (sound.isEmpty() || parts.size() > 3) {
            context.scope().warn("Tag <" + name + "> needs a sound and an optional volume and pitch like <" + name
                    + ":entity.experience_orb.pickup,1,1>: " + tag);
            return false;
        }
        float[] levels = {1f, 1f};
        for (int index = 1; index < parts.size(); index++) {
            Optional<Double> level = TagVectors.scalar(tag, name, parts.get(index), context);
            if (level.isEmpty()) {
                return false;
            }
            // Part 1 is the volume and part 2 the pitch; negative values are raised to 0, and
            // missing ones stay 1.
            levels[index - 1] = (float) Math.max(0, level.get());
        }
        boolean reached = false;
        for (String target : targets) {
            reached |= context.messageSinks().sound(target, sound, levels[0], levels[1]);
        }
        return reached;
    }

    private static boolean actionBar(String tag, String name, String rest, List<String> targets,
                                     TagContext context) {
        List<String> parts = TagLists.splitTopLevel(rest);
        if (parts.size() > 3) {
            context.scope().warn("Tag <" + name + "> needs a text and optional stay and fade-out seconds like "
                    + com.syvolor.jmhvalidator.core.script.TagPlayers.example(name) + ": " + tag);
            return false;
        }
        // Without a stay the bar holds for the service's hour cap; the fade-out defaults to 0.
        double[] times = {ACTION_BAR_HOLD, 0};
        for (int index = 1; index < parts.size(); index++) {
            Optional<Double> seconds = TagVectors.scalar(tag, name, parts.get(index), context);
            if (seconds.isEmpty()) {
                return false;
            }
            times[index - 1] = seconds.get();
        }
        boolean reached = false;
        for (String target : targets) {
            reached |= context.messageSinks().holdActionBar(target, text(parts.get(0)), times[0], times[1]);
        }
        return reached;
    }

    /** {@code <pactionbar.clear:player>}, {@code <ractionbar.clear:role>}, {@code <gactionbar.clear>}. */
    private static String clearActionBar(String tag, String name, String rest, TagContext context) {
        char form = name.charAt(0);
        List<String> targets;
        if (form == 'g') {
            // The g form takes no arguments, so any text after it is refused rather than ignored.
            if (!rest.isBlank()) {
                context.scope().warn("Tag <gactionbar.clear> takes no args: " + tag);
                return "null";
            }
            targets = context.messageSinks().matchPlayers();
        } else {
            Optional<List<String>> addressed = addressed(form, rest, tag, name, context);
            if (addressed.isEmpty()) {
                return "null";
            }
            targets = addressed.get();
        }
        boolean reached = false;
        for (String target : targets) {
            reached |= context.messageSinks().clearActionBar(target);
        }
        if (!reached && !targets.isEmpty() && form == 'p') {
            context.scope().warn("Tag <" + name + "> found no online player '" + targets.get(0) + "': " + tag);
            return "null";
        }
        return "";
    }
}
