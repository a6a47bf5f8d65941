package com.syvolor.jmanhunt.edition;

import com.syvolor.jmanhunt.config.SettingDescriptor;
import com.syvolor.jmanhunt.message.UpsellMessages;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The gate registry: the locked groups and options, and the value gates, as data with pure helpers.
 */
public final class EditionGates {

    private EditionGates() {
    }

    /**
     * Value gates on free: the options in the premium set are refused on free and replaced by the fallback.
     *
     * @param premium          option ids (enum names or literals) that only premium accepts
     * @param fallback         the value used in their place
     * @param reason           the reason shown for the gate
     */
    public record GatedValues(Set<String> premium, String fallback, String reason) {
    }

    /**
     * Several entries in GATED are the ".enabled" child of a group listed here, so those keys are
     * caught both by lockingGroup and by premiumValue.
     */
    private static final Set<String> LOCKED_GROUPS = Set.of(
            "settings.match.start.autostart",
            "settings.compass.signal.inaccuracy",
            "advanced.lobbies.queue-caps",
            "settings.players.lounge",
            "world-engine.preloading.chunky",
            "settings.cinematic",
            "world-engine.cleanup",
            "world-engine.spawnpoint-algorithm.spawn-close-to-structure"
    );

    /** Single options locked on free. */
    private static final Set<String> LOCKED_OPTIONS = Set.of(
            "world-engine.world-border.particles.style.color"
    );

    /** Single paths hidden on free alongside the locked groups and options. */
    private static final Set<String> HIDDEN_SINGLES = Set.of(
            "settings.server.language",
            "settings.server.mod-broadcasts.show-authors"
    );

    /**
     * Keys are exact config paths. Premium values are matched ignoring case, while the fallback is
     * returned exactly as written here.
     */
    private static final Map<String, GatedValues> GATED = Map.ofEntries(
            Map.entry("advanced.lobbies.join.mid-match-setplayer", new GatedValues(
                    Set.of("JOIN_ANY", "SUBLOBBY", "SUBLOBBY_WITH_SPECTATORS"),
                    "JOIN_SPECTATORS",
                    "open mid-match joins need premium")),
            Map.entry("world-engine.general.cell-layout", new GatedValues(
                    Set.of("SCATTER"),
                    "SPIRAL",
                    "scatter allocation needs premium")),
            Map.entry("world-engine.world-border.particles.wave.pulse-mode", new GatedValues(
                    Set.of("SINE_WAVE"),
                    "INTERVAL",
                    "sine-wave visuals need premium")),
            Map.entry("settings.match.headstart.restrictions.sphere.wave.pulse-mode", new GatedValues(
                    Set.of("SINE_WAVE"),
                    "INTERVAL",
                    "sine-wave visuals need premium")),
            Map.entry("statistics.connection.type", new GatedValues(
                    Set.of("postgresql"),
                    "sqlite",
                    "PostgreSQL needs premium")),
            Map.entry("settings.match.start.autostart.enabled", new GatedValues(
                    Set.of("true"),
                    "false",
                    "unattended autostart needs premium")),
            Map.entry("settings.compass.signal.inaccuracy.enabled", new GatedValues(
                    Set.of("true"),
                    "false",
                    "signal inaccuracy needs premium")),
            Map.entry("settings.players.lounge.toolbar.enabled", new GatedValues(
                    Set.of("true"),
                    "false",
                    "the lobby toolbar needs premium")),
            Map.entry("world-engine.preloading.chunky.enabled", new GatedValues(
                    Set.of("true"),
                    "false",
                    "Chunky preloading needs premium")),
            Map.entry("settings.cinematic.enabled", new GatedValues(
                    Set.of("true"),
                    "false",
                    "cinematic match starts need premium")),
            Map.entry("settings.server.language", new GatedValues(
                    Set.of("ES_ES", "DE_DE", "FI_FI", "ZH_CN", "RU_RU"),
                    "EN_US",
                    "more languages need premium")),
            Map.entry("settings.server.mod-broadcasts.show-authors", new GatedValues(
                    Set.of("false"),
                    "true",
                    "hiding mod authors needs premium")),
            Map.entry("world-engine.spawnpoint-algorithm.spawn-close-to-structure.enabled", new GatedValues(
                    Set.of("true"),
                    "false",
                    "structure-guided spawns need premium"))
    );

    public static Map<String, GatedValues> gated() {
        return GATED;
    }

    public static Set<String> lockedGroups() {
        return LOCKED_GROUPS;
    }

    /** Whether {@code groupPath} is a locked group on {@code edition}. */
    public static boolean lockedGroup(Edition edition, String groupPath) {
        // The group test is exact membership; nested keys need lockingGroup or lockedPath.
        return edition != null && edition.refusesPaidContent() && LOCKED_GROUPS.contains(groupPath);
    }

    /** The single-option twin of {@link #lockedGroup}. */
    public static boolean lockedOption(Edition edition, String optionKey) {
        return edition != null && edition.refusesPaidContent() && LOCKED_OPTIONS.contains(optionKey);
    }

    /** The locked ancestor group of {@code key}, or null — any dotted path under it shares the lock. */
    public static String lockingGroup(String key) {
        if (key == null) return null;
        // The "." suffix stops a sibling that shares a prefix, such as "settings.cinematic-x",
        // from matching "settings.cinematic". This check ignores the edition, so it reports a
        // locked group even on premium.
        for (String group : LOCKED_GROUPS) {
            if (key.equals(group) || key.startsWith(group + ".")) return group;
        }
        return null;
    }

    /** Whether a concrete config key is a locked option or sits inside a locked group. */
    public static boolean lockedPath(Edition edition, String key) {
        return edition != null && edition.refusesPaidContent() && key != null
                && (lockedOption(edition, key) || lockingGroup(key) != null);
    }

    /** Every config path the locked groups, locked options and hidden singles hide on free. */
    public static Set<String> hiddenConfigPaths() {
        // A new copy is built on every call; hiddenConfigPath uses exact membership, so keys
        // nested under a hidden group do not match.
        LinkedHashSet<String> paths = new LinkedHashSet<>(LOCKED_GROUPS);
        paths.addAll(LOCKED_OPTIONS);
        paths.addAll(HIDDEN_SINGLES);
        return Set.copyOf(paths);
    }

    /** Whether {@code key} is one of the hidden paths on {@code edition}. */
    public static boolean hiddenConfigPath(Edition edition, String key) {
        return edition != null && edition.refusesPaidContent() && hiddenConfigPaths().contains(key);
    }

    /** The specific blocker text when the group has one; otherwise the generic blocker. */
    public static String blockersFor(String groupPath, UpsellMessages u) {
        // Switching on a null groupPath throws NullPointerException.
        return switch (groupPath) {
            case "settings.match.start.autostart" -> u.getBlockerUnattendedStart();
            case "settings.compass.signal.inaccuracy" -> u.getBlockerSignalInaccuracy();
            case "advanced.lobbies.queue-caps" -> u.getBlockerQueueCaps();
            default -> u.getBlockerThisGroup();
        };
    }

    /** Whether {@code value} names a premium-only option of the gated key on {@code edition}. */
    public static boolean premiumValue(Edition edition, String key, String value) {
        if (edition == null || !edition.refusesPaidContent() || value == null) return false;
        GatedValues gated = GATED.get(key);
        // On premium, or for keys that are not gated, every value counts as free.
        return gated != null && gated.premium().stream().anyMatch(value::equalsIgnoreCase);
    }

    /**
     * The next selectable option after {@code current} in the descriptor's order (wrapping), skipping
     * premium-only entries; null when there is none.
     */
    public static String nextFreeOption(Edition edition, SettingDescriptor descriptor, String current) {
        List<String> options = descriptor.options();
        if (options.isEmpty()) return null;
        // If current is absent, start is -1 and the first step lands on index 0. With current at
        // index 1 of 3 options, the loop tries 2, 0, then 1.
        int start = options.indexOf(current);
        // The loop runs size steps, so current itself is the last candidate and is returned if it
        // is free. Null comes back only when every option is premium.
        for (int step = 1; step <= options.size(); step++) {
            String candidate = options.get((start + step + options.size()) % options.size());
            if (!premiumValue(edition, descriptor.path(), candidate)) return candidate;
        }
        return null;
    }

    /** The badged label of a premium-only option. */
    public static String badge(String optionLabel) {
        return "<red>" + optionLabel + " (premium)</red>";
    }
}
