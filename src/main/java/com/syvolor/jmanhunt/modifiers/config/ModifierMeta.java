package com.syvolor.jmanhunt.modifiers.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;

import lombok.Getter;
import lombok.Setter;

/**
 * The {@code meta} block of a modifier or preset file: display name, description, author and
 * visibility. Every field is nullable, so unset keys read as absent.
 */
@Getter
@Setter
public class ModifierMeta extends OkaeriConfig {
    private String name;
    private String description;
    private String author;
    private ModifierVisibility visibility;

    /** A meta carrying only a display name and an author. */
    public static ModifierMeta display(String name, String author) {
        // Description and visibility stay null.
        ModifierMeta meta = new ModifierMeta();
        meta.setName(name);
        meta.setAuthor(author);
        return meta;
    }

    /** The meta's name, or {@code fallback} when the meta or its name is absent or blank. */
    public static String displayName(ModifierMeta meta, String fallback) {
        // A blank name counts as absent. A non-blank name is returned untrimmed, unlike the
        // author.
        return meta == null || meta.getName() == null || meta.getName().isBlank() ? fallback : meta.getName();
    }

    /** The meta's description, or {@code fallback} when the meta or its description is absent or blank. */
    public static String displayDescription(ModifierMeta meta, String fallback) {
        return meta == null || meta.getDescription() == null || meta.getDescription().isBlank()
                ? fallback : meta.getDescription();
    }

    /** The trimmed author, or {@code null} when the meta or its author is absent or blank. */
    public static String authorLine(ModifierMeta meta) {
        // Unlike the other helpers, this has no fallback: absent or blank gives null.
        return meta == null || meta.getAuthor() == null || meta.getAuthor().isBlank() ? null : meta.getAuthor().trim();
    }
}
