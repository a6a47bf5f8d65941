package com.syvolor.jmanhunt.lobby.config;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.modifiers.ModifierStateBackend;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingNode;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The global/default modifier state: the {@code global.modifiers} (toggle) and the
 * global.values (modifier-scoped value) tables behind
 * {@link ModifierStateBackend}, plus their writes.
 * Package-private. {@code config} / {@code lobbies} / {@code saver} are supplied by the
 * owner; {@code config} is rebound on reload via {@link #reload}.
 */
final class GlobalModifierState implements ModifierStateBackend {

    private ConfigService config;
    private final LobbyConfig lobbies;
    private final Runnable saver;

    GlobalModifierState(ConfigService config, LobbyConfig lobbies, Runnable saver) {
        this.config = config;
        this.lobbies = lobbies;
        this.saver = saver;
    }

    /**
     * Rebind the ConfigService view after a content change.
     */
    void reload(ConfigService fresh) {
        this.config = fresh;
    }

    // ---- Modifiers: shared global toggle map backing ModifierStateBackend ----------
    @Override
    public Optional<Boolean> globalModifier(String id) {
        // A missing global block reads as "no entry"; the map is never created on read, so lookups
        // do not add an empty block to the saved config.
        if (lobbies.getGlobal() == null) return Optional.empty();
        return Optional.ofNullable(lobbies.getGlobal().getModifiers().get(id));
    }

    @Override
    public void setGlobalModifier(String id, boolean value) {
        // Unknown or null ids are dropped silently, so the toggle map only ever gains ids the
        // current config lists as modifiers.
        if (id == null || !config.modifierNames().contains(id)) return;
        // The global block is created on the first write only; one put then one save per call.
        globalForWrite().getModifiers().put(id, value);
        saver.run();
    }

    @Override
    public boolean clearGlobalModifier(String id) {
        // With no global block there is nothing to remove, so this returns false without saving.
        if (lobbies.getGlobal() == null || id == null) return false;
        boolean removed = lobbies.getGlobal().getModifiers().remove(id) != null;
        // Saves only when an entry was actually removed, so clearing an absent id costs no write.
        if (removed) saver.run();
        return removed;
    }

    // ---- Global modifier VALUES: shared global value map backing -------------------
    @Override
    public Optional<Object> globalValue(String mod, String path) {
        if (lobbies.getGlobal() == null || mod == null || path == null) {
            return Optional.empty();
        }
        Map<String, Object> values = lobbies.getGlobal().getValues().get(mod);
        if (values == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(values.get(path));
    }

    @Override
    public void setGlobalValue(String mod, String path, Object value) {
        // Only existing non-folder nodes take a value; the value's type is not checked here, and
        // null is refused so a stored null can never stand for "unset".
        if (!isValueNode(mod, path) || value == null) {
            return;
        }
        globalForWrite().getValues().computeIfAbsent(mod, k -> new LinkedHashMap<>())
                .put(path, value);
        saver.run();
    }

    @Override
    public boolean clearGlobalValue(String mod, String path) {
        if (lobbies.getGlobal() == null || mod == null || path == null) {
            return false;
        }
        Map<String, Object> values = lobbies.getGlobal().getValues().get(mod);
        if (values == null) {
            return false;
        }
        boolean removed = values.remove(path) != null;
        if (removed) {
            // Prune an empty modifier map.
            if (values.isEmpty()) {
                // Removing the emptied per-modifier map keeps empty tables out of the saved config
                // and out of later lookups.
                lobbies.getGlobal().getValues().remove(mod);
            }
            saver.run();
        }
        return removed;
    }

    /** Is (mod, path) a known, settable value node on a real modifier (not a folder)? */
    private boolean isValueNode(String mod, String path) {
        // Before modifiers are loaded every node counts as unknown, so all value writes are
        // refused.
        if (mod == null || path == null || config.modifiers() == null) return false;
        ModifierSettingNode node = config
                .modifiers().settings().settingNode(mod, path);
        return node != null && !node.isFolder();
    }

    private LobbyConfig.GlobalData globalForWrite() {
        // Lazily creates the global block so reads never have to allocate it.
        if (lobbies.getGlobal() == null) lobbies.setGlobal(new LobbyConfig.GlobalData());
        return lobbies.getGlobal();
    }
}
