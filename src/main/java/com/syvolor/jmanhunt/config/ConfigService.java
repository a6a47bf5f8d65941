package com.syvolor.jmanhunt.config;

import com.syvolor.jmanhunt.modifiers.ModifierStore;
import com.syvolor.jmanhunt.modifiers.config.ModifierBehavior;
import com.syvolor.jmanhunt.modifiers.config.ModifierCommands;
import com.syvolor.jmhvalidator.core.InterceptCheck;
import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Reads and writes config.yml settings by dotted path (what {@code /mh config} uses) and tells
 * the listeners registered on a path when its value changes, by a write here or by a reload.
 * The modifier side reads the loaded modifier files through the {@link ModifierStore}.
 *
 * <p>A path's segments are the YAML keys, so {@code settings.server.language} walks the root's
 * {@code settings} section, then {@code server}, then the {@code language} value. Values are
 * checked against the {@link SettingRegistry} descriptor when the path has one, else against the
 * field's own type. Edition gates are the caller's part: this service stores any valid value.
 */
public final class ConfigService {

    /**
     * Not final: a reload swaps in a fresh root.
     */
    private JManhuntConfig root;
    private final ModifierStore modifiers;
    private final Runnable save;
    /**
     * Insertion order is kept, so a reload tells paths in the order their first listener was
     * added.
     */
    private final Map<String, List<BiConsumer<Object, Object>>> listeners = new LinkedHashMap<>();
    /** The value each watched path had when its listeners last heard of it. */
    private final Map<String, Object> lastSeen = new HashMap<>();

    /**
     * @param root      the loaded settings root
     * @param modifiers the loaded modifiers
     * @param save      writes the root back to its file
     */
    public ConfigService(JManhuntConfig root, ModifierStore modifiers, Runnable save) {
        this.root = root;
        this.modifiers = modifiers;
        this.save = save;
    }

    // ---- settings by path ------------------------------------------------------------------

    /** The value at {@code path}: a plain value, a list, or a whole section; null when the path is unknown. */
    public Object getValue(String path) {
        return valueAt(root, path);
    }

    /**
     * The value at the dotted file-key {@code path} of any config section (a settings file, the
     * messages or the sounds); null when a segment is unknown.
     */
    public static Object valueAt(OkaeriConfig section, String path) {
        Slot slot = resolve(section, path);
        return slot == null ? null : slot.get();
    }

    /** The boolean at {@code path}, or {@code def} when the path is unknown or holds no boolean. */
    public boolean getBoolean(String path, boolean def) {
        return getValue(path) instanceof Boolean flag ? flag : def;
    }

    /** The whole number at {@code path}, or {@code def} when the path is unknown or holds no number. */
    public int getInt(String path, int def) {
        return getValue(path) instanceof Number number ? number.intValue() : def;
    }

    /**
     * Checks {@code raw} for the setting at {@code path}, stores it, saves the file and tells the
     * path's listeners. A refused value or a failed save leaves the setting as it was.
     */
    public SetOutcome setValue(String path, String raw) {
        Slot slot = resolve(root, path);
        if (slot == null) {
            return SetOutcome.fail("manhunt.setting-unknown", Map.of("path", String.valueOf(path)));
        }
        // Sections and maps cannot be set from one raw value.
        if (slot.isSection()) return SetOutcome.fail("manhunt.setting-not-editable", Map.of("path", path));
        // The catalog descriptor takes precedence, with its bound taken from another setting.
        // Without a descriptor, the field's type decides.
        SettingRegistry.ValidationOutcome checked = SettingRegistry.find(path)
                .map(descriptor -> SettingRegistry.validate(descriptor, raw, dynamicMax(descriptor)))
                .orElseGet(() -> checkByField(slot.field, raw));
        if (!checked.ok()) return SetOutcome.fail(checked.messageKey(), checked.placeholders());
        Object value = convert(checked.value(), slot.field.getType());
        if (value == null) return SetOutcome.fail("manhunt.setting-not-editable", Map.of("path", path));
        Object old = slot.get();
        // The value is set before the save because the save writes the live root. It is restored
        // if the save throws, and then no listener is told.
        slot.set(value);
        try {
            save.run();
        } catch (RuntimeException failed) {
            slot.set(old);
            return SetOutcome.fail("manhunt.setting-save-failed", Map.of("reason", String.valueOf(failed.getMessage())));
        }
        // Listeners only hear of values that reached the file.
        fire(path, old, value);
        return SetOutcome.ok(old, value);
    }

    /** The text form of a setting value: lists comma-joined, a group as {key=value, ...}, null as an empty string. */
    public static String displayValue(Object value) {
        if (value == null) return "";
        if (value instanceof OkaeriConfig section) {
            List<String> parts = new ArrayList<>();
            for (Field field : fields(section.getClass())) {
                parts.add(key(field) + "=" + displayValue(new Slot(section, field).get()));
            }
            return "{" + String.join(", ", parts) + "}";
        }
        if (value instanceof Collection<?> items) {
            List<String> parts = new ArrayList<>();
            for (Object item : items) parts.add(String.valueOf(item));
            return String.join(",", parts);
        }
        return String.valueOf(value);
    }

    // ---- change listeners ------------------------------------------------------------------

    /** Calls {@code listener(old, new)} whenever the value at {@code path} is set or reloaded. */
    public void onChange(String path, BiConsumer<Object, Object> listener) {
        listeners.computeIfAbsent(path, key -> new ArrayList<>()).add(listener);
        // The value at registration is the baseline for the next reload. A later listener on the
        // same path resets that baseline to the current value.
        lastSeen.put(path, snapshot(getValue(path)));
    }

    /** {@link #onChange} for a whole-number setting. */
    public void onIntChange(String path, BiConsumer<Integer, Integer> listener) {
        onChange(path, (oldValue, newValue) -> listener.accept(asInt(oldValue), asInt(newValue)));
    }

    /** {@link #onChange} for a text setting; the values arrive in their {@link #displayValue} form. */
    public void onStringChange(String path, BiConsumer<String, String> listener) {
        onChange(path, (oldValue, newValue) -> listener.accept(displayValue(oldValue), displayValue(newValue)));
    }

    /**
     * After the settings file was read again: reads from {@code fresh} from now on and tells the
     * listeners of every watched path whose value differs from the one they last heard of.
     */
    public void reload(JManhuntConfig fresh) {
        root = fresh;
        // The keys are copied, so a listener that registers a new path during the loop does not
        // disturb it.
        for (String path : List.copyOf(listeners.keySet())) {
            Object now = getValue(path);
            Object before = lastSeen.get(path);
            // Only paths whose value differs from the last one told are fired. A reload that
            // leaves a value as it was stays silent.
            if (!Objects.equals(before, now)) fire(path, before, now);
        }
    }

    private void fire(String path, Object old, Object value) {
        List<BiConsumer<Object, Object>> watching = listeners.get(path);
        if (watching == null) return;
        // The new value is recorded before any listener runs.
        lastSeen.put(path, snapshot(value));
        // The list is copied, so a listener may add listeners while it is being called.
        for (BiConsumer<Object, Object> listener : List.copyOf(watching)) listener.accept(old, value);
    }

    /** Lists are copied, so a later in-place change still compares unequal to what was seen. */
    private static Object snapshot(Object value) {
        return value instanceof Collection<?> items ? List.copyOf(items) : value;
    }

    private static Integer asInt(Object value) {
        return value instanceof Number number ? number.intValue() : null;
    }

    // ---- modifiers -------------------------------------------------------------------------

    /** The loaded modifiers. */
    public ModifierStore modifiers() {
        return modifiers;
    }

    /** The loaded modifier ids, in load order. */
    public Set<String> modifierNames() {
        return modifiers.modifierNames();
    }

    public boolean hasModifier(String id) {
        return modifiers.hasModifier(id);
    }

    /** The global on/off state of a modifier; unknown ids are off. */
    public boolean modifierEnabled(String id) {
        return modifiers.isEnabled(id);
    }

    /** The behavior block ids of a modifier, in file order. */
    public List<String> behaviorIds(String name) {
        return modifiers.behaviors().behaviorIds(name);
    }

    /** The triggers a behavior block runs on; empty when it names none. */
    public List<String> runsOn(String name, String behaviorId) {
        ModifierBehavior behavior = modifiers.behavior(name, behaviorId);
        return behavior == null || behavior.getRunsOn() == null ? List.of() : behavior.getRunsOn();
    }

    /** {@code on-start.pre-start-order} of a behavior block, or null when unset. */
    public String preStartOrder(String name, String behaviorId) {
        ModifierBehavior behavior = modifiers.behavior(name, behaviorId);
        return behavior == null || behavior.getOnStart() == null ? null : behavior.getOnStart().getPreStartOrder();
    }

    /** {@code options.execution.selection} of a behavior block, or null when unset. */
    public String selection(String name, String behaviorId) {
        ModifierBehavior.Execution execution = execution(name, behaviorId);
        return execution == null ? null : execution.getSelection();
    }

    /** {@code options.execution.pick-random.count} of a behavior block; 1 when unset. */
    public int pickCount(String name, String behaviorId) {
        ModifierBehavior.Execution execution = execution(name, behaviorId);
        if (execution == null || execution.getPickRandom() == null || execution.getPickRandom().getCount() == null) {
            return 1;
        }
        return execution.getPickRandom().getCount();
    }

    /** Whether a behavior block answers its trigger: one of its lines holds an {@code <intercept>} tag. */
    public boolean usesIntercept(String name, String behaviorId) {
        ModifierBehavior behavior = modifiers.behavior(name, behaviorId);
        if (behavior == null || behavior.getCommands() == null) return false;
        for (List<String> lines : behavior.getCommands().getLists().values()) {
            if (lines == null) continue;
            for (String line : lines) {
                if (line != null && InterceptCheck.intercepts(line)) return true;
            }
        }
        return false;
    }

    /** {@code options.delay} of a behavior block in ticks; 0 when unset. */
    public long delayTicks(String name, String behaviorId) {
        ModifierBehavior behavior = modifiers.behavior(name, behaviorId);
        if (behavior == null || behavior.getOptions() == null || behavior.getOptions().getDelay() == null) return 0L;
        return behavior.getOptions().getDelay();
    }

    /**
     * One script-line list of a behavior block: {@code which} is console, player, hunter or
     * speedrunner. Empty when the block or the list is absent.
     */
    public List<String> commandList(String name, String behaviorId, String which) {
        ModifierBehavior behavior = modifiers.behavior(name, behaviorId);
        if (behavior == null) return List.of();
        ModifierCommands commands = behavior.getCommands();
        if (commands == null) return List.of();
        List<String> lines = commands.getLists().get(which);
        return lines == null ? List.of() : lines;
    }

    private ModifierBehavior.Execution execution(String name, String behaviorId) {
        ModifierBehavior behavior = modifiers.behavior(name, behaviorId);
        return behavior == null || behavior.getOptions() == null ? null : behavior.getOptions().getExecution();
    }

    // ---- path walking ----------------------------------------------------------------------

    /** The bound resolved from another setting, or null when the descriptor has none. */
    public Double dynamicMax(SettingDescriptor descriptor) {
        return switch (descriptor.dynamicMax()) {
            case NONE -> null;
            // The halving comes before the cast, so an integer cell size of 9 gives 4.0.
            case CELL_HALF -> (double) (root.getWorldEngine().getGeneral().getCellSize() / 2);
        };
    }

    /** A path the catalog does not hold, checked by the field's type. */
    static SettingRegistry.ValidationOutcome checkByField(Field field, String raw) {
        Class<?> type = field.getType();
        // A null raw value is read as an empty string.
        String trimmed = raw == null ? "" : raw.trim();
        if (type == boolean.class || type == Boolean.class) return SettingRegistry.validateBool(trimmed);
        if (type == int.class || type == Integer.class) return SettingRegistry.validateInt(trimmed, null, null);
        if (type == double.class || type == Double.class) return SettingRegistry.validateFloat(trimmed, null, null);
        // Text keeps the raw value untrimmed; only the other types are trimmed.
        if (type == String.class) return SettingRegistry.ValidationOutcome.ok(raw == null ? "" : raw);
        if (List.class.isAssignableFrom(type)) {
            List<String> items = new ArrayList<>();
            // The value is split on commas, blank items are dropped and each item is trimmed, so
            // "a, ,b" gives [a, b] and an empty value gives an empty list.
            for (String piece : trimmed.split(",")) {
                if (!piece.isBlank()) items.add(piece.trim());
            }
            return SettingRegistry.ValidationOutcome.ok(items);
        }
        return SettingRegistry.ValidationOutcome.fail("manhunt.setting-not-editable", Map.of());
    }

    /** A checked value in the field's own type; null when it cannot be held there. */
    static Object convert(Object value, Class<?> type) {
        if (type == double.class || type == Double.class) {
            return value instanceof Number number ? number.doubleValue() : null;
        }
        if (type == int.class || type == Integer.class) {
            // intValue truncates, so 2.7 is stored as 2.
            return value instanceof Number number ? number.intValue() : null;
        }
        // Any value becomes its display text, so a list stored here becomes its comma-joined form.
        if (type == String.class) return displayValue(value);
        if (List.class.isAssignableFrom(type)) {
            // The list is copied into a fresh ArrayList, so the field holds its own modifiable
            // list.
            return value instanceof List<?> items ? new ArrayList<>(items) : null;
        }
        // isInstance is false for a primitive class, so a primitive boolean field needs the
        // explicit Boolean check.
        return type.isInstance(value) || (type == boolean.class && value instanceof Boolean) ? value : null;
    }

    /** The field a dotted path ends on, with the section holding it; null when a segment is unknown. */
    static Slot resolve(OkaeriConfig section, String path) {
        if (path == null || path.isBlank()) return null;
        // An empty segment, as in "a..b" or a leading dot, matches no field and gives null.
        // Trailing empty segments are dropped by split, so "a.b." resolves like "a.b".
        String[] segments = path.split("\\.");
        Object current = section;
        Slot slot = null;
        for (String segment : segments) {
            // Walking past a plain value, a map or a null section gives null.
            if (!(current instanceof OkaeriConfig owner)) return null;
            Field field = field(owner.getClass(), segment);
            if (field == null) return null;
            slot = new Slot(owner, field);
            current = slot.get();
        }
        return slot;
    }

    private static Field field(Class<?> type, String key) {
        for (Field field : fields(type)) {
            // The first field with this key wins, and subclass fields are listed before inherited
            // ones.
            if (key.equals(key(field))) {
                return field;
            }
        }
        return null;
    }

    /** The stored fields of a section class, made accessible. */
    private static List<Field> fields(Class<?> type) {
        List<Field> out = new ArrayList<>();
        // The walk stops at OkaeriConfig, so fields of the base class itself are never treated as
        // settings.
        for (Class<?> cls = type; cls != null && cls != OkaeriConfig.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                // The fields are private, so they are made accessible here; get and set below rely
                // on this.
                field.setAccessible(true);
                out.add(field);
            }
        }
        return out;
    }

    /** A field's file key: its custom key, else its name. */
    private static String key(Field field) {
        CustomKey custom = field.getAnnotation(CustomKey.class);
        return custom == null ? field.getName() : custom.value();
    }

    /** One field of one section. */
    static final class Slot {
        final OkaeriConfig owner;
        final Field field;

        Slot(OkaeriConfig owner, Field field) {
            this.owner = owner;
            this.field = field;
        }

        boolean isSection() {
            // Map fields count as sections, so they cannot be set by path, and resolve cannot walk
            // into them.
            return OkaeriConfig.class.isAssignableFrom(field.getType()) || Map.class.isAssignableFrom(field.getType());
        }

        Object get() {
            try {
                return field.get(owner);
            } catch (IllegalAccessException unreachable) {
                throw new IllegalStateException(unreachable);
            }
        }

        void set(Object value) {
            try {
                field.set(owner, value);
            } catch (IllegalAccessException unreachable) {
                throw new IllegalStateException(unreachable);
            }
        }
    }

    /**
     * How a write went: on success the old and new value, else the message key and placeholders
     * that say why it was refused.
     */
    public record SetOutcome(boolean ok, Object oldValue, Object newValue, String messageKey,
                             Map<String, String> placeholders) {

        public static SetOutcome ok(Object oldValue, Object newValue) {
            return new SetOutcome(true, oldValue, newValue, null, Map.of());
        }

        public static SetOutcome fail(String messageKey, Map<String, String> placeholders) {
            return new SetOutcome(false, null, null, messageKey, placeholders);
        }
    }
}
