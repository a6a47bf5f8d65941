package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.modifiers.ModifierSettingStore;
import com.syvolor.jmanhunt.modifiers.ModifierSettings;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingNode;

import java.util.Optional;

/**
 * The layer read/write/clear rules shared by the leaf-value panels: the editing
 * lobby's override, the global value, and the global default in dev mode.
 */
final class ModifierValueLayers
{
  private ModifierValueLayers()
  {
  }

  /**
   * The effective raw value: lobby override, else global config, else the
   * settings-tree node's value.
   *
   * @param settings the live settings cache
   * @param overrides the override service, may be null
   * @param lobby the editing lobby id, null from the modifier list
   * @param id the modifier id
   * @param path the setting path
   * @return the resolved raw value
   */
  static Object rawValue(ModifierSettingStore settings, OverrideService overrides,
      Integer lobby, String id, String path)
  {
    // Overrides are consulted only with both a lobby and a service; otherwise reading starts at
    // the global layer.
    if (lobby != null && overrides != null)
    {
      Optional<Object> lobbyValue = overrides.lobbyValue(lobby, id, path);

      if (lobbyValue.isPresent())
      {
        return lobbyValue.get();
      }
    }

    Optional<Object> global = settings.globalRaw(id, path);

    if (global.isPresent())
    {
      return global.get();
    }

    ModifierSettingNode node = settings.settingNode(id, path);
    // A missing node yields null rather than a default.
    return node == null ? null : node.getValue();
  }

  /**
   * The effective value as gui text: the rendered lobby override, else the
   * store's value text.
   *
   * @param settings the live settings cache
   * @param overrides the override service, may be null
   * @param lobby the editing lobby id, null from the modifier list
   * @param id the modifier id
   * @param path the setting path
   * @return the value text
   */
  static String textValue(ModifierSettingStore settings, OverrideService overrides,
      Integer lobby, String id, String path)
  {
    // Only lobby overrides are rendered here; the global and default layers come pre-rendered from
    // the store.
    if (lobby != null && overrides != null)
    {
      Optional<Object> lobbyValue = overrides.lobbyValue(lobby, id, path);

      if (lobbyValue.isPresent())
      {
        return ModifierSettings.renderRaw(lobbyValue.get());
      }
    }

    return settings.settingValue(id, path);
  }

  /**
   * Whether the editing lobby holds its own override for the path. Without a
   * lobby this is always false.
   *
   * @param overrides the override service, may be null
   * @param lobby the editing lobby id, null from the modifier list
   * @param id the modifier id
   * @param path the setting path
   * @return true when the lobby has an override
   */
  static boolean hasLobby(OverrideService overrides, Integer lobby, String id, String path)
  {
    return lobby != null && overrides != null && overrides.hasLobbyValue(lobby, id, path);
  }

  /**
   * Write a committed value into the layer the editor edits: the global defaults
   * in Dev mode, otherwise the editing lobby's override, otherwise the global
   * value.
   *
   * @param settings the live settings cache
   * @param overrides the override service
   * @param lobby the editing lobby id, null from the modifier list
   * @param id the modifier id
   * @param path the setting path
   * @param value the committed value
   * @param dev whether the value edits the global default
   * @return true when the value was accepted
   */
  static boolean writeValue(ModifierSettingStore settings, OverrideService overrides,
      Integer lobby, String id, String path, Object value, boolean dev)
  {
    // Dev mode always writes the default, even when a lobby is being edited.
    if (dev)
    {
      return settings.setDefault(id, path, value);
    }

    // Without a lobby or override service the write goes to the global value.
    if (lobby != null && overrides != null)
    {
      return overrides.setLobbyValue(lobby, id, path, value);
    }

    return settings.updateSettingValue(id, path, value);
  }

  /**
   * Clear a committed value from the layer the editor edits: the lobby's
   * override outside Dev mode when a lobby is edited, otherwise the global value.
   *
   * @param settings the live settings cache
   * @param overrides the override service
   * @param lobby the editing lobby id, null from the modifier list
   * @param id the modifier id
   * @param path the setting path
   * @param dev whether the value edits the global default
   * @return the result of the clear
   */
  static boolean clearValue(ModifierSettingStore settings, OverrideService overrides,
      Integer lobby, String id, String path, boolean dev)
  {
    // Dev mode clears the global value rather than the default, so the default it wrote stays in
    // place.
    if (!dev && lobby != null && overrides != null)
    {
      return overrides.clearLobbyValue(lobby, id, path);
    }

    return settings.resetSettingValue(id, path);
  }

  /**
   * A value is dirty when the lobby or the global config holds it, or when it
   * otherwise counts as modified against its default.
   *
   * @param settings the live settings cache
   * @param overrides the override service
   * @param lobby the editing lobby id, null from the modifier list
   * @param id the modifier id
   * @param path the setting path
   * @param node the settings-tree node, may be null
   * @param value the live effective value text
   * @param def the built-in default text
   * @return true when the value is dirty
   */
  static boolean isDirty(ModifierSettingStore settings, OverrideService overrides,
      Integer lobby, String id, String path, ModifierSettingNode node, String value, String def)
  {
    // Either an override layer or a value differing from its default marks the setting as dirty.
    return hasLobby(overrides, lobby, id, path)
        || settings.hasGlobalValue(id, path)
        || ModifierConfigMenus.isModified(node, value, def);
  }
}
