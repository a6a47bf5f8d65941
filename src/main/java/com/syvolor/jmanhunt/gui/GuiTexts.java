package com.syvolor.jmanhunt.gui;

import com.syvolor.jmanhunt.message.MessageService;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

/**
 * Turns MiniMessage texts into menu titles, item names and lore. Item texts are not
 * italic unless the text asks for it, unlike the client's default for renamed items.
 */
public final class GuiTexts {

    private GuiTexts() {}

    /** A chest title. */
    public static Component title(final MessageService messages, final String raw) {
        // A null title becomes empty text instead of reaching the parser.
        return messages.componentRaw(raw == null ? "" : raw);
    }

    /** An item name; a missing or blank text shows {@code fallback} instead. */
    public static Component name(final MessageService messages, final String raw, final String fallback) {
        // Blank includes whitespace-only text. A null fallback gives an empty name.
        final String text = raw == null || raw.isBlank() ? fallback : raw;
        return item(messages.componentRaw(text == null ? "" : text));
    }

    /** Lore lines, one per text; null texts are left out. */
    public static List<Component> lore(final MessageService messages, final List<String> lines) {
        final List<Component> out = new ArrayList<>();
        if (lines == null) return out;
        for (final String line : lines) {
            if (line != null) out.add(item(messages.componentRaw(line)));
        }
        return out;
    }

    /** Lore from one text, a line per line of it. */
    public static List<Component> lore(final MessageService messages, final String text) {
        // The -1 limit keeps trailing empty pieces, so "a\n" gives two lines, the second one
        // empty. A null text gives no lore.
        return lore(messages, text == null ? List.of() : List.of(text.split("\n", -1)));
    }

    /** {@code raw} cut to {@code max} characters, the cut marked with "..."; null stays null. */
    public static String truncate(final String raw, final int max) {
        if (raw == null || raw.length() <= max) return raw;
        // Max 8 on "abcdefghij" gives "abcde...". When max is below 3, the result is just "...".
        return raw.substring(0, Math.max(0, max - 3)) + "...";
    }

    private static Component item(final Component text) {
        // Only an unset italic becomes false; italic asked for in the text stays.
        return text.decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
