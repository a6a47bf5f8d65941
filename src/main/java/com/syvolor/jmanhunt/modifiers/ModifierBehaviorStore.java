/*
 * Lists, adds and removes the behavior entries of a named modifier held in ModifierFiles, and
 * saves that modifier's file after each change. Behavior ids are the keys of the entry's behavior
 * map, trimmed. A key with surrounding whitespace is logged once per modifier and key, and
 * clearWarnings lets those warnings appear again.
 */
package com.syvolor.jmanhunt.modifiers;

import com.syvolor.jmanhunt.modifiers.config.ModifierEntry;
import com.syvolor.jmanhunt.modifiers.files.ModifierFiles;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public final class ModifierBehaviorStore {

    private final ModifierFiles files;
    private final Logger log;
    private final Set<String> warnedBehaviorKeys = new HashSet<>();

    public ModifierBehaviorStore(ModifierFiles files, Logger log) {
        this.files = files;
        this.log = log;
    }

    public List<String> behaviorIds(String name) {
        ModifierEntry entry = files.getModifiers().get(name);
        // Ids are trimmed; a key with surrounding whitespace is warned about once.
        if (entry == null || entry.getBehavior() == null) {
            return List.of();
        }
        List<String> ids = new ArrayList<>();
        for (String key : entry.getBehavior().keySet()) {
            String id = key.trim();
            // Set.add returns false for a name:key pair seen before, so repeated listings stay
            // silent.
            if (!id.equals(key) && warnedBehaviorKeys.add(name + ":" + key)) {
                log.warning("Modifier '" + name + "' has behavior id with surrounding whitespace '" + key
                        + "'; using '" + id + "'.");
            }
            ids.add(id);
        }
        return ids;
    }

    public String addBehavior(String name) {
        ModifierEntry entry = files.getModifiers().get(name);
        if (entry == null) {
            return null;
        }
        // The new id is one past the greatest existing numeric id.
        int next = 0;
        for (String present : behaviorIds(name)) {
            try {
                // Ids come trimmed from behaviorIds, so " 3" counts as 3. Example: ids 0, 2 and
                // "x" give next = 3, and no numeric ids give 0.
                next = Math.max(next, Integer.parseInt(present) + 1);
            } catch (NumberFormatException ignored) {
                // Non-numeric ids do not take part in the numbering.
            }
        }
        String id = String.valueOf(next);
        ModifierStore.ensureBehavior(entry, id);
        // The file is saved only after the in-memory entry holds the new id.
        files.saveModifier(name, log);
        return id;
    }

    public boolean removeBehavior(String name, String id) {
        ModifierEntry entry = files.getModifiers().get(name);
        if (entry == null || entry.getBehavior() == null) {
            return false;
        }
        // Map.remove returns null for an absent key, so nothing is saved in that case. The lookup
        // uses the raw map key, not the trimmed id that behaviorIds reports.
        if (entry.getBehavior().remove(id) == null) {
            return false;
        }
        files.saveModifier(name, log);
        return true;
    }

    /**
     * Lets every untrimmed key warn again on the next listing.
     */
    public void clearWarnings() {
        warnedBehaviorKeys.clear();
    }

}
