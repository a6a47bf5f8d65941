/*
 * Reflectively walks a loaded MessagesConfig side by side with a fresh MessagesConfig, whose field
 * values are the defaults, and rewrites strings in place. At the root, a field named prefix is
 * reset to its default; anywhere else, a string whose default contains {prefix} but whose loaded
 * value does not gets "{prefix}" put in front of it. The walk goes into nested OkaeriConfig
 * sections together with their default sections, and one level into Maps and Lists of strings. A
 * shared one-element int array counts every rewrite, and normalize returns that count.
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

/**
 * Normalizes a loaded {@link MessagesConfig} against its defaults: the root
 * {@code prefix} is reset to its default, and any message whose default carries
 * {@code {prefix}} gets it restored when missing. Returns the number of changed values.
 */
public final class FreePrefixGuard {

    /**
     * Static-only utility; never instantiated.
     */
    private FreePrefixGuard() {}

    /**
     * A null input returns 0 without any work. Every call builds a new MessagesConfig to act as
     * the defaults.
     */
    public static int normalize(final MessagesConfig live) {
        if (live == null) return 0;
        // An array lets the recursive static calls add to one shared counter.
        final int[] count = {0};
        normalizeSection(live, new MessagesConfig(), true, count);
        return count[0];
    }

    /**
     * Only fields declared on the live object's own class are visited, not inherited ones. Any
     * exception skips just that field, so the other fields are still normalized.
     */
    private static void normalizeSection(final OkaeriConfig live, final OkaeriConfig schema,
            final boolean root, final int[] count) {
        for (final Field field : live.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
            try {
                normalizeField(field, live, schema, root, count);
            } catch (final RuntimeException | ReflectiveOperationException ignored) {
            }
        }
    }

    /**
     * Dispatches on the runtime type and goes deeper only when the default has the same kind, so a
     * null or mismatched value is left untouched. Nested calls pass root as false, so a nested
     * field named prefix is not reset.
     */
    private static void normalizeField(final Field field, final OkaeriConfig live,
            final OkaeriConfig schema, final boolean root, final int[] count)
            throws IllegalAccessException {
        field.setAccessible(true);
        final Object value = field.get(live);
        final Object schemaValue = schemaValue(schema, field.getName());
        if (value instanceof String text) {
            final String normalized = normalizeText(field.getName(), text, schemaValue, root);
            if (!normalized.equals(text)) {
                field.set(live, normalized);
                count[0]++;
            }
        } else if (value instanceof OkaeriConfig nested && schemaValue instanceof OkaeriConfig nestedSchema) {
            normalizeSection(nested, nestedSchema, false, count);
        } else if (value instanceof Map<?, ?> map && schemaValue instanceof Map<?, ?> schemaMap) {
            normalizeMap(map, schemaMap, count);
        } else if (value instanceof List<?> list && schemaValue instanceof List<?> schemaList) {
            normalizeList(list, schemaList, count);
        }
    }

    /**
     * Looks up the field with the same name on the defaults object; if there is none, it returns
     * null, which normalizeText treats as nothing to enforce.
     */
    private static Object schemaValue(final OkaeriConfig schema, final String name) {
        try {
            final Field field = schema.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(schema);
        } catch (final NoSuchFieldException | IllegalAccessException missing) {
            return null;
        }
    }

    /**
     * Example: default "{prefix}{plain-color}Enabled {name}" with loaded "{plain-color}Enabled
     * {name}" gives "{prefix}{plain-color}Enabled {name}". The check is contains, so {prefix}
     * anywhere in the value counts as present.
     */
    private static String normalizeText(final String name, final String text,
            final Object schemaValue, final boolean root) {
        if (root && name.equals("prefix") && schemaValue instanceof String rootPrefix) {
            return rootPrefix;
        }
        if (schemaValue instanceof String prefixSchema
                && prefixSchema.contains("{prefix}") && !text.contains("{prefix}")) {
            return "{prefix}" + text;
        }
        return text;
    }

    /**
     * Values are matched to defaults by the same key, and only String values are checked. Calling
     * put on a key that already exists does not change the map's structure, so the iteration goes
     * on.
     */
    @SuppressWarnings("unchecked")
    private static void normalizeMap(final Map<?, ?> live, final Map<?, ?> schema, final int[] count) {
        final Map<Object, Object> writable = (Map<Object, Object>) live;
        for (final Map.Entry<?, ?> entry : live.entrySet()) {
            if (entry.getValue() instanceof String text) {
                final String normalized = normalizeText("", text, schema.get(entry.getKey()), false);
                if (!normalized.equals(text)) {
                    writable.put(entry.getKey(), normalized);
                    count[0]++;
                }
            }
        }
    }

    /**
     * Items are paired by index up to the shorter list's length, so extra live items have no
     * default and stay as they are.
     */
    @SuppressWarnings("unchecked")
    private static void normalizeList(final List<?> live, final List<?> schema, final int[] count) {
        final List<Object> writable = (List<Object>) live;
        for (int index = 0; index < live.size() && index < schema.size(); index++) {
            if (live.get(index) instanceof String text) {
                final String normalized = normalizeText("", text, schema.get(index), false);
                if (!normalized.equals(text)) {
                    writable.set(index, normalized);
                    count[0]++;
                }
            }
        }
    }
}
