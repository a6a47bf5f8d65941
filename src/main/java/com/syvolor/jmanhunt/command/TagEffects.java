package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.items.PotionDoses;
import com.syvolor.jmhvalidator.core.script.TagMath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * The effect-entry tags, in a p form for one player, an r form for a role's participants and a g
 * form for every participant (the g form drops the first arg):
 * <ul>
 *   <li>{@code <pfx.set:player,[id,]effects[,hide]>} keeps the doses ({@code [speed, 1, 30]} or a
 *       list of them) under the id, a fresh one when left out, and yields the id;</li>
 *   <li>{@code <pfx.get:player,id>} yields the entry's doses, {@code <pfx.duration:player,id,effect>}
 *       the seconds one potion has left (-1 when infinite), {@code null} when unknown;</li>
 *   <li>{@code <pfx.clear:player[,id]>} drops the entry, or every entry.</li>
 * </ul>
 * An r or g form yields one value per player, as a list. Arities are the validator's
 * {@link com.syvolor.jmhvalidator.core.script.TagPlayers}.
 */
public final class TagEffects {

    private TagEffects() {
    }

    /** True for an effect-entry tag name. */
    static boolean isEffectTag(String name) {
        // The four-letter prefix pfx., rfx. or gfx. leaves the verb at index 4, so pfx.set gives
        // set.
        return name.length() > 4 && (name.startsWith("pfx.") || name.startsWith("rfx.") || name.startsWith("gfx."))
                && switch (name.substring(4)) {
                    case "set", "get", "clear", "duration" -> true;
                    default -> false;
                };
    }

    /** Runs one effect-entry tag. */
    static String resolve(String tag, String name, String args, TagContext context) {
        // Callers pass a name that isEffectTag accepted, so the first letter is p, r or g.
        char form = name.charAt(0);
        String verb = name.substring(4);
        List<String> parts = args == null || args.isBlank() ? new ArrayList<>()
                : new ArrayList<>(TagLists.splitTopLevel(args));
        // Arity is checked before the live match, so a malformed tag warns even outside a match.
        if (!com.syvolor.jmhvalidator.core.script.TagPlayers.arityOk(name, parts.size())) {
            context.scope().warn("Tag <" + name + "> needs " + com.syvolor.jmhvalidator.core.script.TagPlayers
                    .arityText(name) + " like " + com.syvolor.jmhvalidator.core.script.TagPlayers.example(name) + ": "
                    + tag);
            return "null";
        }
        if (context.effectSinks() == null) {
            context.scope().warn("Tag <" + name + "> needs a live match at " + context.provenance().describe() + ".");
            return "null";
        }
        List<String> targets;
        if (form == 'g') {
            targets = new ArrayList<>();
            for (ModifierTagScope.Participant participant : context.scope().participants()) {
                targets.add(participant.name());
            }
        } else {
            // The p and r forms take the addressee off the front, so the values start at the id or
            // the effects.
            Optional<List<String>> addressed = TagMessages.addressed(form, parts.remove(0), tag, name, context);
            if (addressed.isEmpty()) {
                return "null";
            }
            targets = addressed.get();
        }
        List<String> values = new ArrayList<>();
        // values keeps the picked or stripped text and parts the text as written, index for index;
        // set reads the doses from parts.
        for (int index = 0; index < parts.size(); index++) {
            String part = parts.get(index);
            values.add(CommandPlaceholders.parsePickItem(part).orElse(part.strip()));
        }
        List<String> results = new ArrayList<>();
        for (String target : targets) {
            Optional<String> result = switch (verb) {
                case "set" -> set(tag, name, target, values, parts, context);
                case "get" -> context.effectSinks().get(target, values.get(0)).map(TagEffects::formatDoses);
                case "duration" -> context.effectSinks().duration(target, values.get(0), values.get(1))
                        .map(TagMath::formatNumber);
                // Without an id every entry is cleared; a failed clear yields null.
                default -> context.effectSinks().clear(target, values.isEmpty() ? null : values.get(0))
                        ? Optional.of("") : Optional.empty();
            };
            results.add(result.orElse("null"));
        }
        if (form == 'p') {
            // get and duration also yield null for an unknown entry, so only set and clear warn.
            if (results.get(0).equals("null") && !verb.equals("get") && !verb.equals("duration")) {
                context.scope().warn("Tag <" + name + "> player '" + targets.get(0) + "' is offline: " + tag);
            }
            return results.get(0);
        }
        // The r and g forms of clear always yield empty text; the others yield one value per
        // player, as a list.
        return verb.equals("clear") ? "" : TagLists.format(results);
    }

    /** {@code set}: {@code [id,]effects[,hide]}; the entry id. */
    private static Optional<String> set(String tag, String name, String target, List<String> values,
                                        List<String> parts, TagContext context) {
        // With two or more values the first is the id, so a hide flag needs an id slot:
        // pfx.set:p,,[speed,1,30],true keeps a fresh id and hides the icon.
        boolean withId = values.size() >= 2;
        String id = withId ? values.get(0).strip() : null;
        String raw = parts.get(withId ? 1 : 0);
        // The icon is hidden only with exactly three values and the text true, ignoring case.
        boolean hide = values.size() == 3 && values.get(2).strip().toLowerCase(Locale.ROOT).equals("true");
        List<PlayerSinks.Effect> doses = PotionDoses.parse(raw, "effect", context.scope()::warn, name, tag);
        // No parsable dose yields empty, which the caller turns into null.
        if (doses.isEmpty()) {
            return Optional.empty();
        }
        return context.effectSinks().set(target, context.containerId(), id == null || id.isEmpty() ? null : id,
                doses, hide);
    }

    /** Doses as a list of {@code [id, amplifier, seconds]}, with {@code false} after a hidden icon. */
    private static String formatDoses(List<PlayerSinks.Effect> doses) {
        List<String> items = new ArrayList<>();
        for (PlayerSinks.Effect dose : doses) {
            List<String> dosePart = new ArrayList<>(List.of(dose.id(), Integer.toString(dose.amplifier()),
                    TagMath.formatNumber(dose.seconds())));
            // A hidden icon appends false, giving [speed, 1, 30, false].
            if (!dose.icon()) {
                dosePart.add("false");
            }
            items.add(TagLists.format(dosePart));
        }
        return TagLists.format(items);
    }
}
