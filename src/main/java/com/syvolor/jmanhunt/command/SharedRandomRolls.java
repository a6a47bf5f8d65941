package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.match.TeleportService;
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

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * The random draws that need no match: {@code <random-num:min,max>},
 * {@code <random-pick:a,b,..>}, the material draws {@code <random-item>}, {@code <random-block>}
 * and {@code <random-solid-block>}, the mob draw {@code <random-mob>}, {@code <random-effect>},
 * {@code <random-enchant>}, {@code <random-sound>}, {@code <random-color>} and the biome draw {@code <random-biome>}, plus
 * pre-drawing a behavior's random tags once so that all its command lists agree on them.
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
        // Args are null when there is no colon, and empty when the colon ends the body.
        String args = colon < 0 ? null : token.substring(colon + 1);
        return switch (name) {
            case "random-num" -> number(token, args, warn);
            case "random-pick" -> pick(token, args, warn);
            case "random-item" -> material(Material::isItem);
            case "random-block" -> material(Material::isBlock);
            case "random-solid-block" -> material(Material::isSolid);
            case "random-mob" -> mob(token, args, warn);
            case "random-effect" -> effect(token, args, warn);
            case "random-enchant" -> enchant(token, args, warn);
            case "random-sound" -> sound(token, args, warn);
            // No executor is passed here, so a bare <random-biome> draws from the main world.
            case "random-biome" -> biome(token, args, null, warn);
            // The bound is exclusive, giving 16777216 colours. %06x pads them, so 255 becomes
            // #0000ff.
            case "random-color" -> "#%06x".formatted(ThreadLocalRandom.current().nextInt(0x1000000));
            default -> {
                warn.accept("Tag <" + name + "> has no random draw here; leaving it as written.");
                // The brackets are restored so the line keeps the tag verbatim.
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
            // Spans index the original command, and its text is never edited.
            List<int[]> spans = TagHeads.topLevelTagSpans(command);
            // Replacing from the end keeps the earlier spans' indexes valid.
            for (int index = spans.size() - 1; index >= 0; index--) {
                int[] span = spans.get(index);
                String body = command.substring(span[0] + 1, span[1] - 1);
                // A random tag with a nested tag, or a biome draw from the executor's world, depends on
                // the line's own run, so it is drawn then.
                if (TagHeads.tagName(body).startsWith("random-") && body.indexOf('<') < 0 && !executorBiome(body)) {
                    // computeIfAbsent hands the same body the same value, both within one line and
                    // across lists. Bodies differing only in spacing, such as random-num:1,6 and
                    // random-num: 1,6, draw separately.
                    line.replace(span[0], span[1], draws.computeIfAbsent(body, roll));
                }
            }
            resolved.add(line.toString());
        }
        return resolved;
    }

    /** {@code <random-biome>} without a world, which draws from the executor's world. */
    private static boolean executorBiome(String body) {
        int colon = body.indexOf(':');
        // A colon followed by blank args also counts as drawing from the executor's world.
        return TagHeads.tagName(body).equals("random-biome") && (colon < 0 || body.substring(colon + 1).isBlank());
    }

    /**
     * {@code <random-biome:[world]>}: a biome the world offers, by its id, such as {@code desert}: the
     * named world, else the world of the {@code executor} (a player name), else, for the console, the
     * main world.
     */
    public static String biome(String token, String args, String executor, Consumer<String> warn) {
        List<String> parts = drawArgs(args);
        // An offline or unknown executor gives null, so the draw falls back to the main world, as
        // for the console.
        Player player = executor == null ? null : Bukkit.getPlayerExact(executor);
        // A named world wins over the executor's world.
        Optional<World> world = !parts.isEmpty() ? TeleportService.resolveWorld(parts.get(0), Bukkit.getWorlds())
                : player != null ? Optional.of(player.getWorld()) : Bukkit.getWorlds().stream().findFirst();
        // The literal text null is what the line receives.
        if (parts.size() > 1 || world.isEmpty()) {
            warn.accept("Skipping <random-biome> that needs no world or one loaded world like <random-biome:world>,"
                    + " using null: " + token);
            return "null";
        }
        List<Biome> pool = world.get().vanillaBiomeProvider().getBiomes(world.get());
        return key(pool.get(ThreadLocalRandom.current().nextInt(pool.size())));
    }

    /**
     * {@code <random-num:min,max>}: a whole number in the range, both ends included, when both
     * bounds are whole; otherwise a decimal in it.
     */
    private static String number(String token, String args, Consumer<String> warn) {
        // Unlike drawArgs, blank parts are kept, so 1,,6 has three parts and warns.
        List<String> parts = args == null ? List.of() : TagLists.splitTopLevel(args);
        if (parts.size() != 2) {
            warn.accept("Skipping <random-num> that needs a min and a max like <random-num:1,6>, using null: " + token);
            return "null";
        }
        Optional<String> low = CommandPlaceholders.parsePickItem(parts.get(0));
        Optional<String> high = CommandPlaceholders.parsePickItem(parts.get(1));
        try {
            // An item that does not parse becomes an empty string, which throws and warns.
            double min = Double.parseDouble(low.orElse("").strip());
            double max = Double.parseDouble(high.orElse("").strip());
            // parseDouble accepts Infinity and NaN, so they are rejected here.
            if (!Double.isFinite(min) || !Double.isFinite(max)) {
                throw new NumberFormatException("not finite");
            }
            // Reversed bounds draw from the same range.
            double from = Math.min(min, max);
            double to = Math.max(min, max);
            ThreadLocalRandom rng = ThreadLocalRandom.current();
            // Whole bounds draw inclusively: 1,6 gives 1 to 6, and 1.0,6 also counts as whole.
            // With 1,6.5 the draw is a decimal in [1, 6.5).
            if (from == Math.rint(from) && to == Math.rint(to)) {
                return Long.toString(rng.nextLong((long) from, (long) to + 1));
            }
            // Equal bounds skip nextDouble, which requires origin < bound. For example, 2.5,2.5
            // gives 2.5.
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
        // Each item is equally likely, so a repeated item is drawn more often.
        return items.get(ThreadLocalRandom.current().nextInt(items.size()));
    }

    /**
     * {@code <random-effect:[amplifier],[seconds]>}: an effect with a duration and an amplifier in
     * the order {@code /effect give} takes them, such as {@code speed 30 1}. The amplifier clamps to
     * 0..255 (default 0); seconds bottom at -1, which is {@code infinite} (default 30).
     */
    private static String effect(String token, String args, Consumer<String> warn) {
        List<String> parts = drawArgs(args);
        // The amplifier defaults to [0,0] and the seconds default to [30,30].
        Optional<long[]> amplifier = parts.isEmpty() ? Optional.of(new long[] {0, 0}) : range(parts.get(0));
        Optional<long[]> seconds = parts.size() < 2 ? Optional.of(new long[] {30, 30}) : range(parts.get(1));
        List<Keyed> pool = new ArrayList<>();
        Registry.EFFECT.forEach(pool::add);
        // The empty-pool check keeps nextInt(0) from throwing.
        if (amplifier.isEmpty() || seconds.isEmpty() || parts.size() > 2 || pool.isEmpty()) {
            warn.accept("Skipping <random-effect> that needs whole [min, max] ranges like <random-effect:[0,2],[30]>,"
                    + " using null: " + token);
            return "null";
        }
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        // Clamping after the draw piles out-of-range draws onto the ends. For example, [250,260]
        // yields 255 for 6 of its 11 values.
        long level = Math.max(0, Math.min(255, draw(amplifier.get(), rng)));
        // Any draw at or below -1 becomes -1, printed as infinite. A draw of 0 stays 0.
        long length = Math.max(-1, draw(seconds.get(), rng));
        // The order is id, seconds, amplifier, as in speed 30 1.
        return key(pool.get(rng.nextInt(pool.size()))) + " " + (length == -1 ? "infinite" : length) + " " + level;
    }

    /**
     * {@code <random-enchant:[level]>}: an enchantment and a level in the order {@code /enchant}
     * takes them, such as {@code sharpness 3}; the level clamps to 0..255 and defaults to 1 up to
     * the enchantment's highest.
     */
    private static String enchant(String token, String args, Consumer<String> warn) {
        List<String> parts = drawArgs(args);
        // With no arg the bounds are chosen after the pick, from that enchantment.
        Optional<long[]> levels = parts.isEmpty() ? Optional.empty() : range(parts.get(0));
        List<Enchantment> pool = new ArrayList<>();
        Registry.ENCHANTMENT.forEach(pool::add);
        if ((!parts.isEmpty() && levels.isEmpty()) || parts.size() > 1 || pool.isEmpty()) {
            warn.accept("Skipping <random-enchant> that needs a whole [min, max] level like <random-enchant:[1,3]>,"
                    + " using null: " + token);
            return "null";
        }
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        Enchantment picked = pool.get(rng.nextInt(pool.size()));
        // The default range is 1 to the picked enchantment's highest level. An enchantment whose
        // highest is 1, or less, always gets 1.
        long[] bounds = levels.orElse(new long[] {1, Math.max(1, picked.getMaxLevel())});
        // An explicit range ignores the enchantment's highest level, and 0 stays allowed.
        return key(picked) + " " + Math.max(0, Math.min(255, draw(bounds, rng)));
    }

    /**
     * {@code <random-sound:[pitch],[volume]>}: a sound, a volume and a pitch in the order
     * {@code <gsound>} takes them, such as {@code entity.cat.ambient,1,1.2}. The pitch clamps to 0..2
     * and the volume bottoms at 0; both default to 1.
     */
    private static String sound(String token, String args, Consumer<String> warn) {
        List<String> parts = drawArgs(args);
        // Pitch and volume both default to [1,1].
        Optional<double[]> pitch = parts.isEmpty() ? Optional.of(new double[] {1, 1}) : decimalRange(parts.get(0));
        Optional<double[]> volume = parts.size() < 2 ? Optional.of(new double[] {1, 1}) : decimalRange(parts.get(1));
        List<Keyed> pool = new ArrayList<>();
        Registry.SOUNDS.forEach(pool::add);
        if (pitch.isEmpty() || volume.isEmpty() || parts.size() > 2 || pool.isEmpty()) {
            warn.accept("Skipping <random-sound> that needs [min, max] ranges like <random-sound:[0.8,1.2],[1.0]>,"
                    + " using null: " + token);
            return "null";
        }
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        double level = Math.max(0, draw(volume.get(), rng));
        double tone = Math.max(0, Math.min(2, draw(pitch.get(), rng)));
        // The output puts volume before pitch, though the args give pitch first.
        return key(pool.get(rng.nextInt(pool.size()))) + "," + TagMath.formatNumber(level) + ","
                + TagMath.formatNumber(tone);
    }

    /** A {@code [min, max]} or {@code [value]} list, or a bare value, of finite numbers; min first. */
    private static Optional<double[]> decimalRange(String raw) {
        // A bare value or [x] becomes one bound used as both min and max.
        List<String> bounds = TagLists.isList(raw) ? TagLists.parse(raw) : List.of(raw);
        if (bounds.isEmpty() || bounds.size() > 2) {
            return Optional.empty();
        }
        Optional<Double> low = TagVectors.parse(bounds.get(0));
        Optional<Double> high = TagVectors.parse(bounds.get(bounds.size() - 1));
        if (low.isEmpty() || high.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new double[] {Math.min(low.get(), high.get()), Math.max(low.get(), high.get())});
    }

    private static double draw(double[] bounds, ThreadLocalRandom rng) {
        // Unequal bounds exclude the top, so [0.8,1.2] never yields exactly 1.2.
        return bounds[0] == bounds[1] ? bounds[0] : rng.nextDouble(bounds[0], bounds[1]);
    }

    /** The draw args, stripped, blank ones dropped, as the validator's random-draw check reads them. */
    private static List<String> drawArgs(String args) {
        if (args == null || args.isBlank()) {
            return List.of();
        }
        // Blank parts are dropped, so [0,2],,[30] reads as two args and a lone comma as none.
        return TagLists.splitTopLevel(args).stream().map(String::strip).filter(part -> !part.isEmpty()).toList();
    }

    /** A {@code [min, max]} or {@code [value]} list, or a bare value, of whole numbers; min first. */
    private static Optional<long[]> range(String raw) {
        // Decimals such as 1.5 fail the whole-number parse, so the tag warns.
        List<String> bounds = TagLists.isList(raw) ? TagLists.parse(raw) : List.of(raw);
        if (bounds.isEmpty() || bounds.size() > 2) {
            return Optional.empty();
        }
        try {
            long low = Long.parseLong(bounds.get(0).strip());
            long high = Long.parseLong(bounds.get(bounds.size() - 1).strip());
            return Optional.of(new long[] {Math.min(low, high), Math.max(low, high)});
        } catch (NumberFormatException unparsable) {
            return Optional.empty();
        }
    }

    private static long draw(long[] bounds, ThreadLocalRandom rng) {
        // The +1 makes max reachable: [1,3] gives 1, 2 or 3.
        return bounds[0] == bounds[1] ? bounds[0] : rng.nextLong(bounds[0], bounds[1] + 1);
    }

    /** A registry entry's id, without the {@code minecraft:} namespace. */
    private static String key(Keyed entry) {
        NamespacedKey key = entry.getKey();
        // Ids from other namespaces keep their namespace:key form.
        return key.getNamespace().equals(NamespacedKey.MINECRAFT) ? key.getKey() : key.toString();
    }

    /** {@code <random-mob>}: a random kind of living entity that can be spawned, by its id, such as {@code creeper}. */
    private static String mob(String token, String args, Consumer<String> warn) {
        if (args != null && !args.isBlank()) {
            warn.accept("Skipping <random-mob> that takes no args, using null: " + token);
            return "null";
        }
        List<EntityType> pool = new ArrayList<>();
        for (EntityType type : EntityType.values()) {
            // The pool is rebuilt on every draw.
            if (type.isAlive() && type.isSpawnable()) {
                pool.add(type);
            }
        }
        // The enum name is lowercased, so CREEPER becomes creeper.
        return pool.get(ThreadLocalRandom.current().nextInt(pool.size())).name().toLowerCase(Locale.ROOT);
    }

    /** A random non-air material of the kind, by its id, such as {@code diamond_sword}. */
    private static String material(Predicate<Material> kind) {
        List<Material> pool = new ArrayList<>();
        for (Material material : Material.values()) {
            // Legacy and air materials are left out of every pool, and the pool is rebuilt per
            // call.
            if (!material.isAir() && !material.isLegacy() && kind.test(material)) {
                pool.add(material);
            }
        }
        // DIAMOND_SWORD becomes diamond_sword.
        return pool.get(ThreadLocalRandom.current().nextInt(pool.size())).name().toLowerCase(Locale.ROOT);
    }
}
