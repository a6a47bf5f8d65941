package com.syvolor.jmanhunt.items;

import com.syvolor.jmanhunt.command.PlayerSinks;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Applies an item line's JMH extension fields via item meta, PDC and data
 * components.
 *
 * <ul>
 *   <li>name -> display name (white and non-italic unless styled otherwise)</li>
 *   <li>lore -> wrapped lore lines</li>
 *   <li>glow -> rendered-item glint override
 *       ({@code DataComponentTypes.ENCHANTMENT_GLINT_OVERRIDE})</li>
 *   <li>keep -> a {@code jmanhunt:keep} boolean PDC marker</li>
 *   <li>tag -> a {@code jmanhunt:jmh_<tag>} boolean PDC marker, normalized to
 *       lowercase {@code [a-z0-9._-]} with invalid runs collapsed to underscores</li>
 *   <li>enchant -> an {@code Enchantment}, level restrictions ignored</li>
 *   <li>potion -> custom {@code PotionEffect}s onto a potion-meta stack</li>
 *   <li>unbreakable -> {@code ItemMeta#setUnbreakable}</li>
 * </ul>
 */
public final class JmhItemApplier {

    private static final String NAMESPACE = "jmanhunt";
    private static final String PREFIX = "jmh_";
    private static final String KEEP_KEY = "keep";
    private static final int MAX_LINE = 100;
    private static final int MAX_TAG_CHARS = 100;
    private static final Pattern TAG_RUN = Pattern.compile("[^a-z0-9._-]+");
    // Registry lookups, package-visible so they can be swapped out.
    static Function<NamespacedKey, Enchantment> enchantByKey = key -> RegistryAccess.registryAccess()
        .getRegistry(RegistryKey.ENCHANTMENT).get(key);
    static Function<NamespacedKey, PotionEffectType> potionByKey = key -> RegistryAccess.registryAccess()
        .getRegistry(RegistryKey.MOB_EFFECT).get(key);
    private static final Pattern KEY_CHARS = Pattern.compile("[a-z0-9._/-]+");

    private JmhItemApplier() {
    }

    /**
     * Apply the JMH {@code data} onto {@code stack}, returning the same stack.
     * Data with no field set leaves the stack untouched. Each step catches its
     * own failures and only warns.
     */
    public static ItemStack apply(ItemStack stack,
                                  JmhItemData data,
                                  Consumer<String> warn,
                                  Function<String, Component> text,
                                  PotionNames names) {
        // No JMH field set means the stack is returned as is, and its meta is never read or
        // written back.
        if (data.name().isEmpty()
            && data.loreRaw().isEmpty()
            && data.glow().isEmpty()
            && data.enchants().isEmpty()
            && data.tag().isEmpty()
            && data.potions().isEmpty()
            && data.unbreakable().isEmpty()
            && data.keep().isEmpty()) {
            return stack;
        }
        ItemMeta meta = stack.getItemMeta();
        // A material without item meta cannot take any JMH field, so the stack is returned
        // unchanged.
        if (meta == null) {
            return stack;
        }
        data.name().ifPresent(name -> applyName(meta, name, warn, text));
        if (!data.loreRaw().isEmpty()) {
            applyLore(meta, data.loreRaw(), warn, text);
        }
        for (JmhItemData.EnchantEntry entry : data.enchants()) {
            applyEnchant(meta, entry, warn);
        }
        data.tag().ifPresent(tag -> applyTag(meta, tag, warn));
        data.unbreakable().ifPresent(unbreakable -> applyUnbreakable(meta, unbreakable, warn));
        data.keep().ifPresent(kept -> applyKeep(meta, kept, warn));
        // Potions go after the name step, so applyPotionName's hasDisplayName check sees a name
        // that came from the native data.
        if (!data.potions().isEmpty()) {
            applyPotions(meta, data.potions(), warn);
            // The potion is auto-named only when no JMH name was given.
            if (data.name().isEmpty()) {
                // Only the first effect names the potion; the rest are still applied, but do not
                // appear in the name.
                applyPotionName(meta, stack.getType(), data.potions().get(0),
                        names, warn, text);
            }
        }
        // Every meta edit above is held on the copy from getItemMeta and only reaches the stack
        // here, so an early return before this line would drop them all.
        stack.setItemMeta(meta);
        // Separate, after setItemMeta: the glint override is set on the stack,
        // not on the item meta.
        data.glow().ifPresent(value -> applyGlow(stack, value, warn));
        return stack;
    }

    /** True when the stack carries the keep marker. */
    public static boolean isKept(ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR) {
            return false;
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return false;
        }
        return meta.getPersistentDataContainer()
            .has(new NamespacedKey(NAMESPACE, KEEP_KEY), PersistentDataType.BOOLEAN);
    }

    /** The stack's alphabetically first JMH tag, without its key prefix. */
    public static Optional<String> readTag(ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR) {
            return Optional.empty();
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return Optional.empty();
        }
        // Sorting by key makes the result stable when several jmh_ tags are present: with jmh_b
        // and jmh_a, "a" is returned.
        return meta.getPersistentDataContainer().getKeys().stream()
            .filter(key -> NAMESPACE.equals(key.getNamespace()) && key.getKey().startsWith(PREFIX))
            .map(NamespacedKey::getKey)
            .sorted()
            .map(key -> key.substring(PREFIX.length()))
            .findFirst();
    }

    static NamespacedKey tagKey(String normalized) {
        return new NamespacedKey(NAMESPACE, PREFIX + normalized);
    }

    /** Lowercase, collapse invalid runs to underscores, cap at {@link #MAX_TAG_CHARS}. */
    static String normalizeTag(String raw) {
        // Strip, then lowercase, then replace each run of invalid characters with one underscore:
        // " Red Team! " becomes "red_team_".
        String cleaned = TAG_RUN.matcher(raw.strip().toLowerCase(Locale.ROOT)).replaceAll("_");
        // Capped at 100 chars after cleaning, so the key always stays within a fixed size.
        return cleaned.length() > MAX_TAG_CHARS ? cleaned.substring(0, MAX_TAG_CHARS) : cleaned;
    }

    /**
     * Split each raw lore entry on real newlines and the literal {@code \n}
     * escape, then word-wrap every piece to {@link #MAX_LINE} visible chars.
     * Visible length ignores {@code <...>} tags and counts a {@code \x} escape
     * as one glyph.
     */
    static List<String> wrap(List<String> rawLines) {
        List<String> out = new ArrayList<>();
        for (String raw : rawLines) {
            for (String piece : splitNewlines(raw)) {
                wrapLine(piece, out);
            }
        }
        return out;
    }

    private static void applyName(ItemMeta meta,
                                  String name,
                                  Consumer<String> warn,
                                  Function<String, Component> text) {
        try {
            meta.displayName(deitalicWhite(text.apply(name)));
        } catch (LinkageError | Exception failed) {
            warn.accept("JMH item name failed (" + failed.getClass().getSimpleName()
                + "); keeping it literal.");
            meta.displayName(deitalicWhite(Component.text(name)));
        }
    }

    private static void applyLore(ItemMeta meta,
                                  List<String> rawLines,
                                  Consumer<String> warn,
                                  Function<String, Component> text) {
        try {
            List<Component> lines = new ArrayList<>();
            for (String raw : wrap(rawLines)) {
                lines.add(deitalicWhite(parseLine(raw, warn, text)));
            }
            // The lore replaces any lore already on the meta. A failure before this line leaves
            // the existing lore as it was.
            meta.lore(lines);
        } catch (LinkageError | Exception failed) {
            warn.accept("JMH item lore failed (" + failed.getClass().getSimpleName()
                + "); skipping.");
        }
    }

    /**
     * Each lore line parses on its own, so one malformed line is warned and
     * kept literal instead of failing the whole lore field.
     */
    private static Component parseLine(String raw,
                                       Consumer<String> warn,
                                       Function<String, Component> text) {
        try {
            return text.apply(raw);
        } catch (LinkageError | Exception failed) {
            warn.accept("JMH item lore line failed (" + failed.getClass().getSimpleName()
                + "); keeping it literal: " + raw);
            return Component.text(raw);
        }
    }

    private static void applyEnchant(ItemMeta meta,
                                     JmhItemData.EnchantEntry entry,
                                     Consumer<String> warn) {
        try {
            Enchantment enchantment = resolveEnchant(entry.id());
            if (enchantment == null) {
                warn.accept("Unknown enchant '" + entry.id() + "'; skipping.");
                return;
            }
            // The true flag ignores the level restriction; a false return means the meta refused
            // the enchant even so.
            if (!meta.addEnchant(enchantment, entry.level(), true)) {
                warn.accept("Enchant '" + entry.id() + "' refused; skipping.");
            }
        } catch (LinkageError | Exception failed) {
            warn.accept("JMH item enchant '" + entry.id() + "' failed ("
                + failed.getClass().getSimpleName() + "); skipping.");
        }
    }

    private static void applyKeep(ItemMeta meta, boolean kept, Consumer<String> warn) {
        try {
            if (kept) {
                meta.getPersistentDataContainer()
                    .set(new NamespacedKey(NAMESPACE, KEEP_KEY), PersistentDataType.BOOLEAN, true);
            } else {
                // Keep set to false removes the marker, so a line can clear keep that was set by
                // native data.
                meta.getPersistentDataContainer().remove(new NamespacedKey(NAMESPACE, KEEP_KEY));
            }
        } catch (LinkageError | Exception failed) {
            warn.accept("JMH item keep failed (" + failed.getClass().getSimpleName()
                + "); leaving the marker.");
        }
    }

    private static void applyTag(ItemMeta meta, String tag, Consumer<String> warn) {
        String normalized = normalizeTag(tag);
        // A tag that normalizes to blank is dropped without a warning, and no "jmh_" key with
        // nothing after it is written.
        if (normalized.isBlank()) {
            return;
        }
        try {
            meta.getPersistentDataContainer().set(tagKey(normalized), PersistentDataType.BOOLEAN, true);
        } catch (LinkageError | Exception failed) {
            warn.accept("JMH item tag '" + tag + "' failed ("
                + failed.getClass().getSimpleName() + "); skipping.");
        }
    }

    private static void applyPotions(ItemMeta meta,
                                     List<PlayerSinks.Effect> doses,
                                     Consumer<String> warn) {
        // Only potion-meta items can carry custom effects, so any other material gets one warning
        // for the whole list.
        if (!(meta instanceof PotionMeta brews)) {
            warn.accept("JMH item potion needs a potion, splash, lingering, "
                + "or tipped arrow; ignoring.");
            return;
        }
        for (PlayerSinks.Effect dose : doses) {
            applyDose(brews, dose, warn);
        }
    }

    /**
     * Name an unnamed potion after its first effect, using the format the
     * {@code names} give for its material, with {@code {effect}} replaced by
     * the effect's display name. Skipped when there is no format or the meta
     * already has a display name. Failure-soft: the potion stays unnamed.
     */
    private static void applyPotionName(ItemMeta meta,
                                        Material type,
                                        PlayerSinks.Effect first,
                                        PotionNames names,
                                        Consumer<String> warn,
                                        Function<String, Component> text) {
        // A missing names source, or no format for this material, leaves the potion unnamed and
        // gives no warning.
        if (!(meta instanceof PotionMeta) || names == null) {
            return;
        }
        String lead = names.forMaterial(type);
        if (lead == null || lead.isBlank()) {
            return;
        }
        try {
            if (meta.hasDisplayName()) {
                return;
            }
            PotionEffectType effectType = resolvePotion(first.id());
            NamespacedKey key = effectType == null ? null : effectType.getKey();
            if (key == null) {
                return;
            }
            String effect = displayEffect(key.getKey());
            meta.displayName(deitalicWhite(
                text.apply(lead.replace("{effect}", effect))));
        } catch (LinkageError | Exception failed) {
            warn.accept("JMH item potion name failed ("
                + failed.getClass().getSimpleName() + "); leaving it unnamed.");
        }
    }

    /**
     * Title-case an effect's snake_case registry key for an auto-derived name:
     * {@code jump_boost} to {@code Jump Boost}.
     */
    private static String displayEffect(String key) {
        StringBuilder out = new StringBuilder();
        // Runs of underscores give empty words, and these are skipped, so "a__b" gives "A B" with
        // a single space.
        for (String word : key.replace('_', ' ').split(" ")) {
            if (word.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(word.charAt(0)))
                .append(word.substring(1));
        }
        return out.toString();
    }

    private static void applyDose(PotionMeta meta,
                                  PlayerSinks.Effect dose,
                                  Consumer<String> warn) {
        try {
            PotionEffectType type = resolvePotion(dose.id());
            if (type == null) {
                warn.accept("Unknown potion '" + dose.id() + "'; skipping.");
                return;
            }
            // overwrite=true so a repeat of the same effect replaces the earlier one.
            meta.addCustomEffect(new PotionEffect(type, dose.ticks(), dose.amplifier(), false,
                true, dose.icon()), true);
        } catch (LinkageError | Exception failed) {
            warn.accept("JMH item potion '" + dose.id() + "' failed ("
                + failed.getClass().getSimpleName() + "); skipping.");
        }
    }

    private static void applyUnbreakable(ItemMeta meta, boolean unbreakable, Consumer<String> warn) {
        try {
            meta.setUnbreakable(unbreakable);
        } catch (LinkageError | Exception failed) {
            warn.accept("JMH item unbreakable failed ("
                + failed.getClass().getSimpleName() + "); leaving the flag.");
        }
    }

    /** Force or suppress the rendered-item glint; a failure only warns. */
    private static void applyGlow(ItemStack stack, boolean value, Consumer<String> warn) {
        try {
            // A data component, so it is set on the ItemStack directly.
            stack.setData(DataComponentTypes.ENCHANTMENT_GLINT_OVERRIDE, value);
        } catch (LinkageError | Exception failed) {
            warn.accept("JMH item glow failed (" + failed.getClass().getSimpleName()
                + "); skipping.");
        }
    }

    /**
     * Color white and turn italics off, but only where the component leaves
     * its color or italic decoration unset.
     */
    private static Component deitalicWhite(Component text) {
        // colorIfAbsent keeps a color set by the markup; only an unset color becomes white.
        Component colored = text.colorIfAbsent(NamedTextColor.WHITE);
        // Item names and lore are italic by default, so ITALIC is set to false only when the
        // markup left it unset.
        if (colored.decoration(TextDecoration.ITALIC) == TextDecoration.State.NOT_SET) {
            return colored.decoration(TextDecoration.ITALIC, TextDecoration.State.FALSE);
        }
        return colored;
    }

    private static Enchantment resolveEnchant(String raw) {
        String stripped = raw.strip();
        // The "minecraft:" prefix is removed without regard to case, so "Minecraft:Sharpness" and
        // "sharpness" give the same key.
        if (stripped.regionMatches(true, 0, "minecraft:", 0, "minecraft:".length())) {
            stripped = stripped.substring("minecraft:".length());
        }
        String lowered = stripped.toLowerCase(Locale.ROOT);
        // A bare key is first tried in the minecraft namespace. Ids with other characters, such as
        // a colon from another namespace, go to the full parse below.
        if (KEY_CHARS.matcher(lowered).matches()) {
            Enchantment keyed = enchantByKey.apply(NamespacedKey.minecraft(lowered));
            if (keyed != null) {
                return keyed;
            }
        }
        try {
            // Fall back to a full namespaced id.
            NamespacedKey key = NamespacedKey.fromString(raw.strip().toLowerCase(Locale.ROOT));
            if (key == null) {
                return null;
            }
            return enchantByKey.apply(key);
        } catch (IllegalArgumentException malformed) {
            return null;
        }
    }

    /**
     * Same order as resolveEnchant: bare key in minecraft first, then the full namespaced id.
     */
    static PotionEffectType resolvePotion(String raw) {
        String stripped = raw.strip();
        if (stripped.regionMatches(true, 0, "minecraft:", 0, "minecraft:".length())) {
            stripped = stripped.substring("minecraft:".length());
        }
        String lowered = stripped.toLowerCase(Locale.ROOT);
        if (KEY_CHARS.matcher(lowered).matches()) {
            PotionEffectType keyed = potionByKey.apply(NamespacedKey.minecraft(lowered));
            if (keyed != null) {
                return keyed;
            }
        }
        try {
            NamespacedKey key = NamespacedKey.fromString(raw.strip().toLowerCase(Locale.ROOT));
            if (key == null) {
                return null;
            }
            return potionByKey.apply(key);
        } catch (IllegalArgumentException malformed) {
            return null;
        }
    }

    /** Split on a real newline or the literal {@code \n} escape; {@code \\}
     * decodes to one literal {@code \}, and a {@code \} before anything else is
     * kept as is.
     */
    private static List<String> splitNewlines(String raw) {
        List<String> pieces = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (int index = 0; index < raw.length(); index++) {
            char letter = raw.charAt(index);
            if (letter == '\n') {
                pieces.add(current.toString());
                current.setLength(0);
                continue;
            }
            // A backslash as the last character has nothing after it and is kept literally.
            if (letter == '\\' && index + 1 < raw.length()) {
                char next = raw.charAt(index + 1);
                // "\\" is decoded to one backslash and the next char is skipped, so "\\n" gives a
                // backslash and "n", with no split.
                if (next == '\\') {
                    current.append('\\');
                    index++;
                    continue;
                }
                if (next == 'n') {
                    pieces.add(current.toString());
                    current.setLength(0);
                    index++;
                    continue;
                }
            }
            current.append(letter);
        }
        // The trailing piece is always added, so "a\n" gives ["a", ""] and an empty string gives
        // [""]; empty lines are kept.
        pieces.add(current.toString());
        return pieces;
    }

    /** Greedy-wrap one paragraph (no newlines) at {@link #MAX_LINE} visible chars. */
    private static void wrapLine(String line, List<String> out) {
        if (visibleLength(line) <= MAX_LINE) {
            out.add(line);
            return;
        }
        int start = out.size();
        StringBuilder current = new StringBuilder();
        int currentVisible = 0;
        // Splitting on runs of spaces makes the wrap drop repeated and surrounding spaces from
        // lines that are wrapped.
        for (String word : line.strip().split(" +")) {
            int wordVisible = visibleLength(word);
            if (wordVisible > MAX_LINE) {
                // Too long to ever fit: flush what we have, then split it
                // hard; each piece becomes its own line.
                if (currentVisible > 0) {
                    out.add(current.toString());
                    current.setLength(0);
                    currentVisible = 0;
                }
                hardSplit(word, out);
                continue;
            }
            int extra = currentVisible == 0 ? wordVisible : 1 + wordVisible;
            if (currentVisible + extra > MAX_LINE) {
                out.add(current.toString());
                current.setLength(0);
                current.append(word);
                currentVisible = wordVisible;
                continue;
            }
            if (currentVisible > 0) {
                current.append(' ');
            }
            current.append(word);
            currentVisible += extra;
        }
        // A line that is all spaces leaves no words; one empty line is added so the paragraph is
        // not lost.
        if (currentVisible > 0 || out.size() == start) {
            out.add(current.toString());
        }
    }

    /** Split one over-long word into pieces of at most {@link #MAX_LINE}
     * visible chars, preferring to cut after a hyphen.
     */
    private static void hardSplit(String word, List<String> out) {
        String rest = word;
        // Each cut removes at least one char, so the loop always ends; the remainder of 100 or
        // fewer visible chars is the last line.
        while (visibleLength(rest) > MAX_LINE) {
            int cut = breakBefore(rest);
            out.add(rest.substring(0, cut));
            rest = rest.substring(cut);
        }
        out.add(rest);
    }

    private static int breakBefore(String text) {
        int visible = 0;
        boolean inTag = false;
        int hyphenCut = -1;
        for (int index = 0; index < text.length(); index++) {
            char letter = text.charAt(index);
            // Escape and tag handling must match visibleLength, or the cut point would not agree
            // with the length measured by hardSplit.
            if (!inTag && letter == '\\' && index + 1 < text.length()) {
                visible++;
                index++;
            } else if (!inTag && letter == '<' && text.indexOf('>', index) > index) {
                inTag = true;
            } else if (inTag) {
                if (letter == '>') {
                    inTag = false;
                }
            } else {
                visible++;
                // The last hyphen inside the window is remembered, so a cut falls just after it
                // when one exists.
                if (letter == '-' && visible <= MAX_LINE) {
                    hyphenCut = index + 1;
                }
                if (visible == MAX_LINE) {
                    // Return at the 100th visible char: the cut is after the last hyphen, or after
                    // this char when there is none.
                    return hyphenCut > 0 ? hyphenCut : index + 1;
                }
            }
        }
        return hyphenCut > 0 ? hyphenCut : text.length();
    }


    private static int visibleLength(String text) {
        int visible = 0;
        boolean inTag = false;
        for (int index = 0; index < text.length(); index++) {
            char letter = text.charAt(index);
            if (!inTag && letter == '\\' && index + 1 < text.length()) {
                // An escaped character counts as one visible glyph.
                visible++;
                index++;
            } else if (!inTag && letter == '<' && text.indexOf('>', index) > index) {
                inTag = true;
            } else if (inTag) {
                if (letter == '>') {
                    inTag = false;
                }
            } else {
                visible++;
            }
        }
        return visible;
    }
}
