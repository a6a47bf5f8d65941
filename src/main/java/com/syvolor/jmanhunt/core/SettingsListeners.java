package com.syvolor.jmanhunt.core;

import com.syvolor.jmanhunt.config.SettingsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of settings-change listeners, collected during wiring and handed on
 * through {@link PluginReloadDeps}.
 */
public final class SettingsListeners {
  /**
   * Not thread-safe and never cleared, so every listener must be added during wiring, before the
   * list is handed to a reload.
   */
  private final List<SettingsListener> listeners = new ArrayList<>();

  /** Register a listener; listeners keep their registration order. */
  public void add(SettingsListener listener) {
    listeners.add(listener);
  }

  /** The ordered listeners, for {@link PluginReloadDeps}. */
  public List<SettingsListener> list() {
    // Returns the live backing list, so a later add() also shows up in any PluginReloadDeps
    // already built from it.
    return listeners;
  }
}
