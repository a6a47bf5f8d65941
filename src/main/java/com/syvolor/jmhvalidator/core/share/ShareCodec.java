/*
 * Turns a share model into one pasteable line and back. Export writes a kind byte, the id and then
 * the model fields in a fixed order through a deflating DataOutputStream, and Base64-encodes the
 * result. Decode reverses those steps and must read every field in the same order and with the
 * same flags and type tags as the writer. Any mismatch, truncation, unknown tag or wrong type
 * makes decode return empty rather than throw. The single ID pattern is shared by both directions,
 * so export refuses the same ids that decode rejects.
 */
package com.syvolor.jmhvalidator.core.share;

import com.syvolor.jmhvalidator.core.ports.ShareMaterials;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Share strings: a modifier or preset as one line of text that can be pasted anywhere.
 * The text is {@link #PREFIX} followed by the URL-safe Base64 of the deflated content:
 * a kind byte, the id, then the share model field by field, each optional field behind a
 * presence flag and each free setting value behind a type tag.
 */
public final class ShareCodec {

    /** Marks a share string and its format version. */
    public static final String PREFIX = "jmh1:";

    /**
     * Accepts for example "my-mod_1"; rejects the empty string, spaces, dots, slashes and anything
     * over 64 characters.
     */
    private static final Pattern ID = Pattern.compile("[A-Za-z0-9_-]{1,64}");

    /**
     * Type tags written before each free value; their numbers are part of the share format, so
     * changing one breaks every string already shared.
     */
    private static final int NULL = 0;
    private static final int BOOLEAN = 1;
    private static final int INT = 2;
    private static final int LONG = 3;
    private static final int DOUBLE = 4;
    private static final int STRING = 5;
    private static final int LIST = 6;
    private static final int MAP = 7;

    /**
     * The ordinal is written as the first byte, so reordering or inserting constants changes what
     * old share strings decode to.
     */
    public enum Kind { MODIFIER, PRESET }

    /** A decoded share string: the modifier or the preset, by kind. */
    public record Imported(Kind kind, String id, ShareModel.Modifier modifier, ShareModel.Preset preset) {}

    private ShareCodec() {}

    /** Ids are 1 to 64 letters, digits, {@code _} or {@code -}, so they are safe as file names. */
    public static boolean validId(String id) {
        // A null id is rejected here instead of reaching the matcher, which would throw.
        return id != null && ID.matcher(id).matches();
    }

    /** @throws IllegalArgumentException for an invalid id or a setting value no YAML scalar, list or map holds */
    public static String exportModifier(String id, ShareModel.Modifier modifier) {
        // The body order here (meta, settings, advanced, behaviors) is the order readModifier
        // reads back.
        return encode(Kind.MODIFIER, id, out -> {
            writeMeta(out, modifier.meta());
            writeValue(out, modifier.settings());
            writeValue(out, modifier.advanced());
            // Presence flag: false means the file has no behaviors key at all, which differs from
            // an empty map (true followed by a count of 0).
            out.writeBoolean(modifier.behaviors() != null);
            if (modifier.behaviors() != null) {
                out.writeInt(modifier.behaviors().size());
                for (Map.Entry<String, ShareModel.Behavior> entry : modifier.behaviors().entrySet()) {
                    out.writeUTF(entry.getKey());
                    writeBehavior(out, entry.getValue());
                }
            }
        });
    }

    /** @throws IllegalArgumentException for an invalid id */
    public static String exportPreset(String id, ShareModel.Preset preset) {
        // Modifiers and presets are written as tagged values, so a null list round-trips as null
        // and not as an empty list.
        return encode(Kind.PRESET, id, out -> {
            writeMeta(out, preset.meta());
            writeValue(out, preset.modifiers());
            writeValue(out, preset.presets());
        });
    }

    /**
     * Reads a share string; empty when it is not one. An icon that {@code materials} rejects
     * becomes its fallback icon, and a color that is not a hex color is dropped.
     */
    public static Optional<Imported> decode(String text, ShareMaterials materials) {
        // Surrounding whitespace is tolerated, so a pasted line with a trailing newline still
        // decodes.
        if (text == null || !text.strip().startsWith(PREFIX)) return Optional.empty();
        try {
            // Characters outside the URL-safe alphabet make the decoder throw
            // IllegalArgumentException, which the catch below maps to empty. Unpadded input, as
            // encode writes it, is accepted.
            byte[] packed = Base64.getUrlDecoder().decode(text.strip().substring(PREFIX.length()));
            DataInputStream in = new DataInputStream(
                    new InflaterInputStream(new ByteArrayInputStream(packed)));
            // A truncated stream fails here or in any later read with an EOFException, which is an
            // IOException.
            int kindIndex = in.readUnsignedByte();
            if (kindIndex >= Kind.values().length) return Optional.empty();
            Kind kind = Kind.values()[kindIndex];
            String id = in.readUTF();
            if (!validId(id)) return Optional.empty();
            ShareModel.Meta meta = readMeta(in, materials);
            // Java evaluates arguments left to right, so the first readStrings gets the modifiers
            // list and the second the presets list, matching exportPreset.
            Imported imported = kind == Kind.PRESET
                    ? new Imported(kind, id, null, new ShareModel.Preset(meta, readStrings(in), readStrings(in)))
                    : new Imported(kind, id, readModifier(in, meta), null);
            // Extra bytes after the model make the whole string invalid instead of being ignored.
            return in.read() == -1 ? Optional.of(imported) : Optional.empty();
        } catch (IOException | IllegalArgumentException | ClassCastException malformed) {
            return Optional.empty();
        }
    }

    // writing

    private interface Body {
        /**
         * Lets encode own the stream setup, header and error mapping while each export supplies
         * only its body.
         */
        void write(DataOutputStream out) throws IOException;
    }

    private static String encode(Kind kind, String id, Body body) {
        if (!validId(id)) throw new IllegalArgumentException("invalid id '" + id + "'");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try-with-resources must close the stream before toByteArray below, because closing
        // finishes the deflater; reading the bytes earlier would give a cut-off stream.
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes))) {
            out.writeByte(kind.ordinal());
            out.writeUTF(id);
            body.write(out);
        } catch (IOException failed) {
            // Only an over-long text (writeUTF's 64 KiB) fails on an in-memory stream.
            throw new IllegalArgumentException("content too large to share: " + failed.getMessage());
        }
        // Padding is dropped so the text has no '=' characters.
        return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.toByteArray());
    }

    private static void writeMeta(DataOutputStream out, ShareModel.Meta meta) throws IOException {
        // Each nested record is guarded by a boolean, so null and present are told apart without
        // writing the record's fields.
        out.writeBoolean(meta != null);
        if (meta == null) return;
        writeValue(out, meta.name());
        writeValue(out, meta.description());
        writeValue(out, meta.author());
        ShareModel.Visibility visibility = meta.visibility();
        out.writeBoolean(visibility != null);
        if (visibility == null) return;
        writeValue(out, visibility.icon());
        writeValue(out, visibility.color());
        writeValue(out, visibility.broadcast());
    }

    private static void writeBehavior(DataOutputStream out, ShareModel.Behavior behavior) throws IOException {
        out.writeBoolean(behavior != null);
        if (behavior == null) return;
        writeValue(out, behavior.runsOn());
        writeValue(out, behavior.preStartOrder());
        writeOptions(out, behavior.options());
        // The command map uses a plain count followed by entries rather than writeValue, because
        // its keys are always strings and are written with writeUTF directly.
        out.writeBoolean(behavior.commands() != null);
        if (behavior.commands() == null) return;
        out.writeInt(behavior.commands().size());
        for (Map.Entry<String, List<String>> entry : behavior.commands().entrySet()) {
            out.writeUTF(entry.getKey());
            writeValue(out, entry.getValue());
        }
    }

    private static void writeOptions(DataOutputStream out, ShareModel.Options options) throws IOException {
        out.writeBoolean(options != null);
        if (options == null) return;
        // The interval, chance and execution groups each have their own flag, and delay is written
        // last as a tagged value; readOptions relies on this exact sequence.
        out.writeBoolean(options.interval() != null);
        if (options.interval() != null) {
            writeValue(out, options.interval().interval());
            writeValue(out, options.interval().deviation());
            writeValue(out, options.interval().behavior());
        }
        out.writeBoolean(options.chance() != null);
        if (options.chance() != null) {
            writeValue(out, options.chance().chance());
            writeValue(out, options.chance().behavior());
        }
        out.writeBoolean(options.execution() != null);
        if (options.execution() != null) {
            writeValue(out, options.execution().selection());
            ShareModel.PickRandom pickRandom = options.execution().pickRandom();
            out.writeBoolean(pickRandom != null);
            if (pickRandom != null) {
                writeValue(out, pickRandom.count());
                writeValue(out, pickRandom.behavior());
            }
        }
        writeValue(out, options.delay());
    }

    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        // Only these Java types can be shared. Boxed types decide the tag, so an Integer and a
        // Long with equal values are written differently and read back as different types.
        switch (value) {
            case null -> out.writeByte(NULL);
            case Boolean b -> {
                out.writeByte(BOOLEAN);
                out.writeBoolean(b);
            }
            case Integer i -> {
                out.writeByte(INT);
                out.writeInt(i);
            }
            case Long l -> {
                out.writeByte(LONG);
                out.writeLong(l);
            }
            case Double d -> {
                out.writeByte(DOUBLE);
                out.writeDouble(d);
            }
            case String s -> {
                out.writeByte(STRING);
                out.writeUTF(s);
            }
            // For example List.of("a") writes tag 6, an int count of 1, then tag 5 and the
            // two-byte UTF length plus one byte: 9 bytes before deflation.
            case List<?> list -> {
                out.writeByte(LIST);
                out.writeInt(list.size());
                for (Object item : list) writeValue(out, item);
            }
            // Keys go through writeValue as well, so a map with non-string keys can be written;
            // stringKeyed decides on read whether that is allowed.
            case Map<?, ?> map -> {
                out.writeByte(MAP);
                out.writeInt(map.size());
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    writeValue(out, entry.getKey());
                    writeValue(out, entry.getValue());
                }
            }
            // Reaching this branch aborts the whole export with IllegalArgumentException, which
            // encode does not catch.
            default -> throw new IllegalArgumentException(
                    "cannot share a value of type " + value.getClass().getSimpleName());
        }
    }

    // reading

    private static ShareModel.Modifier readModifier(DataInputStream in, ShareModel.Meta meta) throws IOException {
        // Settings and advanced must be maps with string keys or null. Any other value fails the
        // cast in stringKeyed and decode yields empty.
        Map<String, Object> settings = stringKeyed(readValue(in));
        Map<String, Object> advanced = stringKeyed(readValue(in));
        Map<String, ShareModel.Behavior> behaviors = null;
        if (in.readBoolean()) {
            behaviors = new LinkedHashMap<>();
            // A count of zero or a negative count reads no entries, leaving an empty map.
            for (int count = in.readInt(); count > 0; count--) {
                behaviors.put(in.readUTF(), readBehavior(in));
            }
        }
        return new ShareModel.Modifier(meta, settings, advanced, behaviors);
    }

    private static ShareModel.Meta readMeta(DataInputStream in, ShareMaterials materials) throws IOException {
        // Both a missing meta and a missing visibility decode back to null, mirroring the writer's
        // flags.
        if (!in.readBoolean()) return null;
        String name = readText(in);
        String description = readText(in);
        String author = readText(in);
        ShareModel.Visibility visibility = null;
        if (in.readBoolean()) {
            String icon = readText(in);
            String color = readText(in);
            // The icon is checked against the host's materials only when present; an unknown icon
            // is replaced by the fallback, not rejected. A color is normalized to six lower-case
            // hex digits, so "#FF00AA" becomes "ff00aa", and anything else becomes null.
            visibility = new ShareModel.Visibility(
                    icon == null || materials.validIcon(icon) ? icon : materials.fallbackIcon(),
                    color == null ? null : HexColors.normalize(color).orElse(null),
                    (Boolean) readValue(in));
        }
        return new ShareModel.Meta(name, description, author, visibility);
    }

    private static ShareModel.Behavior readBehavior(DataInputStream in) throws IOException {
        if (!in.readBoolean()) return null;
        List<String> runsOn = readStrings(in);
        String preStartOrder = readText(in);
        ShareModel.Options options = readOptions(in);
        Map<String, List<String>> commands = null;
        if (in.readBoolean()) {
            commands = new LinkedHashMap<>();
            for (int count = in.readInt(); count > 0; count--) {
                commands.put(in.readUTF(), readStrings(in));
            }
        }
        return new ShareModel.Behavior(runsOn, preStartOrder, options, commands);
    }

    private static ShareModel.Options readOptions(DataInputStream in) throws IOException {
        if (!in.readBoolean()) return null;
        // The casts pin each numeric field to the boxed type the writer used, so an interval
        // stored as an Integer tag fails with ClassCastException.
        ShareModel.Interval interval = in.readBoolean()
                ? new ShareModel.Interval((Double) readValue(in), (Double) readValue(in), readText(in))
                : null;
        ShareModel.Chance chance = in.readBoolean()
                ? new ShareModel.Chance((Double) readValue(in), readText(in))
                : null;
        ShareModel.Execution execution = null;
        if (in.readBoolean()) {
            String selection = readText(in);
            ShareModel.PickRandom pickRandom = in.readBoolean()
                    ? new ShareModel.PickRandom((Integer) readValue(in), readText(in))
                    : null;
            execution = new ShareModel.Execution(selection, pickRandom);
        }
        // The delay is read after the execution block because writeOptions writes it last.
        return new ShareModel.Options(interval, chance, execution, (Long) readValue(in));
    }

    private static List<String> readStrings(DataInputStream in) throws IOException {
        Object value = readValue(in);
        if (value == null) return null;
        List<String> out = new ArrayList<>();
        // Each element must be a string; a null element stays null, because casting null succeeds.
        for (Object item : (List<?>) value) out.add((String) item);
        return out;
    }

    private static String readText(DataInputStream in) throws IOException {
        return (String) readValue(in);
    }

    private static Map<String, Object> stringKeyed(Object value) {
        if (value == null) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            // Insertion order is kept by LinkedHashMap, so settings come back in the order they
            // were shared.
            out.put((String) entry.getKey(), entry.getValue());
        }
        return out;
    }

    private static Object readValue(DataInputStream in) throws IOException {
        // Reading the tag as unsigned keeps every byte in 0 to 255, so any value outside the known
        // tags reaches the default branch.
        int tag = in.readUnsignedByte();
        return switch (tag) {
            case NULL -> null;
            case BOOLEAN -> in.readBoolean();
            case INT -> in.readInt();
            case LONG -> in.readLong();
            case DOUBLE -> in.readDouble();
            case STRING -> in.readUTF();
            case LIST -> {
                List<Object> list = new ArrayList<>();
                // Lists and maps recurse, so nesting depth follows the data.
                for (int count = in.readInt(); count > 0; count--) list.add(readValue(in));
                yield list;
            }
            case MAP -> {
                Map<Object, Object> map = new LinkedHashMap<>();
                for (int count = in.readInt(); count > 0; count--) map.put(readValue(in), readValue(in));
                yield map;
            }
            default -> throw new IOException("unknown value tag " + tag);
        };
    }
}
