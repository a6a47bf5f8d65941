package com.syvolor.jmanhunt.command;

import com.syvolor.jmhvalidator.core.script.TagHeads;
import com.syvolor.jmhvalidator.core.script.TagMath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.bukkit.Material;

/**
 * The random draws that need no match: {@code <random-num:min,max>},
 * {@code <random-pick:a,b,..>} and the material draws {@code <random-item>}, {@code <random-block>}
 * and {@code <random-solid-block>}, plus pre-drawing a behavior's random tags once so that all its
 * command lists agree on them.
 */
public final class SharedRandomRolls {

    private SharedRandomRolls() {
    }

    /**
     * Draws one random tag, given as its body ({@code random-num:1,6}). A tag this class does not
     * draw is left as written, with a warning.
     */
    public static String rollSharedRandom(String token, Consumer<String> warn) {
        String name = CommandPlaceholders.tagName(token);
        int colon = token.indexOf(':');
        String args = colon < 0 ? null : token.substring(colon + 1);
        return switch (name) {
            case "random-num" -> number(token, args, warn);
            case "random-pick" -> pick(token, args, warn);
            case "random-item" -> material(Material::isItem);
            case "random-block" -> material(Material::isBlock);
            case "random-solid-block" -> material(Material::isSolid);
            default -> {
                warn.accept("Tag <" + name + "> has no random draw here; leaving it as written.");
                yield "<" + token + ">";
            }
        };
    }

    /**
     * The lines with every top-level random tag replaced by its draw. {@code draws} maps a tag body
     * to its value, so the same tag text draws once across every list passed the same map; new
     * draws come from {@code roll}.
     */
    public static List<String> preresolveSharedRandoms(List<String> commands, Map<String, String> draws,
            Function<String, String> roll) {
        List<String> resolved = new ArrayList<>(commands.size());
        for (String command : commands) {
            StringBuilder line = new StringBuilder(command);
            List<int[]> spans = TagHeads.topLevelTagSpans(command);
            // Replacing from the end keeps the earlier spans' indexes valid.
            for (int index = spans.size() - 1; index >= 0; index--) {
                int[] span = spans.get(index);
                String body = command.substring(span[0] + 1, span[1] - 1);
                // A random tag with a nested tag depends on the line's own run, so it is drawn then.
                if (TagHeads.tagName(body).startsWith("random-") && body.indexOf('<') < 0) {
                    line.replace(span[0], span[1], draws.computeIfAbsent(body, roll));
                }
            }
            resolved.add(line.toString());
        }
        return resolved;
    }

    /**
     * {@code <random-num:min,max>}: a whole number in the range, both ends included, when both
     * bounds are whole; otherwise a decimal in it.
     */
    private static String number(String token, String args, Consumer<String> warn) {
        List<String> parts = args == null ? List.of() : TagLists.splitTopLevel(args);
        if (parts.size() != 2) {
            warn.accept("Skipping <random-num> that needs a min and a max like <random-num:1,6>, using null: " + token);
            return "null";
        }
        Optional<String> low = CommandPlaceholders.parsePickItem(parts.get(0));
        Optional<String> high = CommandPlaceholders.parsePickItem(parts.get(1));
        try {
            double min = Double.parseDouble(low.orElse("").strip());
            double max = Double.parseDouble(high.orElse("").strip());
            if (!Double.isFinite(min) || !Double.isFinite(max)) {
                throw new NumberFormatException("not finite");
            }
            // Reversed bounds draw from the same range.
            double from = Math.min(min, max);
            double to = Math.max(min, max);
            ThreadLocalRandom rng = ThreadLocalRandom.current();
            if (from == Math.rint(from) && to == Math.rint(to)) {
                return Long.toString(rng.nextLong((long) from, (long) to + 1));
            }
            return TagMath.formatNumber(from == to ? from : rng.nextDouble(from, to));
        } catch (NumberFormatException unparsable) {
            warn.accept("Skipping <random-num> with bounds that are not numbers, using null: " + token);
            return "null";
        }
    }

    /** {@code <random-pick:a,b,..>}: one of the items, unquoted; invalid items are skipped. */
    private static String pick(String token, String args, Consumer<String> warn) {
        List<String> items = new ArrayList<>();
        for (String part : args == null ? List.<String>of() : TagLists.splitTopLevel(args)) {
            Optional<String> item = CommandPlaceholders.parsePickItem(part);
            if (item.isEmpty()) {
                // The validator warns about the same items with the same words.
                warn.accept("Skipping invalid <random-pick> item '" + part.strip() + "'.");
                continue;
            }
            items.add(item.get());
        }
        if (items.isEmpty()) {
            warn.accept("Skipping <random-pick> with no items, using null: " + token);
            return "null";
        }
        return items.get(ThreadLocalRandom.current().nextInt(items.size()));
    }

    /** A random non-air material of the kind, by its id, such as {@code diamond_sword}. */
    private static String material(Predicate<Material> kind) {
        List<Material> pool = new ArrayList<>();
        for (Material material : Material.values()) {
            if (!material.isAir() && !material.isLegacy() && kind.test(material)) {
                pool.add(material);
            }
        }
        return pool.get(ThreadLocalRandom.current().nextInt(pool.size())).name().toLowerCase(Locale.ROOT);
    }
}
