package com.syvolor.jmanhunt.command;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * World-clock and gamerule tags: gamerules plus the time and weather families.
 */
public final class TagClock {

    private TagClock() {}

    // Dispatches the <time*> and <weather*> tags by name; any other name is handled as a gamerule
    // tag. The mutating tags fire through the clock sink and yield the empty string on success; a
    // null sink (no live match) degrades to the fallback with a warn.
    static String resolve(String tag, String name, String raw, TagContext context) {
        // Any name not listed here goes to gamerule. A misspelt time or weather tag is therefore
        // read as a gamerule tag.
        return switch (name) {
            case "timeget" -> timeGet(tag, raw, context);
            case "timeset" -> timeSet(tag, raw, context);
            case "timeadd" -> timeAdd(tag, raw, context);
            case "weatherget" -> weatherGet(tag, raw, context);
            case "weatherset" -> weatherSet(tag, raw, context);
            default -> gamerule(tag, name, raw, context);
        };
    }

    // <timeget> reads the live daytime in ticks and takes no argument; without a loaded world it
    // warns and answers 0.
    private static String timeGet(String name, String raw, TagContext context) {
        if (raw != null && !raw.isBlank()) {
            context.scope().warn("Tag <timeget> takes no args like <timeget>: " + name);
            return "null";
        }
        Optional<String> value = context.statValues().global("daytime");
        if (value.isEmpty()) {
            context.scope().warn("Tag <timeget> needs a loaded world: " + name);
            // Unlike the other failures, a missing world answers "0" instead of "null", so the
            // read is still numeric.
            return "0";
        }
        return value.get();
    }

    // <timeset:ticks|day|noon|night|midnight> sets the daytime; <timeadd:ticks> shifts it by a signed
    // amount (negative rewinds).
    private static String timeSet(String name, String raw, TagContext context) {
        List<String> args = TagLists.splitTopLevel(raw == null ? "" : raw);
        if (args.size() != 1) {
            context.scope().warn("Tag <timeset> needs one value like <timeset:midnight>: " + name);
            return "null";
        }
        // The false flag makes clockValue refuse a negative time, because timeset needs an
        // absolute daytime.
        Optional<Long> ticks = clockValue(name, "timeset", args.get(0), false, context);
        if (ticks.isEmpty()) return "null";
        return mutate(name, context, new ClockRequest.TimeSet(ticks.get()));
    }

    private static String timeAdd(String name, String raw, TagContext context) {
        List<String> args = TagLists.splitTopLevel(raw == null ? "" : raw);
        if (args.size() != 1) {
            context.scope().warn("Tag <timeadd> needs one value like <timeadd:-500>: " + name);
            return "null";
        }
        // The true flag lets a negative delta through, so <timeadd:-500> rewinds 500 ticks.
        Optional<Long> delta = clockValue(name, "timeadd", args.get(0), true, context);
        if (delta.isEmpty()) return "null";
        return mutate(name, context, new ClockRequest.TimeAdd(delta.get()));
    }

    // <weatherget> reads the live weather and takes no argument.
    private static String weatherGet(String name, String raw, TagContext context) {
        if (raw != null && !raw.isBlank()) {
            context.scope().warn("Tag <weatherget> takes no args like <weatherget>: " + name);
            return "null";
        }
        Optional<String> value = context.statValues().global("weather");
        if (value.isEmpty()) {
            context.scope().warn("Tag <weatherget> needs a loaded world: " + name);
            return "null";
        }
        return value.get();
    }

    // <weatherset:clear|rain|thunder> sets the weather.
    private static String weatherSet(String name, String raw, TagContext context) {
        List<String> args = TagLists.splitTopLevel(raw == null ? "" : raw);
        if (args.size() != 1) {
            context.scope().warn("Tag <weatherset> needs one value like <weatherset:rain>: " + name);
            return "null";
        }
        Optional<String> parsed = CommandPlaceholders.parsePickItem(args.get(0));
        // An empty result from the parse and a blank value share a single warning.
        if (parsed.isEmpty() || parsed.get().isBlank()) {
            context.scope().warn("Tag <weatherset> needs one value like <weatherset:rain>: " + name);
            return "null";
        }
        // Matching ignores case and surrounding whitespace, so " Rain " selects RAIN.
        ClockRequest.WeatherMode mode = switch (parsed.get().strip().toLowerCase(Locale.ROOT)) {
            case "clear" -> ClockRequest.WeatherMode.CLEAR;
            case "rain" -> ClockRequest.WeatherMode.RAIN;
            case "thunder" -> ClockRequest.WeatherMode.THUNDER;
            default -> {
                context.scope().warn("Tag <weatherset> needs clear, rain, or thunder: " + name);
                // A null yield marks an unknown mode. The warning is already logged, so the caller
                // only returns the fallback.
                yield null;
            }
        };
        if (mode == null) return "null";
        return mutate(name, context, new ClockRequest.Weather(mode));
    }

    // <gamerule:name,value> sets a gamerule. The rule name must not be blank; the tag's own name is
    // echoed in the warnings.
    private static String gamerule(String tag, String name, String raw, TagContext context) {
        List<String> args = TagLists.splitTopLevel(raw == null ? "" : raw);
        if (args.size() != 2) {
            context.scope().warn("Tag <" + name + "> needs a name and a value like <"
                    + name + ":doDaylightCycle,false>: " + tag);
            return "null";
        }
        Optional<String> nameArg = CommandPlaceholders.parsePickItem(args.get(0));
        Optional<String> valueArg = CommandPlaceholders.parsePickItem(args.get(1));
        // Only the rule name must be non-blank. A blank value is passed through to the sink,
        // stripped.
        if (nameArg.isEmpty() || nameArg.get().isBlank() || valueArg.isEmpty()) {
            context.scope().warn("Tag <" + name + "> needs a name and a value like <"
                    + name + ":doDaylightCycle,false>: " + tag);
            return "null";
        }
        // The tag string, not the dispatched name, is passed on for the no-sink warning.
        return mutate(tag, context, new ClockRequest.Rule(nameArg.get().strip(), valueArg.get().strip()));
    }

    // Fire a validated clock request: the empty string on success, the fallback when no sink is wired
    // or the sink refused it.
    private static String mutate(String name, TagContext context, ClockRequest request) {
        // This check comes only after all validation, so argument errors are still reported when
        // no match is running.
        if (context.clockSink() == null) {
            context.scope().warn("Tag <" + opOf(request) + "> needs a live match: " + name);
            return "null";
        }
        return context.clockSink().apply(request) ? "" : "null";
    }

    // The tag name a request maps to, for the no-sink warn only.
    private static String opOf(ClockRequest request) {
        // The switch is exhaustive over ClockRequest without a default. A new request type must be
        // added here, or this no longer compiles.
        return switch (request) {
            case ClockRequest.TimeSet ignored -> "timeset";
            case ClockRequest.TimeAdd ignored -> "timeadd";
            case ClockRequest.Weather ignored -> "weatherset";
            case ClockRequest.Rule ignored -> "gamerule";
        };
    }

    // Resolve a <timeset>/<timeadd> value from a named time or a bare integer, honouring the signed
    // rule: timeset needs an absolute daytime >= 0, timeadd may be negative. Warns and returns empty
    // on any miss.
    private static Optional<Long> clockValue(String name, String op, String raw, boolean signed, TagContext context) {
        Optional<String> parsed = CommandPlaceholders.parsePickItem(raw);
        if (parsed.isEmpty() || parsed.get().isBlank()) {
            context.scope().warn("Tag <" + op + "> needs a value like <" + op + ":midnight>: " + name);
            return Optional.empty();
        }
        String token = parsed.get().strip();
        // Named times match case-insensitively. Day is 1000, noon 6000, night 13000 and midnight
        // 18000.
        Long ticks = switch (token.toLowerCase(Locale.ROOT)) {
            case "day" -> 1000L;
            case "noon" -> 6000L;
            case "night" -> 13000L;
            case "midnight" -> 18000L;
            default -> {
                Optional<Long> whole = wholeLong(token);
                if (whole.isEmpty()) {
                    context.scope().warn("Tag <" + op + "> needs ticks or day, noon, night, midnight: " + name);
                    yield null;
                }
                yield whole.get();
            }
        };
        // A null here means wholeLong failed and the warning has already been logged.
        if (ticks == null) return Optional.empty();
        // This check applies to both named and numeric values, but the named times are never
        // negative, so only a numeric value can trip it.
        if (!signed && ticks < 0) {
            context.scope().warn("Tag <" + op + "> needs 0 or more ticks: " + name);
            return Optional.empty();
        }
        return Optional.of(ticks);
    }

    // Parses a whole long after stripping surrounding whitespace; empty on anything else, so a
    // decimal, a unit-suffixed string or an overflowing digit run is refused.
    private static Optional<Long> wholeLong(String raw) {
        try {
            // Long.parseLong accepts a leading sign. "+40" gives 40 and "-40" gives -40.
            return Optional.of(Long.parseLong(raw.strip()));
        } catch (NumberFormatException unparsable) {
            return Optional.empty();
        }
    }
}
