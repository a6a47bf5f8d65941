/*
 * Exposes single modifier flags from ModifierStore and presets from ModifierPresetStore under one
 * id space. Flags are checked first, so an id present in both stores resolves as a flag. The
 * listing builds info for every flag and then every preset by reusing the single-id lookup.
 * Toggling a preset sets all of its transitive member flags in one store call.
 */
package com.syvolor.jmanhunt.apiimpl;

import com.syvolor.jmanhunt.api.model.ModifierInfo;
import com.syvolor.jmanhunt.api.service.ModifierService;
import com.syvolor.jmanhunt.modifiers.ModifierPresetStore;
import com.syvolor.jmanhunt.modifiers.ModifierStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * {@link ModifierService} over {@link ModifierStore}. A flag id maps to the store; a preset id
 * maps to {@link ModifierPresetStore} and enumerates its transitive members on toggle.
 */
public final class ApiModifierService implements ModifierService {
  private final ModifierStore store;
  private final ModifierPresetStore presets;

  public ApiModifierService(ModifierStore store, ModifierPresetStore presets) {
    this.store = store;
    this.presets = presets;
  }

  @Override public List<ModifierInfo> modifiers() {
    List<ModifierInfo> out = new ArrayList<>();
    // orElseThrow relies on modifier(id) finding every listed name again; a name that vanished
    // between the two reads would throw here.
    for (String id : store.modifierNames()) out.add(modifier(id).orElseThrow());
    for (String id : presets.presetNames()) out.add(modifier(id).orElseThrow());
    return out;
  }

  @Override public Optional<ModifierInfo> modifier(String id) {
    if (id == null) return Optional.empty();
    if (store.modifierNames().contains(id)) {
      String author = store.metaAuthor(id);
      // A missing flag author falls back to "JManhunt", and the final false marks the entry as a
      // plain flag.
      return Optional.of(new ModifierInfo(id, store.metaName(id),
          author == null ? "JManhunt" : author, store.isEnabled(id), false));
    }
    if (presets.presetNames().contains(id)) {
      List<String> authors = presets.presetAuthors(id);
      return Optional.of(new ModifierInfo(id, presets.presetName(id),
          authors.isEmpty() ? "JManhunt" : authors.get(0), presets.presetEnabled(id), true));
    }
    return Optional.empty();
  }

  @Override public boolean setEnabled(String id, boolean enabled) {
    if (id == null) return false;
    if (store.modifierNames().contains(id)) {
      store.setEnabled(id, enabled);
      return true;
    }
    if (presets.presetNames().contains(id)) {
      List<String> members = presets.transitiveMembers(id);
      // A preset with no members reports false and leaves the store untouched.
      if (members.isEmpty()) return false;
      // The members change together, so a refused enable leaves none of them half-on.
      store.setEnabled(members, enabled);
      return true;
    }
    return false;
  }
}
