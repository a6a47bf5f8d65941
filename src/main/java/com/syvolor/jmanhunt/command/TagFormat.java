package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.message.ListFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The text tags: {@code <format:"{0} found {1}",[Alex, gold]>} fills each {@code {n}} with the
 * n-th param (a single param needs no list), and {@code <string.timeformat:seconds>}
 * ({@code string.tformat}, {@code s.timeformat}, {@code s.tformat}) writes seconds as
 * {@code m:ss}, or {@code h:mm:ss} from an hour on. The format shape is checked by the validator's
 * {@code TagFormat}.
 */
public final class TagFormat {

    private TagFormat() {
    }

    /** True for a time-format tag name. */
    static boolean isTimeFormat(String name) {
        return switch (name) {
            case "string.timeformat", "string.tformat", "s.timeformat", "s.tformat" -> true;
            default -> false;
        };
    }

    /** True for a list-format tag name. */
    static boolean isListFormat(String name) {
        return switch (name) {
            case "string.listformat", "string.lformat", "s.listformat", "s.lformat" -> true;
            default -> false;
        };
    }

    /** {@code <string.listformat:list>}: the items, unquoted, joined with a serial comma and "and". */
    static String listFormat(String tag, String name, String args, TagContext context) {
        if (!TagLists.isList(args)) {
            context.scope().warn("Tag <" + name + "> needs a list like <" + name + ":[Alex, Steve]>: " + tag);
            return "null";
        }
        List<String> items = new ArrayList<>();
        for (String item : TagLists.parse(args)) {
            // Each item loses one level of quotes before joining.
            items.add(CommandPlaceholders.parsePickItem(item).orElse(item));
        }
        return ListFormatter.joinOxford(items, null, null);
    }

    /** {@code <format:text,params>}. */
    static String format(String tag, String args, TagContext context) {
        List<String> parts = TagLists.splitTopLevel(args == null ? "" : args);
        Optional<String> text = parts.size() == 2 ? CommandPlaceholders.parsePickItem(parts.get(0))
                : Optional.empty();
        Optional<String> params = parts.size() == 2 ? CommandPlaceholders.parsePickItem(parts.get(1))
                : Optional.empty();
        if (text.isEmpty() || params.isEmpty()) {
            context.scope().warn("Tag <format> needs a string plus params like <format:\"{0} found {1}\",[Alex,gold]>: "
                    + tag);
            return "null";
        }
        // A list param gives one value per item. Any other param is the single value {0}, so
        // <format:"hi {0}",Alex> gives "hi Alex".
        List<String> values = TagLists.isList(parts.get(1)) ? TagLists.parse(parts.get(1)) : List.of(params.get());
        String out = text.get();
        for (int index = 0; index < values.size(); index++) {
            String value = values.get(index);
            // Placeholders are replaced in order, so a value that itself contains "{1}" is filled
            // by the next param.
            out = out.replace("{" + index + "}", CommandPlaceholders.parsePickItem(value).orElse(value));
        }
        return out;
    }

    /** {@code <string.timeformat:seconds>}: {@code m:ss}, or {@code h:mm:ss} from an hour on. */
    static String timeFormat(String tag, String name, String args, TagContext context) {
        Optional<Double> seconds = TagNumbers.number(args == null ? "" : args);
        // Negative seconds are refused; 0 gives "0:00".
        if (seconds.isEmpty() || seconds.get() < 0) {
            context.scope().warn("Tag <" + name + "> needs 0 or more seconds like <" + name + ":90>: " + tag);
            return "null";
        }
        // Fractions are dropped: 90.9 gives "1:30", and 3725 gives 1 h, 2 min, 5 s, which is
        // "1:02:05".
        long total = (long) Math.floor(seconds.get());
        long hours = total / 3600;
        long minutes = total % 3600 / 60;
        long rest = total % 60;
        return hours > 0 ? "%d:%02d:%02d".formatted(hours, minutes, rest) : "%d:%02d".formatted(minutes, rest);
    }
}
