package com.syvolor.jmanhunt.api.service;

import com.syvolor.jmanhunt.api.model.ModifierInfo;

import java.util.List;
import java.util.Optional;

/**
 * Access to the modifier registry: which modifiers exist, which are enabled,
 * and enabling or disabling them.
 */
public interface ModifierService {

  /**
   * Every registered modifier.
   *
   * @return the modifiers (possibly empty)
   */
  List<ModifierInfo> modifiers();

  /**
   * The modifier with the given id.
   *
   * @param id the modifier id
   * @return the modifier, or empty when no such modifier is registered
   */
  Optional<ModifierInfo> modifier(String id);

  /**
   * Enables or disables a modifier.
   *
   * @param id the modifier id
   * @param enabled whether the modifier should be enabled
   * @return {@code true} when the state changed
   */
  boolean setEnabled(String id, boolean enabled);
}
