package com.syvolor.jmanhunt.items;

import com.syvolor.jmanhunt.command.ItemSpec;
import com.syvolor.jmanhunt.command.PlayerSinks;
import com.syvolor.jmanhunt.command.TagFill;
import com.syvolor.jmanhunt.command.TagLists;
import com.syvolor.jmhvalidator.core.script.EngineEscapes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Parses a {@code potion:} value of one {@code [id, amplifier, seconds]} dose or a list of such doses into
 * {@link PlayerSinks.Effect} doses, warning about and skipping each malformed dose so one bad entry never loses
 * the rest. The amplifier must be a whole number of 0 or more and the seconds must parse as a dose duration; an
 * optional fourth element is a true/false icon flag, which defaults to true.
 */
public final class PotionDoses {

    private PotionDoses() {}

    /**
     * Parses the raw {@code potion:} value into doses, or an empty list for a malformed value. Accepts a single
     * {@code [id, amp, sec]} dose or a list of such doses; anything else is skipped with a warning naming
     * {@code noun}, {@code op} and {@code tag}.
     */
    public static List<PlayerSinks.Effect> parse(String raw, String noun, Consumer<String> warn, String op, String tag) {
        String value = ItemSpec.unquoted(raw).strip();
        // A bare scalar cannot be a dose, so anything that is not a list is refused outright.
        if (!TagLists.isList(value)) {
            warn.accept("Tag <" + op + "> skips malformed JMH " + noun + " 'potion' (want [id, amplifier, seconds]): " + tag);
            return List.of();
        }
        List<String> elements = splitList(value);
        // If no element is itself a list, the value is one dose such as [speed, 1, 30]; otherwise
        // it is a list of doses such as [[speed, 1, 30], [haste, 0, 10]].
        if (elements.stream().noneMatch(TagLists::isList)) {
            return parseDose(elements, noun, warn, op, tag).map(List::of).orElse(List.of());
        }
        List<PlayerSinks.Effect> found = new ArrayList<>();
        for (String element : elements) {
            // In the list-of-doses form, a scalar mixed among the nested lists is skipped with a
            // warning while the remaining doses still parse.
            if (!TagLists.isList(element)) {
                warn.accept("Tag <" + op + "> skips malformed JMH " + noun + " 'potion' (want [id, amplifier, seconds]): " + tag);
                continue;
            }
            parseDose(splitList(element), noun, warn, op, tag).ifPresent(found::add);
        }
        return found;
    }

    /** One {@code [id, amp, sec]} (or {@code [id, amp, sec, icon]}) dose as an {@link PlayerSinks.Effect}, or empty. */
    private static Optional<PlayerSinks.Effect> parseDose(List<String> parts, String noun, Consumer<String> warn, String op, String tag) {
        // Three elements is a dose with the icon shown; a fourth carries the icon flag. Any other
        // size is refused.
        if (parts.size() < 3 || parts.size() > 4) {
            warn.accept("Tag <" + op + "> skips malformed JMH " + noun + " 'potion' (want [id, amplifier, seconds]): " + tag);
            return Optional.empty();
        }
        String id = EngineEscapes.restore(ItemSpec.unquoted(parts.get(0)).strip());
        Optional<Integer> amplifier = TagFill.wholeInt(ItemSpec.unquoted(parts.get(1)));
        Optional<Double> seconds = TagFill.doseSeconds(ItemSpec.unquoted(parts.get(2)));
        // A negative amplifier is refused here even when it parses as a whole number; the seconds
        // must parse through TagFill.doseSeconds.
        if (id.isBlank() || amplifier.isEmpty() || amplifier.get() < 0 || seconds.isEmpty()) {
            warn.accept("Tag <" + op + "> skips malformed JMH " + noun + " 'potion' (want [id, whole amplifier of 0 or more, positive seconds]): " + tag);
            return Optional.empty();
        }
        boolean icon = true;
        if (parts.size() == 4) {
            // The icon flag has escapes restored before matching, and an unrecognised flag drops
            // the whole dose rather than falling back to true.
            String flag = EngineEscapes.restore(ItemSpec.unquoted(parts.get(3)).strip());
            if (flag.equalsIgnoreCase("true")) {
                icon = true;
            } else if (flag.equalsIgnoreCase("false")) {
                icon = false;
            } else {
                warn.accept("Tag <" + op + "> skips malformed JMH " + noun + " 'potion' (want true or false for the icon flag): " + tag);
                return Optional.empty();
            }
        }
        return Optional.of(new PlayerSinks.Effect(id, amplifier.get(), seconds.get(), icon));
    }

    /** The elements of an inline {@code [..]} list, stripped, via {@link TagLists}; empty when it is not a list. */
    private static List<String> splitList(String value) {
        if (!TagLists.isList(value)) {
            return List.of();
        }
        List<String> parts = new ArrayList<>();
        for (String part : TagLists.parse(value)) {
            parts.add(part.strip());
        }
        return parts;
    }
}
