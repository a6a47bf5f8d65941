/*
 * Represents one addon's registration. It keeps the addon's plugin and required API version, and
 * collects prepare hooks in separate before and after lists. unregister clears both lists and
 * removes the handle from the registry set passed in by the creator. After that, onPrepareBefore
 * and onPrepareAfter silently drop new hooks. Every method that reads or changes the lists is
 * synchronized on the handle, and readers get copies instead of the live lists.
 */
package com.syvolor.jmanhunt.apiimpl;

import com.syvolor.jmanhunt.api.AddonHandle;
import com.syvolor.jmanhunt.api.ApiVersion;
import com.syvolor.jmanhunt.api.PrepareHook;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.plugin.Plugin;

/**
 * The concrete {@link AddonHandle}. Tracks its owning plugin and its
 * before/after prepare-hook lists; once unregistered, its hooks are cleared, it
 * leaves the registry, and further hooks are ignored.
 */
public final class AddonHandleImpl implements AddonHandle {

  private final Plugin plugin;
  private final ApiVersion requiredVersion;
  private final Set<AddonHandleImpl> registry;

  private final List<PrepareHook> beforeHooks = new ArrayList<>();
  private final List<PrepareHook> afterHooks = new ArrayList<>();
  /**
   * Set only by unregister and never reset.
   */
  private boolean released;

  public AddonHandleImpl(Plugin plugin, ApiVersion requiredVersion, Set<AddonHandleImpl> registry) {
    this.plugin = plugin;
    this.requiredVersion = requiredVersion;
    this.registry = registry;
  }

  @Override
  public Plugin plugin() {
    return plugin;
  }

  @Override
  public ApiVersion requiredVersion() {
    return requiredVersion;
  }

  @Override
  public synchronized void unregister() {
    // A repeated call returns here, so the clear and the registry removal happen only once.
    if (released)
      return;
    released = true;
    beforeHooks.clear();
    afterHooks.clear();
    registry.remove(this);
  }

  @Override
  public synchronized void onPrepareBefore(PrepareHook hook) {
    // A null hook throws NullPointerException even after release, because this check runs before
    // the released test.
    Objects.requireNonNull(hook, "hook");
    if (!released)
      beforeHooks.add(hook);
  }

  @Override
  public synchronized void onPrepareAfter(PrepareHook hook) {
    Objects.requireNonNull(hook, "hook");
    if (!released)
      afterHooks.add(hook);
  }

  /** Snapshot of before-hooks. */
  synchronized List<PrepareHook> beforeHooks() {
    return List.copyOf(beforeHooks);
  }

  /** Snapshot of after-hooks. */
  synchronized List<PrepareHook> afterHooks() {
    return List.copyOf(afterHooks);
  }
}
