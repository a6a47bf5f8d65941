/*
 * Loads a tag registry YAML file into a LoadedRegistry. read parses it with SafeConstructor and
 * requires one top-level mapping whose format matches FORMAT_VERSION and whose tags key is a list
 * of strings. It then calls one helper per optional section, in the order paid tags, triggers,
 * interceptable, materials. A missing triggers, interceptable or materials section yields a null
 * component, while missing paidTags, removedTriggers, blocks or solidBlocks yield empty lists, and
 * non-string engine fields fall back to "unknown". Problems are reported as IOException.
 */
package com.syvolor.jmhvalidator.adapters.files;

import com.syvolor.jmhvalidator.core.ports.InterceptableTriggers;
import com.syvolor.jmhvalidator.core.ports.KnownMaterials;
import com.syvolor.jmhvalidator.core.ports.KnownTriggers;
import com.syvolor.jmhvalidator.core.ports.TagRegistry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Tag registry file: the tag table plus the trigger, material and block names, and the
 * engine version that produced it.
 */
public final class TagRegistryFiles {

    /**
     * Compared with Number.intValue, so a format of 1.5 truncates to 1 and is accepted.
     */
    public static final int FORMAT_VERSION = 1;

    /**
     * A registry as read from disk: the tag table plus the trigger names, materials and blocks,
     * and the engine version that produced it.
     */
    public record LoadedRegistry(TagRegistry registry, KnownTriggers triggers,
                                 InterceptableTriggers interceptable, KnownMaterials materials,
                                 String engine, String engineVersion) {
    }

    /**
     * Static-only helper, so it is never instantiated.
     */
    private TagRegistryFiles() {
    }

    /**
     * Parses a registry file, throwing IOException when it is unparseable or concatenated
     * (more than one document).
     */
    public static LoadedRegistry read(final Path file) throws IOException {
        // Read and encoding errors propagate as IOException without a registry-specific message.
        final String text = Files.readString(file, StandardCharsets.UTF_8);
        final Object loaded;
        try {
            // SnakeYAML's load expects a single document, so a file with several documents throws
            // a YAMLException here.
            loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
        } catch (final YAMLException ex) {
            throw new IOException("unparseable registry: " + oneLine(ex));
        }
        // An empty file loads as null and fails here, as does a top-level list or scalar.
        if (!(loaded instanceof Map<?, ?> root)) {
            throw new IOException("registry must hold one mapping document");
        }
        final Object format = root.get("format");
        // A missing format yields the message "registry format null unsupported (want 1)".
        if (!(format instanceof Number n) || n.intValue() != FORMAT_VERSION) {
            throw new IOException("registry format " + format + " unsupported (want " + FORMAT_VERSION + ")");
        }
        final Object rawTags = root.get("tags");
        if (!(rawTags instanceof List<?> tags)) {
            throw new IOException("registry 'tags' must be a list");
        }
        final List<String> names = new ArrayList<>();
        for (final Object o : tags) {
            // Non-string entries such as numbers are rejected rather than stringified. An empty
            // tags list is allowed.
            if (o instanceof String s) {
                names.add(s);

            } else {
                throw new IOException("registry tags must be strings");

            }
        }
        // The sections are read in this order, so the first malformed section, in this order,
        // decides the error message.
        final TagRegistry registry = TagRegistry.of(names, readPaidTags(root));
        final KnownTriggers triggers = readTriggers(root);
        final InterceptableTriggers interceptable = readInterceptable(root);
        final KnownMaterials materials = readMaterials(root);
        return new LoadedRegistry(registry, triggers, interceptable, materials,
                stringOr(root.get("engine"), "unknown"), stringOr(root.get("engineVersion"), "unknown"));
    }

    private static List<String> readPaidTags(final Map<?, ?> root) throws IOException {
        final Object raw = root.get("paidTags");
        // A missing paidTags key means no paid tags, as an empty list rather than null.
        if (raw == null) {
            return List.of();

        }
        if (!(raw instanceof List<?> list)) {
            throw new IOException("registry 'paidTags' must be a list");

        }
        final List<String> out = new ArrayList<>();
        for (final Object o : list) {
            if (o instanceof String s) {
                out.add(s);

            } else {
                throw new IOException("registry paid tags must be strings");

            }
        }
        return out;
    }

    private static KnownTriggers readTriggers(final Map<?, ?> root) throws IOException {
        final Object raw = root.get("triggers");
        // A missing triggers section yields null rather than an empty set, so it stays
        // distinguishable from an empty list.
        if (raw == null) {
            return null;

        }
        if (!(raw instanceof List<?> list)) {
            throw new IOException("registry 'triggers' must be a list");

        }
        final List<String> out = new ArrayList<>();
        for (final Object o : list) {
            if (o instanceof String s) {
                out.add(s);

            } else {
                throw new IOException("registry triggers must be strings");

            }
        }
        // removedTriggers is read only when triggers is present, so a file with removedTriggers
        // alone has that list ignored.
        return KnownTriggers.of(out, readRemovedTriggers(root));
    }

    private static List<String> readRemovedTriggers(final Map<?, ?> root) throws IOException {
        final Object raw = root.get("removedTriggers");
        if (raw == null) {
            return List.of();

        }
        if (!(raw instanceof List<?> list)) {
            throw new IOException("registry 'removedTriggers' must be a list");

        }
        final List<String> out = new ArrayList<>();
        for (final Object o : list) {
            if (o instanceof String s) {
                out.add(s);

            } else {
                throw new IOException("registry removed triggers must be strings");

            }
        }
        return out;
    }

    private static InterceptableTriggers readInterceptable(final Map<?, ?> root) throws IOException {
        final Object raw = root.get("interceptable");
        // A missing interceptable section yields null, as with triggers and materials.
        if (raw == null) {
            return null;

        }
        if (!(raw instanceof List<?> list)) {
            throw new IOException("registry 'interceptable' must be a list");

        }
        final List<String> out = new ArrayList<>();
        for (final Object o : list) {
            if (o instanceof String s) {
                out.add(s);

            } else {
                throw new IOException("registry interceptable must be strings");

            }
        }
        return InterceptableTriggers.of(out);
    }

    private static KnownMaterials readMaterials(final Map<?, ?> root) throws IOException {
        final Object raw = root.get("materials");
        if (raw == null) {
            return null;

        }
        if (!(raw instanceof List<?> list)) {
            throw new IOException("registry 'materials' must be a list");

        }
        final List<String> out = new ArrayList<>();
        for (final Object o : list) {
            if (o instanceof String s) {
                out.add(s);

            } else {
                throw new IOException("registry materials must be strings");

            }
        }
        // blocks and solidBlocks are read only when materials exists, and each defaults to an
        // empty list.
        return KnownMaterials.of(out, readNameList(root, "blocks"), readNameList(root, "solidBlocks"));
    }

    /**
     * Shared by blocks and solidBlocks. The key name is put into the error messages.
     */
    private static List<String> readNameList(final Map<?, ?> root, final String key) throws IOException {
        final Object raw = root.get(key);
        if (raw == null) {
            return List.of();
        }
        if (!(raw instanceof List<?> list)) {
            throw new IOException("registry '" + key + "' must be a list");
        }
        final List<String> out = new ArrayList<>();
        for (final Object o : list) {
            if (o instanceof String s) {
                out.add(s);
            } else {
                throw new IOException("registry " + key + " must be strings");
            }
        }
        return out;
    }

    private static String stringOr(final Object value, final String fallback) {
        // Anything that is not a String, including numbers and null, yields the fallback.
        return value instanceof String s ? s : fallback;
    }

    private static String oneLine(final Exception ex) {
        // Collapses every whitespace run, including newlines, into one space, so "bad\n   at x"
        // becomes "bad at x". A null message becomes "null".
        return String.join(" ", String.valueOf(ex.getMessage()).split("\\s+"));
    }
}
