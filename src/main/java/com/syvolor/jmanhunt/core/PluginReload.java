package com.syvolor.jmanhunt.core;

import com.syvolor.jmanhunt.modifiers.files.ModLoadResult;
import com.syvolor.jmanhunt.modifiers.files.ReloadDiff;

/**
 * Reload entry points of the plugin.
 *
 * <p>Modifiers are loaded into a snapshot first and applied in a separate step.
 */
public interface PluginReload {
  /**
   * Reloads everything except modifiers, which use the two-step snapshot path below.
   */
  void reloadExceptModifiers();

  ModLoadResult loadModsSnapshot();

  /**
   * Applies a snapshot from loadModsSnapshot and reports what changed.
   */
  ReloadDiff applyModifierReload(ModLoadResult result);

  boolean isEnabled();
}
