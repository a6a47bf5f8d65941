/*
 * Converts share files to and from the ShareModel records. Reading starts in parse: it reads the
 * file as UTF-8, loads it with SnakeYAML's SafeConstructor, turns keys into strings and takes the
 * id from the file name. It then sorts the top-level keys into modifier or preset content and
 * passes the map to readModifier or readPreset, which check each nested block with needMap,
 * needStrings and the number helpers. Writing runs the other way: writeModifier and writePreset
 * build insertion-ordered maps that hold only the parts present, and dump renders such a map as
 * block YAML. Problems the checks detect are thrown as ShareYamlException with a one-line message,
 * and all methods are static with no shared state.
 */
package com.syvolor.jmhvalidator.adapters.files;

import com.syvolor.jmhvalidator.core.share.ShareCodec;
import com.syvolor.jmhvalidator.core.share.ShareModel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * YAML to and from the internal share model: read share files, write canonical
 * shareable files. JMH-free and Bukkit-free.
 */
public final class ShareYaml {

    /**
     * Static-only helper, so it is never instantiated.
     */
    private ShareYaml() {
    }

    /**
     * The content of one share file plus the modifier id taken from its file name.
     */
    public record Parsed(ShareCodec.Kind kind, String id, ShareModel.Modifier modifier, ShareModel.Preset preset) {
    }

    /**
     * Parses a share file into its kind, id and content. Anything that does not fit throws
     * with a precise message. Ambiguous files (both modifier and preset content) are rejected
     * rather than guessed.
     */
    public static Parsed parse(final Path path) throws ShareYamlException {
        // The file is read before anything else, so an I/O or encoding failure is reported as a
        // ShareYamlException before any parsing.
        final String text = readText(path);
        final Object data;
        try {
            // SafeConstructor builds only standard YAML types (maps, lists, scalars), so tags in
            // the file cannot create arbitrary Java objects. An empty document loads as null and
            // is then rejected by the mapping check below.
            data = new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
        } catch (final YAMLException ex) {
            throw new ShareYamlException("could not parse file: " + oneLine(ex.getMessage()));
        }
        // Rejects a top level that is a scalar, a list or null.
        if (!(data instanceof Map<?, ?> raw)) {
            throw new ShareYamlException("file must be a mapping");
        }
        // Keys become strings through String.valueOf, so a YAML key 1 becomes "1". If both 1 and
        // "1" appear, the later entry wins.
        final Map<String, Object> map = stringKeys(raw);
        if (map.isEmpty()) {
            throw new ShareYamlException("file has no content");
        }
        // The id comes from the file name and not from the content. For example, "speed.yml" gives
        // "speed" and "a.b.yml" gives "a.b".
        final String id = stemOf(path);
        if (!ShareCodec.validId(id)) {
            throw new ShareYamlException(
                    "invalid modifier id '" + id + "'");
        }
        // Classification uses key presence only. A map with none of these keys, for example one
        // that holds only meta, falls through to the modifier branch at the end.
        final boolean looksModifier = map.containsKey("behavior")
                || map.containsKey("enabled")
                || map.containsKey("config");
        final boolean looksPreset = map.containsKey("modifiers")
                || map.containsKey("presets");
        if (looksModifier && looksPreset) {
            throw new ShareYamlException("ambiguous file: has both modifier and preset content");
        }
        if (looksPreset) {
            // A Parsed carries exactly one payload: the modifier slot is null for presets and the
            // preset slot is null for modifiers.
            return new Parsed(ShareCodec.Kind.PRESET, id, null, readPreset(map));
        }
        return new Parsed(ShareCodec.Kind.MODIFIER, id, readModifier(map), null);
    }

    /**
     * Renders a modifier as a canonical shareable YAML map. No trigger, world or material
     * data and no conditions block are ever written. Missing meta.name gets a placeholder.
     */
    public static Map<String, Object> writeModifier(final ShareModel.Modifier modifier) {
        final Map<String, Object> out = new LinkedHashMap<>();
        // readModifier checks enabled but does not store it in the model, so written modifiers
        // always start disabled. Keys come out in insertion order: enabled, meta, config,
        // behavior.
        out.put("enabled", false);
        out.put("meta", writeMeta(modifier.meta(), "My Modifier"));
        // config is written only when settings or advanced is non-empty. For example, settings={}
        // with advanced=null gives no config key at all.
        if ((modifier.settings() != null && !modifier.settings().isEmpty())
                || (modifier.advanced() != null && !modifier.advanced().isEmpty())) {
            final Map<String, Object> config = new LinkedHashMap<>();
            if (modifier.settings() != null && !modifier.settings().isEmpty()) {
                config.put("settings", modifier.settings());
            }
            if (modifier.advanced() != null && !modifier.advanced().isEmpty()) {
                config.put("advanced", modifier.advanced());
            }
            out.put("config", config);
        }
        if (modifier.behaviors() != null && !modifier.behaviors().isEmpty()) {
            final Map<String, Object> behaviors = new LinkedHashMap<>();
            // readModifier stores a null for a behavior listed with no body. Such entries are
            // skipped here, and if every entry is null, no behavior key is written.
            for (final Map.Entry<String, ShareModel.Behavior> entry : modifier.behaviors().entrySet()) {
                if (entry.getValue() != null) {
                    behaviors.put(entry.getKey(), writeBehavior(entry.getValue()));
                }

            }
            if (!behaviors.isEmpty()) {
                out.put("behavior", behaviors);
            }

        }
        return out;
    }

    /**
     * Renders a preset as a canonical shareable YAML map: meta plus only the declared content.
     */
    public static Map<String, Object> writePreset(final ShareModel.Preset preset) {
        // Unlike the modifier config, only a null list is skipped here. An empty modifiers list is
        // still written as an empty sequence. Both lists are copied into new ArrayLists.
        final Map<String, Object> out = new LinkedHashMap<>();
        out.put("meta", writeMeta(preset.meta(), "My Preset"));
        if (preset.modifiers() != null) {
            out.put("modifiers", new ArrayList<>(preset.modifiers()));
        }
        if (preset.presets() != null) {
            out.put("presets", new ArrayList<>(preset.presets()));
        }
        return out;
    }

    /**
     * Dumps a map as block-style YAML text.
     */
    public static String dump(final Map<String, Object> data) {
        final DumperOptions options = new DumperOptions();
        // Block style puts nested maps and lists on their own indented lines instead of inline
        // {...} and [...] flow.
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(data);
    }

    // reading

    private static ShareModel.Modifier readModifier(final Map<String, Object> map) throws ShareYamlException {
        // enabled must be a real YAML boolean when present. Its value is only checked and is not
        // part of the returned model.
        if (map.containsKey("enabled") && !(map.get("enabled") instanceof Boolean)) {
            throw new ShareYamlException("enabled must be true or false");
        }
        // settings and advanced stay null when absent. A non-map value under them is silently
        // ignored rather than rejected; for example, config: {settings: 5} yields settings=null
        // with no error.
        Map<String, Object> settings = null;
        Map<String, Object> advanced = null;
        if (map.containsKey("config")) {
            // config itself must be a mapping, unlike its settings and advanced children.
            final Map<String, Object> config = needMap(map.get("config"), "config");
            if (config.get("settings") instanceof Map<?, ?> settingsRaw) {
                settings = stringKeys(settingsRaw);
            }
            if (config.get("advanced") instanceof Map<?, ?> advancedRaw) {
                advanced = stringKeys(advancedRaw);
            }
        }
        Map<String, ShareModel.Behavior> behaviors = null;
        if (map.containsKey("behavior")) {
            final Map<String, Object> raw = needMap(map.get("behavior"), "behavior");
            behaviors = new LinkedHashMap<>();
            for (final Map.Entry<String, Object> e : raw.entrySet()) {
                // A behavior named with no value is kept as a null entry, so the model records
                // that the name was present. writeModifier drops these on output.
                if (e.getValue() == null) {
                    behaviors.put(e.getKey(), null);
                    continue;
                }
                // Each non-null behavior body must be a mapping. The error names the behavior, for
                // example "behavior 'x' must be a mapping".
                behaviors.put(e.getKey(), readBehavior(needMap(e.getValue(), "behavior '" + e.getKey() + "'")));
            }
        }
        // Meta is read last and may be null when the file has no meta key.
        return new ShareModel.Modifier(readMeta(map), settings, advanced, behaviors);
    }

    /**
     * An absent list stays null, which is distinct from an empty list. A present list must hold
     * scalars only.
     */
    private static ShareModel.Preset readPreset(final Map<String, Object> map) throws ShareYamlException {
        List<String> modifiers = null;
        if (map.containsKey("modifiers")) {
            modifiers = needStrings(map.get("modifiers"), "modifiers");
        }
        List<String> presets = null;
        if (map.containsKey("presets")) {
            presets = needStrings(map.get("presets"), "presets");
        }
        return new ShareModel.Preset(readMeta(map), modifiers, presets);
    }

    private static ShareModel.Meta readMeta(final Map<String, Object> map) throws ShareYamlException {
        // With no meta key the result is null, and writeMeta later supplies the placeholder name.
        if (!map.containsKey("meta")) {
            return null;
        }
        final Map<String, Object> meta = needMap(map.get("meta"), "meta");
        ShareModel.Visibility visibility = null;
        if (meta.containsKey("visibility")) {
            // visibility must be a mapping, but its icon and color are stringified from any value.
            final Map<String, Object> vis = needMap(meta.get("visibility"), "meta.visibility");
            Boolean broadcast = null;
            if (vis.containsKey("broadcast")) {
                // broadcast must be a strict boolean. Other visibility and meta fields are
                // stringified, so a name of 42 becomes "42".
                if (!(vis.get("broadcast") instanceof Boolean b)) {
                    throw new ShareYamlException("meta.visibility.broadcast must be true or false");
                }
                broadcast = b;
            }
            visibility = new ShareModel.Visibility(text(vis.get("icon")), text(vis.get("color")), broadcast);
        }
        return new ShareModel.Meta(text(meta.get("name")), text(meta.get("description")), text(meta.get("author")),
                visibility);
    }

    private static ShareModel.Behavior readBehavior(final Map<String, Object> map) throws ShareYamlException {
        List<String> runsOn = null;
        // runs-on must be a list of scalars. An empty list is accepted.
        if (map.containsKey("runs-on")) {
            runsOn = needStrings(map.get("runs-on"), "runs-on");
        }
        String preStartOrder = null;
        if (map.containsKey("on-start")) {
            // Only pre-start-order is taken from on-start; any other keys inside it are ignored.
            final Map<String, Object> onStart = needMap(map.get("on-start"), "on-start");
            preStartOrder = text(onStart.get("pre-start-order"));
        }
        ShareModel.Options options = null;
        if (map.containsKey("options")) {
            options = readOptions(needMap(map.get("options"), "options"));
        }
        Map<String, List<String>> commands = null;
        if (map.containsKey("commands")) {
            final Map<String, Object> raw = needMap(map.get("commands"), "commands");
            commands = new LinkedHashMap<>();
            for (final Map.Entry<String, Object> e : raw.entrySet()) {
                // Every command value must be a list, so an entry with no value fails with
                // "commands 'name' must be a list".
                commands.put(e.getKey(), needStrings(e.getValue(), "commands '" + e.getKey() + "'"));
            }
        }
        return new ShareModel.Behavior(runsOn, preStartOrder, options, commands);
    }

    private static ShareModel.Options readOptions(final Map<String, Object> map) throws ShareYamlException {
        ShareModel.Interval interval = null;
        if (map.containsKey("interval-settings")) {
            final Map<String, Object> raw = needMap(map.get("interval-settings"), "interval-settings");
            // interval and deviation may be missing (null), but when present they must be numbers.
            // An integer such as 5 is widened to 5.0.
            interval = new ShareModel.Interval(asDouble(raw.get("interval"), "interval"),
                    asDouble(raw.get("deviation"), "deviation"), text(raw.get("behavior")));
        }
        ShareModel.Chance chance = null;
        if (map.containsKey("success-chance")) {
            final Map<String, Object> raw = needMap(map.get("success-chance"), "success-chance");
            chance = new ShareModel.Chance(asDouble(raw.get("chance"), "chance"), text(raw.get("behavior")));
        }
        ShareModel.Execution execution = null;
        if (map.containsKey("execution")) {
            final Map<String, Object> raw = needMap(map.get("execution"), "execution");
            ShareModel.PickRandom pickRandom = null;
            if (raw.containsKey("pick-random")) {
                final Map<String, Object> pr = needMap(raw.get("pick-random"), "pick-random");
                // count must be a whole number within int range, so 2.0 is accepted as 2 and 2.5
                // is rejected.
                pickRandom = new ShareModel.PickRandom(asInt(pr.get("count"), "count"), text(pr.get("behavior")));
            }
            execution = new ShareModel.Execution(text(raw.get("selection")), pickRandom);
        }
        // delay is read even when absent, which yields null. A value of 20.0 becomes 20L, and 2.5
        // throws.
        return new ShareModel.Options(interval, chance, execution, asLong(map.get("delay"), "delay"));
    }

    // writing

    private static Map<String, Object> writeMeta(final ShareModel.Meta meta, final String placeholderName) {
        final Map<String, Object> out = new LinkedHashMap<>();
        // A null, empty or whitespace-only name is replaced by the placeholder, so every written
        // file has meta.name.
        out.put("name", (meta == null || meta.name() == null || meta.name().isBlank()) ? placeholderName : meta.name());
        // description and author are left out when null or empty, but a whitespace-only value is
        // still written.
        if (meta != null && meta.description() != null && !meta.description().isEmpty()) {
            out.put("description", meta.description());
        }
        if (meta != null && meta.author() != null && !meta.author().isEmpty()) {
            out.put("author", meta.author());
        }
        if (meta != null && meta.visibility() != null) {
            final Map<String, Object> vis = new LinkedHashMap<>();
            if (meta.visibility().icon() != null) {
                vis.put("icon", meta.visibility().icon());
            }
            if (meta.visibility().color() != null) {
                vis.put("color", meta.visibility().color());
            }
            if (meta.visibility().broadcast() != null) {
                vis.put("broadcast", meta.visibility().broadcast());
            }
            // visibility is written only when at least one of icon, color or broadcast is set.
            if (!vis.isEmpty()) {
                out.put("visibility", vis);
            }

        }
        return out;
    }

    private static Map<String, Object> writeBehavior(final ShareModel.Behavior behavior) {
        final Map<String, Object> out = new LinkedHashMap<>();
        if (behavior.runsOn() != null) {
            out.put("runs-on", new ArrayList<>(behavior.runsOn()));
        }
        if (behavior.preStartOrder() != null) {
            // The model keeps only pre-start-order from on-start, so the block is rebuilt as a
            // single-entry map.
            out.put("on-start", Map.of("pre-start-order", behavior.preStartOrder()));
        }
        if (behavior.options() != null) {
            out.put("options", writeOptions(behavior.options()));
        }
        if (behavior.commands() != null) {
            final Map<String, Object> commands = new LinkedHashMap<>();
            for (final Map.Entry<String, List<String>> e : behavior.commands().entrySet()) {
                // Each command list is copied into a new ArrayList. Key order follows the model
                // map's iteration order.
                commands.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            out.put("commands", commands);
        }
        return out;
    }

    private static Map<String, Object> writeOptions(final ShareModel.Options options) {
        final Map<String, Object> out = new LinkedHashMap<>();
        // interval-settings is written whenever the model has an interval, even if all its fields
        // are null, which gives an empty mapping. success-chance and pick-random behave the same
        // way.
        if (options.interval() != null) {
            final Map<String, Object> interval = new LinkedHashMap<>();
            if (options.interval().interval() != null) {
                interval.put("interval", options.interval().interval());
            }
            if (options.interval().deviation() != null) {
                interval.put("deviation", options.interval().deviation());
            }
            if (options.interval().behavior() != null) {
                interval.put("behavior", options.interval().behavior());
            }
            out.put("interval-settings", interval);
        }
        if (options.chance() != null) {
            final Map<String, Object> chance = new LinkedHashMap<>();
            if (options.chance().chance() != null) {
                chance.put("chance", options.chance().chance());
            }
            if (options.chance().behavior() != null) {
                chance.put("behavior", options.chance().behavior());
            }
            out.put("success-chance", chance);
        }
        if (options.execution() != null) {
            out.put("execution", writeExecution(options.execution()));
        }
        if (options.delay() != null) {
            out.put("delay", options.delay());
        }
        return out;
    }

    private static Map<String, Object> writeExecution(final ShareModel.Execution execution) {
        final Map<String, Object> out = new LinkedHashMap<>();
        if (execution.selection() != null) {
            out.put("selection", execution.selection());
        }
        if (execution.pickRandom() != null) {
            final Map<String, Object> pickRandom = new LinkedHashMap<>();
            if (execution.pickRandom().count() != null) {
                pickRandom.put("count", execution.pickRandom().count());
            }
            if (execution.pickRandom().behavior() != null) {
                pickRandom.put("behavior", execution.pickRandom().behavior());
            }
            out.put("pick-random", pickRandom);
        }
        return out;
    }

    // shared value coercion

    private static List<String> needStrings(final Object value, final String what) throws ShareYamlException {
        // Any non-list value fails, including null when the key is present with no value.
        if (!(value instanceof List<?> raw)) {
            throw new ShareYamlException(what + " must be a list");
        }
        final List<String> out = new ArrayList<>();
        for (final Object item : raw) {
            // Nested maps, nested lists and null items are rejected. Other scalars are
            // stringified, so 5 becomes "5" and true becomes "true".
            if (item == null || item instanceof Map || item instanceof List) {
                throw new ShareYamlException(what + " must hold strings");
            }
            out.add(String.valueOf(item));
        }
        return out;
    }

    private static Map<String, Object> needMap(final Object value, final String what) throws ShareYamlException {
        if (!(value instanceof Map<?, ?> raw)) {
            throw new ShareYamlException(what + " must be a mapping");
        }
        // Returns a new string-keyed map, so later lookups can use String keys whatever the YAML
        // key types were.
        return stringKeys(raw);
    }

    private static Double asDouble(final Object value, final String what) throws ShareYamlException {
        if (value == null) {
            return null;
        }
        // Any Number is accepted. Numeric strings such as "3" are not converted and fail.
        if (value instanceof Number number) {
            return number.doubleValue();
        }
        throw new ShareYamlException(what + " must be a number");

    }

    private static Integer asInt(final Object value, final String what) throws ShareYamlException {
        // Parsing goes through asLong, so fractions are rejected before the range check. A value
        // of 3000000000 is whole but exceeds int range and fails with the same message.
        final Long v = asLong(value, what);
        if (v == null) {
            return null;
        }
        if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE) {
            throw new ShareYamlException(what + " must be a whole number");
        }
        return v.intValue();
    }

    private static Long asLong(final Object value, final String what) throws ShareYamlException {
        if (value == null) {
            return null;
        }
        // The whole-number check uses the double value. 4.0 passes as 4 and 4.5 fails. Infinity
        // gives NaN for % 1, so it is rejected as well.
        if (value instanceof Number number && number.doubleValue() % 1 == 0
                && number.doubleValue() >= Long.MIN_VALUE && number.doubleValue() <= Long.MAX_VALUE) {
            return number.longValue();
        }
        throw new ShareYamlException(what + " must be a whole number");
    }

    private static String text(final Object value) {
        // Keeps absence as null instead of turning it into the string "null".
        return value == null ? null : String.valueOf(value);
    }

    private static Map<String, Object> stringKeys(final Map<?, ?> raw) {
        final Map<String, Object> out = new LinkedHashMap<>();
        for (final Map.Entry<?, ?> e : raw.entrySet()) {
            // A null key becomes the string "null". Insertion order from the loader is preserved.
            out.put(String.valueOf(e.getKey()), e.getValue());
        }
        return out;
    }

    private static String readText(final Path path) throws ShareYamlException {
        try {
            // Bytes that are not valid UTF-8 make Files.readString throw a
            // MalformedInputException, an IOException, so they end up in the same message.
            return Files.readString(path, StandardCharsets.UTF_8);
        } catch (final IOException ex) {
            throw new ShareYamlException("could not read file: " + oneLine(ex.getMessage()));
        }
    }

    private static String stemOf(final Path path) {
        final String name = path.getFileName().toString();
        // Removes only the last dot and what follows it. "speed" stays "speed", and ".yml" becomes
        // an empty id that validId then judges.
        return name.replaceFirst("\\.[^.]*$", "");
    }

    /**
     * Keeps the first line of a multi-line parser message so the error stays one line. For
     * example, "  bad input\n   more" becomes "bad input", and a null or blank message becomes
     * "unknown error".
     */
    private static String oneLine(final String message) {
        if (message == null) {
            return "unknown error";
        }
        String line = message.strip();
        final int newline = line.indexOf('\n');
        if (newline != -1) {
            line = line.substring(0, newline).strip();
        }
        return line.isEmpty() ? "unknown error" : line;
    }
}
