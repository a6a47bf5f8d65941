package com.syvolor.jmanhunt.lobby.config;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.SettingDescriptor;
import com.syvolor.jmanhunt.config.SettingRegistry;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionGates;
import com.syvolor.jmanhunt.modifiers.ModifierStateBackend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * The per-lobby layer over {@link ConfigService}, kept in the lobby file ({@link LobbyConfig}):
 * setting overrides by dotted config path, modifier toggle overrides and modifier value
 * overrides, plus the global modifier state every lobby inherits (the
 * {@link ModifierStateBackend} of the modifier store).
 *
 * <p>A setting read resolves lobby override, then the global config value, then the caller's
 * default. On an edition without per-lobby overrides a stored setting override is ignored (with
 * one warning per lobby and path), and on the free edition a premium-only value reads as the
 * gate's free fallback.
 */
public final class OverrideService implements ModifierStateBackend {

    /**
     * This is not final because reload swaps in a fresh view.
     */
    private ConfigService config;
    private final LobbyConfig lobbies;
    private final Runnable saver;
    private final Edition edition;
    private final Logger log;
    private final GlobalModifierState globals;
    private final OverrideModifierState modifiers;
    /** Lobby and path pairs already warned about as ignored, so each warns once. */
    private final Set<String> warnedIgnored = ConcurrentHashMap.newKeySet();

    public OverrideService(ConfigService config, LobbyConfig lobbies, Runnable saver, Edition edition,
                           Logger log) {
        this.config = config;
        this.lobbies = lobbies;
        this.saver = saver;
        this.edition = edition;
        this.log = log;
        // The global state is built first because the override state takes it.
        this.globals = new GlobalModifierState(config, lobbies, saver);
        this.modifiers = new OverrideModifierState(config, lobbies, saver, globals);
    }

    /** The shared clamping warning; see {@link OverrideClamps#clampMessage}. */
    public static String clampMessage(String setting, String from, String to, String why) {
        return OverrideClamps.clampMessage(setting, from, to, why);
    }

    /** Rebinds the config view after a reload replaced it. */
    public void reload(ConfigService fresh) {
        // This view is swapped before the sub-states, so all three read the same fresh config.
        this.config = fresh;
        globals.reload(fresh);
        modifiers.reload(fresh);
    }

    // ---- Setting overrides -----------------------------------------------------------

    /** The lobby's stored override of the setting at {@code path}, whatever the edition. */
    public Optional<Object> setting(int lobbyId, String path) {
        LobbyConfig.LobbyEntry entry = lobbies.getLobbies().get(String.valueOf(lobbyId));
        // A missing entry, a missing overrides section or a null path all mean no override.
        if (entry == null || entry.getOverrides() == null || path == null) {
            return Optional.empty();
        }
        // A stored null value reads as no override.
        return Optional.ofNullable(entry.getOverrides().getSettings().get(path));
    }

    /** A copy of every setting override the lobby stores, in file order. */
    public Map<String, Object> settings(int lobbyId) {
        LobbyConfig.LobbyEntry entry = lobbies.getLobbies().get(String.valueOf(lobbyId));
        if (entry == null || entry.getOverrides() == null) {
            return Map.of();
        }
        // This is a copy, so changes by the caller do not reach the file data.
        return new LinkedHashMap<>(entry.getOverrides().getSettings());
    }

    /**
     * Checks {@code raw} for the setting at {@code path} as {@code /mh config} would, stores it as
     * the lobby's override and saves once. Refused on an edition without per-lobby overrides, for
     * an unknown path, for a section and for a value the setting does not take.
     */
    public ConfigService.SetOutcome setSetting(int lobbyId, String path, String raw) {
        // The edition is checked before anything else, so it is refused even for an unknown path.
        if (!edition.lobbyOverrides()) {
            return ConfigService.SetOutcome.fail("upsell.blocker-lobby-overrides", Map.of());
        }
        // A path whose global value is null is also treated as unknown.
        Object global = globalSetting(path);
        if (global == null) {
            return ConfigService.SetOutcome.fail("manhunt.setting-unknown", Map.of("path", String.valueOf(path)));
        }
        // The catalog entry wins. Without one, a global value of a type other than boolean, int,
        // double or string is not editable.
        SettingDescriptor descriptor = SettingRegistry.find(path).orElseGet(() -> byValue(path, global));
        if (descriptor == null) {
            return ConfigService.SetOutcome.fail("manhunt.setting-not-editable", Map.of("path", path));
        }
        // The validated value is stored, not the raw text.
        SettingRegistry.ValidationOutcome checked = SettingRegistry.validate(descriptor, raw, null);
        if (!checked.ok()) {
            return ConfigService.SetOutcome.fail(checked.messageKey(), checked.placeholders());
        }
        // The previous value is read before the write so the outcome can report it.
        Object old = setting(lobbyId, path).orElse(null);
        modifiers.entryForWrite(lobbyId).getOverrides().getSettings().put(path, checked.value());
        saver.run();
        return ConfigService.SetOutcome.ok(old, checked.value());
    }

    /** A catalog-less setting described by the type of its global value; null for other types. */
    private static SettingDescriptor byValue(String path, Object global) {
        if (global instanceof Boolean) return SettingRegistry.bool(path, false);
        if (global instanceof Integer) return SettingRegistry.intVal(path, 0, null, null);
        if (global instanceof Double) return SettingRegistry.floatVal(path, 0.0, null, null);
        if (global instanceof String) return SettingRegistry.string(path, "");
        return null;
    }

    /** Removes the lobby's override of {@code path}; true when one was removed. */
    public boolean clearSetting(int lobbyId, String path) {
        LobbyConfig.LobbyEntry entry = lobbies.getLobbies().get(String.valueOf(lobbyId));
        if (entry == null || entry.getOverrides() == null || path == null) {
            return false;
        }
        boolean removed = entry.getOverrides().getSettings().remove(path) != null;
        if (removed) {
            // Pruning runs before the save so the saved file has no empty entry left.
            modifiers.pruneEntryIfEmpty(lobbyId);
            saver.run();
        }
        return removed;
    }

    /**
     * The lobby's override of {@code path} as the lobby runs with it: empty for a null
     * {@code lobbyId}, for no override, and on an edition that does not honour per-lobby
     * overrides (which warns once per lobby and path).
     */
    public Optional<Object> lobbySetting(Integer lobbyId, String path) {
        if (lobbyId == null) {
            return Optional.empty();
        }
        Optional<Object> override = setting(lobbyId, path);
        // An ignored override stays in the file. Only the read skips it.
        if (override.isPresent() && !edition.lobbyOverrides()) {
            OverrideClamps.warnIgnored(warnedIgnored, log, lobbyId, path);
            return Optional.empty();
        }
        return override;
    }

    /**
     * The value a lobby runs with for {@code path}: {@link #lobbySetting}, else the global config
     * value, through the edition's value gate. A null {@code lobbyId} reads the global value.
     * Empty when neither layer knows the path.
     */
    public Optional<Object> effectiveSetting(Integer lobbyId, String path) {
        // The global value is read only when there is no lobby value. The gate applies to
        // whichever layer answered.
        Object value = lobbySetting(lobbyId, path).orElseGet(() -> globalSetting(path));
        return value == null ? Optional.empty() : Optional.of(gated(path, value));
    }

    /** {@link #effectiveSetting} as a whole number; {@code def} when absent or not a number. */
    public int getInt(Integer lobbyId, String path, int def) {
        return asInt(effectiveSetting(lobbyId, path).orElse(null), def);
    }

    /** {@link #effectiveSetting} as a decimal number; {@code def} when absent or not a number. */
    public double getDouble(Integer lobbyId, String path, double def) {
        return asDouble(effectiveSetting(lobbyId, path).orElse(null), def);
    }

    /** {@link #effectiveSetting} as its display text; {@code def} when absent. */
    public String getString(Integer lobbyId, String path, String def) {
        Optional<Object> value = effectiveSetting(lobbyId, path);
        return value.isEmpty() ? def : ConfigService.displayValue(value.get());
    }

    /**
     * The free edition's runtime clamp: a premium-only value of a gated path reads as the gate's
     * fallback text; every other value passes through.
     */
    Object gated(String path, Object value) {
        // The gate compares the display text. A gated value is replaced by the fallback, whatever
        // its original type.
        if (EditionGates.premiumValue(edition, path, ConfigService.displayValue(value))) {
            return EditionGates.gated().get(path).fallback();
        }
        return value;
    }

    static int asInt(Object value, int def) {
        // Numbers are truncated, so 2.9 gives 2. Values outside the int range wrap.
        if (value instanceof Number number) return number.intValue();
        if (value == null) return def;
        try {
            // Text must be a whole number, so "2.5" gives def while the number 2.5 gives 2.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException notANumber) {
            return def;
        }
    }

    static double asDouble(Object value, double def) {
        if (value instanceof Number number) return number.doubleValue();
        if (value == null) return def;
        try {
            // parseDouble also accepts forms such as "1e3" and "NaN".
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException notANumber) {
            return def;
        }
    }

    static boolean asBoolean(Object value, boolean def) {
        if (value instanceof Boolean flag) return flag;
        if (value == null) return def;
        String text = String.valueOf(value).trim();
        // Only true and false, ignoring case, are read. Text like "yes" gives def.
        if (text.equalsIgnoreCase("true")) return true;
        if (text.equalsIgnoreCase("false")) return false;
        return def;
    }

    /** The global config value at {@code path}; null when the path is unknown or unreadable. */
    private Object globalSetting(String path) {
        try {
            // An unknown path is reported by an exception, which reads here as null.
            return config.getValue(path);
        } catch (RuntimeException unknown) {
            return null;
        }
    }

    // ---- Modifier toggles ------------------------------------------------------------

    public Optional<Boolean> modifierOverride(int lobbyId, String id) {
        return modifiers.modifierOverride(lobbyId, id);
    }

    public boolean hasModifierOverride(int lobbyId, String id) {
        return modifiers.hasModifierOverride(lobbyId, id);
    }

    /**
     * Whether the modifier is on in the lobby: its override, else the global toggle. A null
     * {@code lobbyId} reads the global toggle.
     */
    public boolean modifierEnabled(Integer lobbyId, String id) {
        if (lobbyId == null) {
            return config.modifierEnabled(id);
        }
        // A lobby override wins over the global toggle. Without one, the live global toggle is
        // read on each call.
        return modifiers.modifierOverride(lobbyId, id).orElseGet(() -> config.modifierEnabled(id));
    }

    public boolean setModifierOverride(int lobbyId, String id, boolean value) {
        return modifiers.setModifierOverride(lobbyId, id, value);
    }

    public void setModifierOverrideQuiet(int lobbyId, String id, boolean value) {
        modifiers.setModifierOverrideQuiet(lobbyId, id, value);
    }

    public boolean clearModifierOverride(int lobbyId, String id) {
        return modifiers.clearModifierOverride(lobbyId, id);
    }

    /** Registers a callback fired with the modifier id when a lobby's effective toggle flips. */
    public void addToggleListener(Consumer<String> listener) {
        modifiers.addToggleListener(listener);
    }

    /** Sets the guard asked before a per-lobby change turns a modifier on. */
    public void setModifierOverrideGuard(BiPredicate<Integer, String> guard) {
        modifiers.setModifierOverrideGuard(guard);
    }

    /** A snapshot of the lobby ids (as their map-key strings) the lobby file holds. */
    public Set<String> lobbyIds() {
        return modifiers.lobbyIds();
    }

    // ---- Modifier value overrides ----------------------------------------------------

    public Optional<Object> lobbyValue(int lobbyId, String mod, String path) {
        return modifiers.lobbyValue(lobbyId, mod, path);
    }

    public boolean hasLobbyValue(int lobbyId, String mod, String path) {
        return modifiers.hasLobbyValue(lobbyId, mod, path);
    }

    public boolean setLobbyValue(int lobbyId, String mod, String path, Object value) {
        return modifiers.setLobbyValue(lobbyId, mod, path, value);
    }

    public boolean clearLobbyValue(int lobbyId, String mod, String path) {
        return modifiers.clearLobbyValue(lobbyId, mod, path);
    }

    public int clearLobbyValues(int lobbyId, String mod) {
        return modifiers.clearLobbyValues(lobbyId, mod);
    }

    /** Lobby value override, else global value, else empty; a null lobby skips the lobby tier. */
    public Optional<Object> effectiveValue(Integer lobbyId, String mod, String path) {
        return modifiers.effectiveValue(lobbyId, mod, path);
    }

    // ---- Global modifier state (ModifierStateBackend) --------------------------------

    @Override
    public Optional<Boolean> globalModifier(String modifierId) {
        return globals.globalModifier(modifierId);
    }

    @Override
    public void setGlobalModifier(String modifierId, boolean enabled) {
        globals.setGlobalModifier(modifierId, enabled);
    }

    @Override
    public boolean clearGlobalModifier(String modifierId) {
        return globals.clearGlobalModifier(modifierId);
    }

    @Override
    public Optional<Object> globalValue(String modifierId, String settingPath) {
        return globals.globalValue(modifierId, settingPath);
    }

    @Override
    public void setGlobalValue(String modifierId, String settingPath, Object value) {
        globals.setGlobalValue(modifierId, settingPath, value);
    }

    @Override
    public boolean clearGlobalValue(String modifierId, String settingPath) {
        return globals.clearGlobalValue(modifierId, settingPath);
    }
}
