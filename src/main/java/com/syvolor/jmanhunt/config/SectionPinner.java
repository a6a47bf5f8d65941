package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps a config's section objects the same across loads. Services hold on to sections (for
 * example a match settings section) rather than the root; a load that replaced a section object,
 * or cleared it with an empty key, would leave them on stale values. After each load
 * {@link #pin} puts the first-seen section objects back in place, filled with the loaded values.
 */
public final class SectionPinner {

    /** Per holding section, per field: the section object first seen there. */
    private final Map<OkaeriConfig, Map<Field, OkaeriConfig>> pinned = new IdentityHashMap<>();

    /**
     * Pins the sections of {@code config}: on the first call the current objects are recorded; on
     * later calls a replaced section's values are copied into the recorded object, which goes back
     * into its field. A section cleared by the load keeps its last values.
     */
    public <T extends OkaeriConfig> void pin(T config) {
        // The root is treated as a holder like any other section, so its own fields are pinned the
        // same way.
        pinSections(config);
    }

    private void pinSections(OkaeriConfig holder) {
        // Identity keys: kept objects are written back into their fields, so the same holder
        // instances come back on every load and find their maps again.
        Map<Field, OkaeriConfig> fields = pinned.computeIfAbsent(holder, key -> new HashMap<>());
        // Walks superclasses up to OkaeriConfig, so inherited section fields are pinned and the
        // library's own fields are left alone.
        for (Class<?> cls = holder.getClass(); cls != null && cls != OkaeriConfig.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static, transient and synthetic fields (such as an inner class's outer
                // reference) are not config values.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                if (!OkaeriConfig.class.isAssignableFrom(field.getType())) continue;
                field.setAccessible(true);
                OkaeriConfig loaded = (OkaeriConfig) read(field, holder);
                OkaeriConfig kept = fields.get(field);
                if (kept == null) {
                    // Nothing to pin yet; a later load that fills this field gets its object
                    // recorded then.
                    if (loaded == null) continue;
                    fields.put(field, loaded);
                    kept = loaded;
                } else if (loaded != kept) {
                    // A null load (a section cleared with an empty key) skips the copy, so the
                    // kept object goes back with its last values.
                    if (loaded != null) copyValues(loaded, kept);
                    write(field, holder, kept);
                }
                // Recursion pins sub-sections too, keyed under the kept object, which stays the
                // same across loads.
                pinSections(kept);
            }
        }
    }

    /** Copies every plain value of {@code from} into {@code into}; nested sections are copied in depth. */
    private static void copyValues(OkaeriConfig from, OkaeriConfig into) {
        for (Class<?> cls = from.getClass(); cls != null && cls != OkaeriConfig.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                field.setAccessible(true);
                Object value = read(field, from);
                Object current = read(field, into);
                // Copies in depth only into an existing object of the same class; otherwise the
                // loaded value replaces the field's value.
                if (value instanceof OkaeriConfig section && current instanceof OkaeriConfig target
                        && target.getClass() == section.getClass()) {
                    copyValues(section, target);
                } else if (value != null || !field.getType().isPrimitive()) {
                    write(field, into, value);
                }
            }
        }
    }

    private static Object read(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException unreachable) {
            throw new IllegalStateException(unreachable);
        }
    }

    private static void write(Field field, Object owner, Object value) {
        try {
            field.set(owner, value);
        } catch (IllegalAccessException unreachable) {
            throw new IllegalStateException(unreachable);
        }
    }
}
