package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.message.ManhuntGuiMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The lore every editable row shares: what the field is, its value, type and limits, its
 * default and where it lives, then how to edit it and, last, how to reset it. A field
 * without an edit hint gets neither hint, its row adding its own.
 */
public final class FieldLore {

    private FieldLore() {
    }

    /**
     * One editable field as the lore shows it.
     *
     * @param description what the field does, or null
     * @param value       the value now, MiniMessage allowed
     * @param path        where the field lives, or null
     * @param type        the type word, or null
     * @param allowed     the allowed values as text, or null
     * @param choices     the choices to list, or null
     * @param selected    the choices to mark as chosen, or null
     * @param def         the default, or null for none
     * @param hint        how to edit it, or null
     * @param locked      whether the edition locks the field: the locked line replaces the hints
     */
    public record Field(String description, String value, String path, String type, String allowed,
                        List<String> choices, Set<String> selected, String def, String hint, boolean locked) {
    }

    /** The lore lines of {@code field}, as MiniMessage texts. */
    public static List<String> lines(ManhuntGuiMessages texts, Field field) {
        // Lines are added in the order they show. Every hint comes after all the value lines, and
        // the reset hint comes last.
        List<String> lines = new ArrayList<>();
        // A null or blank description adds no line, rather than an empty gray one.
        if (field.description() != null && !field.description().isBlank()) {
            lines.add("<gray>" + field.description());
        }
        // The value line is always present, and a null value shows as the word null.
        lines.add(fill(texts.getSettingLoreValue(), "{value}", field.value()));
        if (field.type() != null) {
            lines.add(fill(texts.getSettingLoreType(), "{type}", field.type()));
        }
        if (field.allowed() != null) {
            lines.add(fill(texts.getSettingLoreAllowed(), "{allowed}", field.allowed()));
        }
        if (field.choices() != null) {
            for (String choice : field.choices()) {
                // With no selection, every choice is drawn in its unchosen form. Matching is
                // exact, so selected entries must be spelled as they are in {@code choices}.
                boolean chosen = field.selected() != null && field.selected().contains(choice);
                lines.add(fill(chosen ? texts.getSettingLoreChosen() : texts.getSettingLoreChoice(), "{choice}", choice));
            }
        }
        if (field.def() != null) {
            lines.add(fill(texts.getSettingLoreDefault(), "{default}", field.def()));
        }
        if (field.path() != null) {
            lines.add(fill(texts.getSettingLorePath(), "{path}", field.path()));
        }
        // A locked field cannot be edited or reset, so its lock line stands in for both hints.
        if (field.locked()) {
            lines.add(texts.getLockedGroupLore());
            return lines;
        }
        // Without an edit hint the caller adds its own hints, so the reset hint is left out too.
        if (field.hint() == null) {
            return lines;
        }
        lines.add(field.hint());
        // The reset hint comes last, so callers without a default can drop the last line.
        lines.add(texts.getSettingHintReset());
        return lines;
    }

    private static String fill(String template, String slot, String value) {
        return template.replace(slot, value == null ? "null" : value);
    }
}
