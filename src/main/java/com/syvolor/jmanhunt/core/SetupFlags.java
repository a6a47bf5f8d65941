package com.syvolor.jmanhunt.core;

import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.config.JManhuntConfig;

import java.util.function.Supplier;

/**
 * Reads and writes the setup-done flag held by the {@link EngineStateRepository}.
 * {@code markSetupDone} only ever sets the flag to true; it never clears it.
 */
public final class SetupFlags {
  private final Supplier<EngineStateRepository> engineStates;
  private final Supplier<JManhuntConfig> configRoot;
  private final JManhuntLogger log;

  public SetupFlags(
      Supplier<EngineStateRepository> engineStates,
      Supplier<JManhuntConfig> configRoot,
      JManhuntLogger log) {
    this.engineStates = engineStates;
    this.configRoot = configRoot;
    this.log = log;
  }

  /**
   * Whether first-run setup has already been completed. With no repository, or when the
   * read fails, this reports done.
   */
  public boolean isSetupDone() {
    EngineStateRepository states = engineStates.get();
    // A missing repository counts as done, so setup is never offered when engine state cannot be
    // stored.
    if (states == null) {
      return true;
    }
    try {
      return states.getSetupDone();
    } catch (Exception exception) {
      log.warning("Could not read the setup flag: " + exception.getMessage());
      return true; // fail closed — never re-open setup on top of a working install
    }
  }

  /**
   * Set the setup flag. Best-effort: with no repository this does nothing, and a write
   * failure is logged but tolerated.
   */
  public void markSetupDone() {
    EngineStateRepository states = engineStates.get();
    // With no repository there is nowhere to record the flag; markSetupDone does nothing and
    // leaves isSetupDone reporting true.
    if (states == null) {
      return;
    }
    try {
      states.setSetupDone(true);
    } catch (Exception exception) {
      log.warning("Could not write the setup flag: " + exception.getMessage());
    }
  }

  /** Mark setup as done when the world engine is enabled in the config. */
  public void observeWorldEngine() {
    // Checked first so the config is never read when there is no repository to write to.
    if (engineStates.get() == null) {
      return;
    }
    // Only an enabled world engine sets the flag; a disabled one leaves it untouched rather than
    // clearing it.
    if (configRoot.get().getWorldEngine().isEnabled()) {
      markSetupDone();
    }
  }
}
