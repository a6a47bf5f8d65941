package com.syvolor.jmanhunt.lobby.config;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

/**
 * The per-lobby override toggles and modifier-scoped value overrides,
 * the value-resolution API, the override-toggle notification hooks
 * and the caller-owned guard.
 * Package-private. {@code config} / {@code lobbies} / {@code saver} are supplied by the
 * owner; {@code config} is rebound on reload via {@link #reload}.
 */
final class OverrideModifierState {

    private ConfigService config;
    private final LobbyConfig lobbies;
    private final Runnable saver;
    private final GlobalModifierState globals;

    /**
     * Fired with the modifier id when a modifier's effective toggle state
     * for a lobby flipped via setModifierOverride or clearModifierOverride.
     */
    private final List<Consumer<String>> toggleListeners = new ArrayList<>();

    /**
     * Optional guard deciding whether a per-lobby change that would turn a modifier on
     * is allowed for {@code (lobbyId, modifierId)}. The value is "allow?" (true = permitted).
     * A denied change is refused. {@code null} == no guard.
     * Set via {@link #setModifierOverrideGuard}.
     */
    private java.util.function.BiPredicate<Integer, String> modifierGuard;

    OverrideModifierState(ConfigService config, LobbyConfig lobbies, Runnable saver,
                          GlobalModifierState globals) {
        this.config = config;
        this.lobbies = lobbies;
        this.saver = saver;
        this.globals = globals;
    }

    /**
     * Rebind the ConfigService view after a content change.
     */
    void reload(ConfigService fresh) {
        this.config = fresh;
    }

    public Optional<Boolean> modifierOverride(int lobbyId, String id) {
        // Lobbies are keyed by the decimal string of the id, so lobby 3 is stored under "3".
        LobbyConfig.LobbyEntry entry = lobbies.getLobbies().get(String.valueOf(lobbyId));
        if (entry == null || entry.getOverrides() == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(entry.getOverrides().getModifiers().get(id));
    }

    // ---- Modifier-scoped value overrides -------------------------------------------

    /**
     * Raw per-lobby value override for {@code (mod, path)}, if set.
     */
    public Optional<Object> lobbyValue(int lobbyId, String mod, String path) {
        LobbyConfig.LobbyEntry entry = lobbies.getLobbies().get(String.valueOf(lobbyId));
        if (entry == null || entry.getOverrides() == null || mod == null || path == null) {
            return Optional.empty();
        }
        Map<String, Object> values = entry.getOverrides().getValues().get(mod);
        if (values == null) return Optional.empty();
        return Optional.ofNullable(values.get(path));
    }

    /** True iff this lobby has an explicit value override for {@code (mod, path)}. */
    public boolean hasLobbyValue(int lobbyId, String mod, String path) {
        return lobbyValue(lobbyId, mod, path).isPresent();
    }

    /**
     * Sets the persisted per-lobby value override. Validates the node exists and is not a
     * folder, and that the value is present; does NOT type-check the value. Saves once.
     * Returns whether the value was accepted.
     */
    public boolean setLobbyValue(int lobbyId, String mod, String path, Object value) {
        // Refuses unknown nodes, folders and null values, but not values of the wrong type.
        if (!isValueNode(mod, path) || value == null) {
            return false;
        }
        // Creates the lobby entry and its overrides block on demand, then saves once.
        entryForWrite(lobbyId).getOverrides().getValues()
                .computeIfAbsent(mod, k -> new LinkedHashMap<>()).put(path, value);
        saver.run();
        return true;
    }

    /** Clears only this lobby's override of {@code (mod, path)}. Returns true if one was removed. */
    public boolean clearLobbyValue(int lobbyId, String mod, String path) {
        LobbyConfig.LobbyEntry entry = lobbies.getLobbies().get(String.valueOf(lobbyId));
        if (entry == null || entry.getOverrides() == null || mod == null || path == null) {
            return false;
        }
        Map<String, Object> values = entry.getOverrides().getValues().get(mod);
        if (values == null) return false;
        boolean removed = values.remove(path) != null;
        if (removed) {
            // Drops the emptied per-modifier map first so that pruneEntryIfEmpty can see an empty
            // overrides block and remove the whole lobby entry.
            if (values.isEmpty()) entry.getOverrides().getValues().remove(mod);
            pruneEntryIfEmpty(lobbyId);
            saver.run();
        }
        return removed;
    }

    /**
     * Clears ALL of this lobby's value overrides for {@code mod}.
     * Returns how many were removed.
     */
    public int clearLobbyValues(int lobbyId, String mod) {
        LobbyConfig.LobbyEntry entry = lobbies.getLobbies().get(String.valueOf(lobbyId));
        if (entry == null || entry.getOverrides() == null || mod == null) {
            return 0;
        }
        // Removing the whole per-modifier map counts its entries in one step; an empty map removed
        // here still returns 0 and does not save.
        Map<String, Object> values = entry.getOverrides().getValues().remove(mod);
        if (values == null || values.isEmpty()) return 0;
        int n = values.size();
        pruneEntryIfEmpty(lobbyId);
        saver.run();
        return n;
    }

    /**
     * The effective value for {@code (lobbyId, mod, path)}:
     * lobby override → global value → empty. A null {@code lobbyId}
     * skips the lobby override tier.
     */
    public Optional<Object> effectiveValue(Integer lobbyId, String mod, String path) {
        if (lobbyId != null) {
            Optional<Object> override = lobbyValue(lobbyId, mod, path);
            // A lobby override wins even when global has a value; a null lobbyId goes straight to
            // the global tier.
            if (override.isPresent()) return override;
        }
        return globals.globalValue(mod, path);
    }

    /** Is (mod, path) a known, settable value node on a real modifier (not a folder)? */
    private boolean isValueNode(String mod, String path) {
        if (mod == null || path == null || config.modifiers() == null) return false;
        ModifierSettingNode node = config
                .modifiers().settings().settingNode(mod, path);
        return node != null && !node.isFolder();
    }

    // ---- Modifier toggles: resolution + overrides ----------------------------------

    public boolean hasModifierOverride(int lobbyId, String id) {
        return modifierOverride(lobbyId, id).isPresent();
    }

    /** Register a callback fired with the modifier id on a real effective-toggle flip. */
    public void addToggleListener(Consumer<String> listener) {
        toggleListeners.add(listener);
    }

    /**
     * Set the per-lobby override guard. The guard receives
     * {@code (lobbyId, modifierId)} and returns whether turning the modifier on
     * for that lobby is allowed (true = allow).
     */
    public void setModifierOverrideGuard(java.util.function.BiPredicate<Integer, String> guard) {
        this.modifierGuard = guard;
    }

    /** Whether the guard permits these inputs (no guard → allow). */
    boolean guardAllows(int lobbyId, String id) {
        // With no guard every change is allowed.
        return modifierGuard == null || modifierGuard.test(lobbyId, id);
    }

    /**
     * The set of currently known lobby ids (as their map-key strings). Returns a
     * snapshot so callers can iterate safely while mutating lobby state.
     */
    public java.util.Set<String> lobbyIds() {
        // A copy, so callers can add or remove lobbies while they iterate over it.
        return new java.util.LinkedHashSet<>(lobbies.getLobbies().keySet());
    }

    /**
     * Persists the override. Returns false for an unknown id, or when turning the
     * modifier on is denied by the guard.
     */
    public boolean setModifierOverride(int lobbyId, String id, boolean value) {
        if (id == null || !config.modifierNames().contains(id)) {
            return false;
        }
        // Records the effective state before the write, so listeners fire only on a real flip and
        // not on a write that changes nothing.
        boolean before = effectiveFlag(lobbyId, id);
        // The guard is asked only when this write would turn a modifier on that is currently off;
        // turning it off, or rewriting the same value, is never blocked.
        if (value && before != value && modifierGuard != null && !modifierGuard.test(lobbyId, id)) {
            return false;
        }
        // The override is stored even when it matches the global default, so it keeps the lobby
        // pinned if the default changes later.
        writeModifierOverride(lobbyId, id, value);
        if (effectiveFlag(lobbyId, id) != before) notifyToggle(id);
        return true;
    }

    /**
     * Persists the override with no guard check and no toggle notification.
     * Does nothing for an unknown id.
     */
    public void setModifierOverrideQuiet(int lobbyId, String id, boolean value) {
        if (id == null || !config.modifierNames().contains(id)) return;
        // No flip check, so toggle listeners are not told about this change.
        writeModifierOverride(lobbyId, id, value);
    }

    private void writeModifierOverride(int lobbyId, String id, boolean value) {
        entryForWrite(lobbyId).getOverrides().getModifiers().put(id, value);
        saver.run();
    }

    public boolean clearModifierOverride(int lobbyId, String id) {
        LobbyConfig.LobbyEntry entry = lobbies.getLobbies().get(String.valueOf(lobbyId));
        if (entry == null || entry.getOverrides() == null || id == null) return false;
        boolean before = effectiveFlag(lobbyId, id);
        // Clearing an override that is off while the global default is on turns the
        // modifier on, so the guard gates it like an enable.
        if (!before && config.modifierEnabled(id) && modifierGuard != null && !modifierGuard.test(lobbyId, id)) {
            return false;
        }
        boolean removed = entry.getOverrides().getModifiers().remove(id) != null;
        if (removed) {
            // Prune before saving so an entry left empty is not persisted.
            pruneEntryIfEmpty(lobbyId);
            saver.run();
            // The state is read again after removal because the modifier now falls back to the
            // global default.
            if (effectiveFlag(lobbyId, id) != before) notifyToggle(id);
        }
        return removed;
    }

    /** The boolean a module treats as on/off: the lobby override, else the global default. */
    private boolean effectiveFlag(int lobbyId, String id) {
        // Lobby override first, otherwise the config's default for the id.
        return modifierOverride(lobbyId, id).orElseGet(() -> config.modifierEnabled(id));
    }

    private void notifyToggle(String id) {
        // Iterates over a copy so a listener that registers another listener does not break the
        // loop.
        for (Consumer<String> h : List.copyOf(toggleListeners)) h.accept(id);
    }

    // ---- internals -----------------------------------------------------------------

    LobbyConfig.LobbyEntry entryForWrite(int lobbyId) {
        LobbyConfig.LobbyEntry entry = lobbies.getLobbies()
                .computeIfAbsent(String.valueOf(lobbyId), k -> new LobbyConfig.LobbyEntry());
        // A lobby entry loaded without an overrides block gets one here, so callers can write
        // without null checks.
        if (entry.getOverrides() == null) entry.setOverrides(new LobbyConfig.OverridesData());
        return entry;
    }

    /** Drops the lobby entry entirely once it has no teleport, bounds or overrides left. */
    void pruneEntryIfEmpty(int lobbyId) {
        String key = String.valueOf(lobbyId);
        LobbyConfig.LobbyEntry entry = lobbies.getLobbies().get(key);
        if (entry == null) return;
        LobbyConfig.OverridesData ovr = entry.getOverrides();
        boolean ovrEmpty = ovr == null || overridesAreEmpty(ovr);
        LobbyConfig.BoundsData bounds = entry.getBounds();
        // Bounds count as empty only when both corners are unset.
        boolean boundsEmpty = bounds == null || (bounds.getPos1() == null && bounds.getPos2() == null);
        // The entry is removed only when teleport, bounds and every override table are all empty,
        // so no other lobby data is lost.
        if (entry.getLobbytp() == null && boundsEmpty && ovrEmpty) {
            lobbies.getLobbies().remove(key);
        }
    }

    static boolean overridesAreEmpty(LobbyConfig.OverridesData o) {
        return o.getSettings().isEmpty() && o.getModifiers().isEmpty() && o.getValues().isEmpty();
    }
}
