package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.lobby.config.OverrideService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Enforces {@link Edition#maxModsEnabled()} on the enabled-modifier count:
 * gates enables, snapshots a match's kept set into its history, and clamps
 * the effective enabled set of every scope down to the cap.
 *
 * <p>When the edition is uncapped ({@link #capped()} false) every enable is
 * allowed and snapshots and clamps leave enable state untouched.
 */
public final class ModifierEnableGate {

    private final Edition edition;
    private final MatchQuery queries;
    private final OverrideService overrides;
    private final ConfigService config;

    public ModifierEnableGate(Edition edition, MatchQuery queries,
                              OverrideService overrides, ConfigService config) {
        this.edition = edition;
        this.queries = queries;
        this.overrides = overrides;
        this.config = config;
    }

    /** True when the edition caps the enabled-count. */
    public boolean capped() {
        // Integer.MAX_VALUE is the sentinel for no cap, so any smaller value, including zero,
        // makes the edition capped and blocks every new enable.
        return edition.maxModsEnabled() < Integer.MAX_VALUE;
    }

    /**
     * Whether enabling {@code name} is allowed with no lobby given; the
     * scope is the governing match's lobby.
     */
    public boolean allowsGlobalEnable(String name) {
        return allowsEnable(null, name);
    }

    /**
     * Whether enabling {@code name} in {@code lobby}'s scope is allowed.
     * Uncapped → allowed. Already effective in the scope → allowed. When the
     * governing match runs in this scope, its history decides: a name it
     * already holds is allowed, anything else only while the history is below
     * the cap. Otherwise the scope's effective set must be below the cap.
     * A {@code null} lobby means the governing match's lobby.
     */
    public boolean allowsEnable(Integer lobby, String name) {
        return allowsEnables(lobby, List.of(name));
    }

    /**
     * Whether enabling all of {@code names} together in {@code lobby}'s scope
     * is allowed, as if each were enabled in turn after the ones before it:
     * the rules of {@link #allowsEnable}, applied to the whole set at once, so
     * a set that does not fit is refused as a whole.
     */
    public boolean allowsEnables(Integer lobby, Collection<String> names) {
        if (!capped()) {
            return true;
        }
        // A null lobby with no governing match stays null, which the override lookups treat as the
        // global scope.
        Integer scope = lobby == null ? governingLobby() : lobby;
        Set<String> off = new LinkedHashSet<>();
        for (String name : names) {
            if (!overrides.modifierEnabled(scope, name)) {
                off.add(name);
            }
        }
        if (off.isEmpty()) {
            return true; // already on in this scope
        }
        GameInstance governing = governingMatch();
        // The history only decides when the governing match runs in this very scope; another
        // lobby's match never gates this one.
        if (governing != null && scopeMatches(governing, scope)) {
            Set<String> history = governing.modifierHistory();
            // A name the match already ran is free; anything else needs room
            // left in the history.
            Set<String> after = new LinkedHashSet<>(history);
            after.addAll(off);
            return history.containsAll(off) || after.size() <= edition.maxModsEnabled();
        }
        // Reached when no live match exists or the governing one runs elsewhere, so the scope's
        // current effective count is the bound.
        return effectiveEnabled(scope).size() + off.size() <= edition.maxModsEnabled();
    }

    /** Record a newly-enabled modifier into the live match's history. */
    public void noteEnabled(long matchId, String name) {
        if (!capped()) {
            return;
        }
        // Only the live instance records the name; an unknown match id is ignored.
        queries.instance(matchId).ifPresent(instance -> instance.noteModifierEnabled(name));
    }

    /**
     * Pin {@code matchId}'s history to what is effective in its lobby now.
     * At most the cap survives, in config order, and the excess is forced
     * off.
     */
    public void snapshotMatch(long matchId) {
        if (!capped()) {
            return;
        }
        Optional<GameInstance> instance = queries.instance(matchId);
        if (instance.isEmpty()) {
            return;
        }
        Integer lobby = queries.lobbyOf(matchId);
        List<String> enabled = effectiveEnabled(lobby);
        // Under the cap the whole effective list becomes the history and nothing is forced off.
        List<String> kept = enabled;
        if (enabled.size() > edition.maxModsEnabled()) {
            // Config order decides survival: with a cap of 2 and A, B, C on, A and B are kept and
            // C is forced off.
            kept = enabled.subList(0, edition.maxModsEnabled());
            for (String drop : enabled.subList(edition.maxModsEnabled(), enabled.size())) {
                forceEffectiveOff(lobby, drop);
            }
        }
        instance.get().snapshotModifierHistory(kept);
    }

    /**
     * Clamps the effective enabled set of every scope to the cap. With no
     * live match the global scope and every lobby are trimmed in config
     * order. Otherwise every live match's scope is clamped first, then the
     * lobbies no live match covers, then the global layer, which keeps the
     * names the live matches kept. Idempotent.
     */
    public void clampAll() {
        if (!capped()) {
            return;
        }
        List<GameInstance> live = liveOrdered();
        if (live.isEmpty()) {
            // With no match to protect, the global scope is clamped before any lobby, so lobbies
            // that inherit globals may already be under the cap by the time they are read.
            clampIdle(null);
            for (Integer lobby : lobbyIds()) {
                clampIdle(lobby);
            }
            return;
        }
        // Linked sets keep the live-match order, so the first live match's kept names take
        // priority in the global fill.
        Set<String> keepGlobals = new LinkedHashSet<>();
        Set<Integer> covered = new LinkedHashSet<>();
        for (GameInstance instance : live) {
            Integer lobby = queries.lobbyOf(instance.matchId());
            keepGlobals.addAll(clampMatchScope(lobby, instance));
            covered.add(lobby);
        }
        // Lobbies a live match covers were clamped by history priority above; clamping them again
        // in config order could drop names a match relies on.
        for (Integer lobby : lobbyIds()) {
            if (!covered.contains(lobby)) {
                clampIdle(lobby);
            }
        }
        // The global layer goes last so it can keep every name a live match kept even when the
        // union exceeds the cap.
        clampGlobals(keepGlobals);
    }

    /** The first live (non-ending) instance, or {@code null}. */
    private GameInstance governingMatch() {
        List<GameInstance> live = liveOrdered();
        return live.isEmpty() ? null : live.get(0);
    }

    private Integer governingLobby() {
        GameInstance governing = governingMatch();
        return governing == null ? null : queries.lobbyOf(governing.matchId());
    }

    private List<GameInstance> liveOrdered() {
        List<GameInstance> live = new ArrayList<>();
        for (GameInstance instance : queries.liveInstances()) {
            // Ending instances are dropped here, so they neither govern enables nor get their
            // scope clamped.
            if (!instance.ending()) {
                live.add(instance);
            }
        }
        return live;
    }

    private boolean scopeMatches(GameInstance governing, Integer scope) {
        Integer lobby = queries.lobbyOf(governing.matchId());
        // Null equals null here; a match with no lobby matches only the global scope.
        return lobby == null ? scope == null : lobby.equals(scope);
    }

    /** Effective-on modifiers in {@code lobby}'s scope, in config order. */
    private List<String> effectiveEnabled(Integer lobby) {
        List<String> enabled = new ArrayList<>();
        // Config order is kept, and it is the order the idle and snapshot clamps trim by.
        for (String name : config.modifierNames()) {
            if (overrides.modifierEnabled(lobby, name)) {
                enabled.add(name);
            }
        }
        return enabled;
    }

    private void clampIdle(Integer lobby) {
        List<String> enabled = effectiveEnabled(lobby);
        if (enabled.size() <= edition.maxModsEnabled()) {
            return;
        }
        // Everything past the first max names in config order goes off; a cap of 3 with five on
        // drops the fourth and fifth.
        for (String drop : enabled.subList(edition.maxModsEnabled(), enabled.size())) {
            forceEffectiveOff(lobby, drop);
        }
    }

    /**
     * Trim one match scope's effective set to the cap. Priority: names in the
     * match's history, then names switched on by a lobby override, then
     * inherited globals; the latter two each sorted case-insensitively.
     * Everything not kept is forced off. Returns the kept names.
     */
    private Set<String> clampMatchScope(Integer lobby, GameInstance instance) {
        Set<String> history = instance.modifierHistory();
        List<String> enabled = effectiveEnabled(lobby);
        List<String> keep = new ArrayList<>();
        // History members first.
        for (String name : enabled) {
            // History members are kept even past the cap, since the fill loop below adds nothing
            // once keep is full but never removes.
            if (history.contains(name)) {
                keep.add(name);
            }
        }
        // Names outside the history: lobby overrides before inherited
        // globals, each group sorted case-insensitively.
        List<String> fill = new ArrayList<>();
        List<String> globals = new ArrayList<>();
        for (String name : enabled) {
            if (history.contains(name)) {
                continue;
            }
            // Only a true lobby override counts as lobby-owned; an absent or false override leaves
            // the name inherited from the global layer.
            if (lobby != null && overrides.modifierOverride(lobby, name).orElse(false)) {
                fill.add(name);
            } else {
                globals.add(name);
            }
        }
        fill.sort(String.CASE_INSENSITIVE_ORDER);
        globals.sort(String.CASE_INSENSITIVE_ORDER);
        fill.addAll(globals);
        for (String name : fill) {
            // The cap limits how many fill names are added; history names already in keep use up
            // the room first.
            if (keep.size() >= edition.maxModsEnabled()) {
                break;
            }
            keep.add(name);
        }
        Set<String> kept = new LinkedHashSet<>(keep);
        for (String name : enabled) {
            if (!kept.contains(name)) {
                forceEffectiveOff(lobby, name);
            }
        }
        return kept;
    }

    /**
     * Trim the global layer: names the live matches kept stay, then globally
     * enabled names fill up to the cap in config order; the remaining globals
     * are disabled.
     */
    private void clampGlobals(Set<String> keepGlobals) {
        List<String> globalOn = new ArrayList<>();
        for (String name : config.modifierNames()) {
            if (config.modifierEnabled(name)) {
                globalOn.add(name);
            }
        }
        // keepGlobals may already hold more than the cap, in which case no further global is
        // added.
        Set<String> keep = new LinkedHashSet<>(keepGlobals);
        for (String name : globalOn) {
            if (keep.size() >= edition.maxModsEnabled()) {
                break;
            }
            keep.add(name);
        }
        for (String name : globalOn) {
            // Only globally enabled names are touched; kept names that are off globally stay as
            // they are.
            if (!keep.contains(name)) {
                config.modifiers().setEnabledQuiet(name, false);
            }
        }
    }

    /**
     * Quietly turn {@code name} off at {@code lobby}'s effective layer: a
     * true lobby override is cleared, otherwise a globally enabled modifier
     * is disabled.
     */
    public void forceEffectiveOff(Integer lobby, String name) {
        // Clearing a true lobby override is tried first; when the name is on only through the
        // global layer, that global is turned off instead, which affects every scope that inherits
        // it.
        if (lobby != null && overrides.modifierOverride(lobby, name).orElse(false)) {
            overrides.setModifierOverrideQuiet(lobby, name, false);
        } else if (config.modifierEnabled(name)) {
            config.modifiers().setEnabledQuiet(name, false);
        }
    }

    private Set<Integer> lobbyIds() {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String key : overrides.lobbyIds()) {
            try {
                // Override keys are strings; only the numeric ones take part in clamping.
                ids.add(Integer.valueOf(key));
            } catch (NumberFormatException ignored) {
                // A non-numeric lobby key is no live lobby.
            }
        }
        return ids;
    }
}
