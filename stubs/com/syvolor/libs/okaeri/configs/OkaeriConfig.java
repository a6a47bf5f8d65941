// Stand-in for the config library the plugin bundles relocated (written from its callers), over SnakeYAML.
package com.syvolor.libs.okaeri.configs;

import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.Comments;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;
import com.syvolor.libs.okaeri.configs.exception.OkaeriException;
import com.syvolor.libs.okaeri.configs.schema.GenericsDeclaration;
import com.syvolor.libs.okaeri.configs.serdes.DeserializationData;
import com.syvolor.libs.okaeri.configs.serdes.ObjectSerializer;
import com.syvolor.libs.okaeri.configs.serdes.SerializationData;
import com.syvolor.libs.okaeri.configs.yaml.bukkit.YamlBukkitConfigurer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A config object: each field (not static, transient or synthetic), with its Java default, is one
 * YAML key, the field's name or its {@link CustomKey}. Nested configs are sections; lists, maps,
 * enums and values of a registered {@link ObjectSerializer} convert both ways.
 */
public abstract class OkaeriConfig {
    private YamlBukkitConfigurer configurer;
    private Path bindFile;
    private boolean removeOrphans;
    private final List<ObjectSerializer<?>> serializers = new ArrayList<>();
    /** Keys the last load found that no field declares; saved back unless orphans are removed. */
    private final Map<String, Object> orphans = new LinkedHashMap<>();

    public OkaeriConfig withConfigurer(YamlBukkitConfigurer configurer) {
        this.configurer = configurer;
        return this;
    }

    public OkaeriConfig withBindFile(File file) {
        this.bindFile = file.toPath();
        return this;
    }

    public OkaeriConfig withRemoveOrphans(boolean removeOrphans) {
        this.removeOrphans = removeOrphans;
        return this;
    }

    /** Registers a serializer for its type, used in this config and all its sections. */
    public OkaeriConfig withSerializer(ObjectSerializer<?> serializer) {
        this.serializers.add(serializer);
        return this;
    }

    public Path getBindFile() {
        return bindFile;
    }

    /** Fills the fields from YAML; a key the document lacks keeps the field's current value. */
    public void load(InputStream in) {
        fill(this, configurer().read(in));
    }

    /** Every field as YAML, each comment above its key. */
    public String saveToString() {
        IdentityHashMap<Map<String, Object>, Map<String, String[]>> comments = new IdentityHashMap<>();
        return configurer().write(tree(this, comments), comments);
    }

    static <T> T instantiate(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new OkaeriException("cannot create " + type.getName(), exception);
        }
    }

    private YamlBukkitConfigurer configurer() {
        // With no configurer set, this stub quietly makes a YAML one on first use, unlike
        // okaeri-configs, which throws when load or save runs without a configurer.
        if (configurer == null) configurer = new YamlBukkitConfigurer();
        return configurer;
    }

    private void fill(OkaeriConfig section, Map<String, Object> tree) {
        Map<String, Object> rest = new LinkedHashMap<>(tree);
        for (Field field : fields(section.getClass())) {
            String key = key(field);
            if (!rest.containsKey(key)) continue;
            Object raw = rest.remove(key);
            try {
                Object value = read(raw, new GenericsDeclaration(field.getGenericType()), field.get(section));
                // A null never replaces a primitive's value.
                if (value != null || !field.getType().isPrimitive()) field.set(section, value);
            } catch (ReflectiveOperationException | RuntimeException exception) {
                throw new OkaeriException("failed to load " + key + ": " + exception.getMessage(), exception);
            }
        }
        section.orphans.clear();
        section.orphans.putAll(rest);
    }

    private Map<String, Object> tree(OkaeriConfig section,
            IdentityHashMap<Map<String, Object>, Map<String, String[]>> comments) {
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, String[]> notes = new HashMap<>();
        for (Field field : fields(section.getClass())) {
            String key = key(field);
            try {
                GenericsDeclaration type = new GenericsDeclaration(field.getGenericType());
                Object value = field.get(section);
                // A null field writes no key, as the Bukkit configurer's set(key, null) removes it.
                if (value == null) continue;
                out.put(key, write(value, type, comments));
            } catch (IllegalAccessException exception) {
                throw new OkaeriException("failed to save " + key, exception);
            }
            String[] lines = comment(field);
            if (lines.length > 0) notes.put(key, lines);
        }
        if (!removeOrphans) section.orphans.forEach(out::putIfAbsent);
        comments.put(out, notes);
        return out;
    }

    /** A loaded YAML value as the declared type; a section fills {@code current} when it fits. */
    private Object read(Object raw, GenericsDeclaration type, Object current) {
        Class<?> cls = type.raw();
        if (raw == null) return null;
        ObjectSerializer<Object> serializer = serializer(cls);
        if (serializer != null) return serializer.deserialize(new DeserializationData(section(raw)), type);
        if (OkaeriConfig.class.isAssignableFrom(cls)) {
            OkaeriConfig section = cls.isInstance(current)
                    ? (OkaeriConfig) current : (OkaeriConfig) instantiate(cls);
            fill(section, section(raw));
            return section;
        }
        if (cls.isEnum()) return constant(cls, String.valueOf(raw));
        if (Collection.class.isAssignableFrom(cls)) {
            if (!(raw instanceof Collection<?> items)) {
                throw new IllegalArgumentException("expected a list, got " + raw);
            }
            Collection<Object> out = Set.class.isAssignableFrom(cls) ? new LinkedHashSet<>() : new ArrayList<>();
            for (Object item : items) out.add(read(item, type.argument(0), null));
            return out;
        }
        if (Map.class.isAssignableFrom(cls)) {
            Map<Object, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : section(raw).entrySet()) {
                out.put(read(entry.getKey(), type.argument(0), null),
                        read(entry.getValue(), type.argument(1), null));
            }
            return out;
        }
        if (cls == String.class) {
            if (raw instanceof Map<?, ?> || raw instanceof Collection<?>) {
                throw new IllegalArgumentException("expected text, got " + raw);
            }
            return String.valueOf(raw);
        }
        if (cls == boolean.class || cls == Boolean.class) return bool(raw);
        if (cls.isPrimitive() || Number.class.isAssignableFrom(cls)) return number(cls, String.valueOf(raw).trim());
        return raw;
    }

    /** A value as a plain YAML tree: sections and serialized objects become maps. */
    private Object write(Object value, GenericsDeclaration type,
            IdentityHashMap<Map<String, Object>, Map<String, String[]>> comments) {
        if (value == null) return null;
        ObjectSerializer<Object> serializer = serializer(value.getClass());
        if (serializer != null) {
            SerializationData data = new SerializationData();
            serializer.serialize(value, data, type);
            return data.asMap();
        }
        if (value instanceof OkaeriConfig section) return tree(section, comments);
        if (value instanceof Enum<?> constant) return constant.name();
        if (value instanceof Collection<?> items) {
            List<Object> out = new ArrayList<>();
            for (Object item : items) out.add(write(item, type.argument(0), comments));
            return out;
        }
        if (value instanceof Map<?, ?> map) {
            Map<Object, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                out.put(write(entry.getKey(), type.argument(0), comments),
                        write(entry.getValue(), type.argument(1), comments));
            }
            return out;
        }
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private ObjectSerializer<Object> serializer(Class<?> cls) {
        for (ObjectSerializer serializer : serializers) {
            if (serializer.supports(cls)) return serializer;
        }
        return null;
    }

    private static Map<String, Object> section(Object raw) {
        if (!(raw instanceof Map<?, ?> map)) {
            throw new IllegalArgumentException("expected a section, got " + raw);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((key, value) -> out.put(String.valueOf(key), value));
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object constant(Class<?> cls, String name) {
        return Enum.valueOf((Class) cls, name);
    }

    private static Boolean bool(Object raw) {
        if (raw instanceof Boolean flag) return flag;
        String text = String.valueOf(raw).trim();
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) return Boolean.valueOf(text);
        throw new IllegalArgumentException("expected true or false, got " + raw);
    }

    /** Whole numbers must fit the type exactly; 1.5 is no int. */
    private static Object number(Class<?> cls, String text) {
        if (cls == double.class || cls == Double.class) return Double.parseDouble(text);
        if (cls == float.class || cls == Float.class) return Float.parseFloat(text);
        BigDecimal exact = new BigDecimal(text);
        if (cls == int.class || cls == Integer.class) return exact.intValueExact();
        if (cls == long.class || cls == Long.class) return exact.longValueExact();
        if (cls == short.class || cls == Short.class) return exact.shortValueExact();
        if (cls == byte.class || cls == Byte.class) return exact.byteValueExact();
        throw new IllegalArgumentException("unsupported number type " + cls.getName());
    }

    /** Declared keys, superclass fields first. */
    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> cls = type; cls != OkaeriConfig.class; cls = cls.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                field.setAccessible(true);
                own.add(field);
            }
            fields.addAll(0, own);
        }
        return fields;
    }

    private static String key(Field field) {
        CustomKey custom = field.getAnnotation(CustomKey.class);
        return custom == null ? field.getName() : custom.value();
    }

    private static String[] comment(Field field) {
        Comments many = field.getAnnotation(Comments.class);
        if (many != null) {
            return Arrays.stream(many.value()).flatMap(one -> Arrays.stream(one.value())).toArray(String[]::new);
        }
        Comment one = field.getAnnotation(Comment.class);
        return one == null ? new String[0] : one.value();
    }
}
