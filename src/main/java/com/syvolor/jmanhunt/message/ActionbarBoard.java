package com.syvolor.jmanhunt.message;

import com.syvolor.jmanhunt.core.JManhuntLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

/**
 * Priority-keyed registry of actionbar render points, generic over the context type the
 * renderers read.
 */
public class ActionbarBoard<C> {
    /** Max priority halving steps before a taken priority is overwritten instead. */
    private static final int MAX_PROBES = 10;

    private final JManhuntLogger log;

    /** Prefixes the collision warnings. */
    private final String boardName;

    /** The board's priority range: out-of-range adds clamp into it before taking a slot. */
    private final int minPriority;

    private final int maxPriority;

    private record Item<T>(String id, float priority, Function<T, Component> render) {}

    /** Registered points keyed by priority. */
    private final Map<Float, Item<C>> items = new HashMap<>();

    /** id to priority, for replace-on-readd and removal. */
    private final Map<String, Float> slots = new HashMap<>();

    /** Point ids whose renderer threw — one warning per renderer, cleared on re-add. */
    private final Set<String> warnedRenderers = new HashSet<>();

    public ActionbarBoard(JManhuntLogger log, String boardName, int minPriority, int maxPriority) {
        this.log = log;
        this.boardName = boardName;
        this.minPriority = minPriority;
        this.maxPriority = maxPriority;
    }

    /**
     * Registers a render point at the requested priority and returns the priority it actually
     * holds. Out-of-range priorities clamp to the board's range. When the priority slot is taken,
     * the new point takes the first free slot below it at half-step offsets (1/2, 1/4, ...) and a
     * severe warning names the holder; if all of those are taken too, the holder is overwritten.
     */
    public synchronized float add(String id, int priority, Function<C, Component> render) {
        // Null ids and renderers are rejected before anything is removed.
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(render, "render");
        // Re-adding an id first frees its old slot, so an id never holds two priorities.
        remove(id); // replace-on-readd
        // Clamped before lookup, so out-of-range values compete for the edge slots.
        float want = Math.min(maxPriority, Math.max(minPriority, priority));
        Item<C> taken = items.get(want);
        if (taken == null) {
            put(id, want, render);
            return want;
        }
        // Probe the half-step slots below the taken priority for a free one.
        Float free = null;
        for (int probe = 0; probe < MAX_PROBES; probe++) {
            // Candidates are want minus 1/2, 1/4, ... down to 1/1024. Example: priority 5 taken
            // tries 4.5, then 4.75, then 4.875. All are exact in float, so map lookups match.
            float candidate = want - (float) (1.0 / (1 << (probe + 1)));
            if (!items.containsKey(candidate)) {
                free = candidate;
                break;
            }
        }
        if (free == null) {
            // Only the slot at the requested priority is evicted; the probe slots keep their
            // holders.
            Item<C> evicted = items.remove(want);
            slots.remove(evicted.id());
            // The evicted id's warning flag is dropped so a later re-add warns again if it throws.
            warnedRenderers.remove(evicted.id());
            log.severe(
                    boardName
                            + " priority "
                            + priority
                            + " for '"
                            + id
                            + "' failed ten halves; overwrote '"
                            + evicted.id()
                            + "'.");
            put(id, want, render);
            return want;
        }
        log.severe(
                boardName
                        + " priority "
                        + priority
                        + " taken by '"
                        + taken.id()
                        + "'; '"
                        + id
                        + "' placed at "
                        + free
                        + ".");
        put(id, free, render);
        return free;
    }

    /** Removes a point by id. Returns whether it was registered. */
    public synchronized boolean remove(String id) {
        Float slot = slots.remove(id);
        if (slot == null) return false;
        items.remove(slot);
        warnedRenderers.remove(id);
        return true;
    }

    /**
     * Renders every registered point against {@code context}, lowest priority first, skipping
     * points that produce nothing. A point whose renderer throws is omitted from that render
     * and warned exactly once. Returns {@link Component#empty()} when nothing renders.
     */
    public synchronized Component render(C context, Component separator) {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(separator, "separator");
        // Sorted ascending, so a lower priority renders further left.
        List<Float> order = new ArrayList<>(items.keySet());
        order.sort(java.lang.Float::compare);
        Component line = null;
        for (Float slot : order) {
            Item<C> item = items.get(slot);
            Component part;
            try {
                part = item.render().apply(context);
            } catch (LinkageError | RuntimeException broken) {
                // LinkageError is caught too, so a renderer built against a mismatched
                // API cannot break the render.
                if (warnedRenderers.add(item.id())) {
                    log.warning(
                            boardName + " point '" + item.id() + "' threw and hides until re-added.");
                }
                continue;
            }
            // Null and empty parts are skipped, so separators never double up.
            if (part == null || part.equals(Component.empty())) continue;
            line = line == null ? part : line.append(separator).append(part);
        }
        return line == null ? Component.empty() : line;
    }

    private void put(String id, float slot, Function<C, Component> render) {
        items.put(slot, new Item<>(id, slot, render));
        slots.put(id, slot);
    }
}
