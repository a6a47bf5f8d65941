package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.ClockRequest;
import com.syvolor.jmanhunt.command.CommandPlaceholders;
import com.syvolor.jmanhunt.command.CommandSyntax;
import com.syvolor.jmanhunt.command.QuietConsoleDispatch;
import com.syvolor.jmanhunt.command.SelectorExpansion;
import com.syvolor.jmanhunt.command.TagContext;
import com.syvolor.jmanhunt.command.TagDelay;
import com.syvolor.jmanhunt.command.TagProvenance;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.Ticks;
import com.syvolor.jmhvalidator.core.script.TagControlFlow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Runs a modifier's command lines: expands selectors, resolves placeholders,
 * honours {@code exit} and {@code <delay>}, and dispatches each line.
 */
final class ModifierLineRunner {

    /** What the runner needs from the manager. */
    record LineDeps(Supplier<Collection<String>> blocked, JManhuntLogger log,
               MatchQuery queries, IntervalDispatcher intervals) {
    }

    /** One concrete line: its source-line index plus the expanded command. */
    record ExpandedLine(int lineIndex, String source, String expanded) {
    }

    private final LineDeps deps;

    /**
     * Per match, the container names already warned about; clearMatch drops the set when the match
     * is done.
     */
    private final Map<Long, Set<String>> warnedDelayIntercept = new HashMap<>();

    ModifierLineRunner(LineDeps deps) {
        this.deps = deps;
    }

    // ---------------------------------------------------------------------
    // The runner
    // ---------------------------------------------------------------------

    /**
     * Run a modifier's line list for {@code player} (or the console when
     * {@code null}). Selectors are expanded first; a line that requests a
     * {@code <delay>} suspends the rest of the list until the delay elapses.
     */
    void run(List<String> commands, Player player, TagContext context, TagProvenance base) {
        runItems(expand(commands, context, base), 0, player, context, base);
    }

    /**
     * The delay control for one modifier in one match: schedules and cancels
     * delayed continuations through the interval dispatcher.
     */
    TagDelay.DelayControl delayControl(String name, String id, long matchId) {
        return new TagDelay.DelayControl() {
            @Override
            public void schedule(TagDelay.DelaySpec spec, Runnable continuation) {
                deps.intervals().scheduleDelay(
                        name, id, matchId, spec.id(), Ticks.secondsToTicks(spec.seconds()), continuation);
            }

            @Override
            public int cancel(String delayId) {
                return deps.intervals().cancelDelays(matchId, delayId);
            }
        };
    }

    /** Forget which delay-intercept warnings were already logged for the match. */
    void clearMatch(long matchId) {
        warnedDelayIntercept.remove(matchId);
    }

    /** Validate control-tag misuse and expand selectors in one pass. */
    private static List<ExpandedLine> expand(List<String> commands, TagContext context, TagProvenance base) {
        List<ExpandedLine> items = new ArrayList<>();
        for (int lineIndex = 0; lineIndex < commands.size(); lineIndex++) {
            final var command = commands.get(lineIndex);
            // Provenance is set before the blank and misuse checks so a warning points at the
            // right source line.
            context.setProvenance(base.withLine(lineIndex));
            if (command.isBlank()) {
                continue;
            }
            if (TagControlFlow.isExitMisuse(command)) {
                context.scope().warn("'exit' must stand alone on its line, skipping: " + command);
                continue;
            }
            // One source line can fan out into several expanded items that share its lineIndex,
            // which is what skipLine depends on.
            for (var expanded : SelectorExpansion.expandAllPlayers(command, context.scope())) {
                items.add(new ExpandedLine(lineIndex, command, expanded));
            }
        }
        return items;
    }

    /** Run expanded items in order; a delay schedules the remainder instead. */
    private void runItems(List<ExpandedLine> items, int from, Player player,
                               TagContext context, TagProvenance base) {
        // Read the blocked list on every pass, so a delayed continuation
        // checks against the current list.
        final var blocked = deps.blocked().get();
        for (int pos = from; pos < items.size(); pos++) {
            var item = items.get(pos);
            context.setProvenance(base.withLine(item.lineIndex()));
            context.setCurrentLine(item.source());
            try {
                var playerName = player != null ? player.getName() : null;
                // The console gets 0, 0, 0 for the coordinate placeholders.
                double x = player != null ? player.getLocation().getX() : 0;
                double y = player != null ? player.getLocation().getY() : 0;
                double z = player != null ? player.getLocation().getZ() : 0;
                var parsed = CommandPlaceholders.replace(item.expanded(), playerName, x, y, z, context);
                // The game may run without a placeholder set (MatchModule builds it with none).
                if (playerName != null && context.placeholders() != null) {
                    parsed = context.placeholders().resolve(parsed, playerName);
                }
                if (TagControlFlow.isExit(parsed)) {
                    return; // early out: the rest of this command list is silently not run
                }
                // Misuse is checked again after substitution, since placeholders can produce an
                // exit that does not stand alone.
                if (TagControlFlow.isExitMisuse(parsed)) {
                    context.scope().warn("'exit' must stand alone on its line, skipping: " + item.source());
                    continue; // skip, do not bail — siblings still run
                }
                // A blocked command ends the whole remaining list, not only the current line.
                if (!dispatchLine(parsed, context, blocked, player)) {
                    return;
                }
                // The pending delay is taken after dispatch, so the line that asked for the delay
                // has already run before the tail is held back.
                var spec = context.takePendingDelay();
                if (spec == null) {
                    continue; // keep on going
                }
                // Defer the rest of the list until the delay elapses.
                scheduleRemainder(items, pos + 1, spec, player, context, base);
                return;
            } catch (Exception failed) {
                deps.log().severe("Failed to run command '%s'. Skipping..".formatted(item.source()), failed);
                // Skip the remaining expansions of the failed source line.
                pos = skipLine(items, pos);
            }
        }
    }

    /**
     * Schedule the suspended tail of a list so it re-enters
     * {@link #runItems}. The executing player is resolved again by name when
     * the delay elapses; if that player is no longer online the tail is
     * dropped.
     */
    private void scheduleRemainder(List<ExpandedLine> items, int from, TagDelay.DelaySpec spec, Player player,
                                        TagContext context, TagProvenance base) {
        // An intercept sink only covers the current pass; the scheduled tail runs without it,
        // hence the warning.
        if (context.interceptSink() != null) {
            warnDelayInterceptOnce(context.matchId(), context.containerId());
        }

        // The name is captured rather than the Player, so a rejoined player gets a fresh handle; a
        // console run resumes with null.
        final var executor = player == null ? null : player.getName();
        context.delayControl().schedule(spec, () -> {
            var live = executor == null ? null : Bukkit.getPlayerExact(executor);
            if (executor != null && live == null) {
                return; // the executor went offline
            }
            runItems(items, from, live, context, base);
        });
    }

    /**
     * Jump to the last item of the same source line (never past
     * {@code items.size()}); the outer loop's increment then lands on the
     * next line.
     */
    private static int skipLine(List<ExpandedLine> items, int pos) {
        final var line = items.get(pos).lineIndex();
        // The pos + 1 bound stops at the last item, so the outer loop ends cleanly at a list's
        // final line.
        while (pos + 1 < items.size() && items.get(pos + 1).lineIndex() == line) {
            pos++;
        }
        return pos;
    }

    /**
     * Dispatch one parsed line, at the player or from the console. Returns
     * {@code false} when a blocked command aborts the whole list, otherwise
     * {@code true}. Clock-bearing lines (see
     * {@link com.syvolor.jmanhunt.command.ClockRequest#isGatedLine}) are skipped
     * while more than one match is live.
     */
    private boolean dispatchLine(String parsed, TagContext context,
                                 Collection<String> blocked, Player player) {
        var dispatchable = TagControlFlow.dispatchableLine(parsed);
        // This bare "null" check runs before the block check, so such a line never aborts the
        // list.
        if (dispatchable.isPresent() && TagControlFlow.isPureNull(dispatchable.get())) {
            // A line that resolved to the bare token "null" would only fail
            // as an unknown command; skip it.
            deps.log().warning("Skipping command that resolved to pure \"null\" at "
                    + context.provenance().describe() + ".");
            return true;
        }
        if (dispatchable.isPresent()
                && CommandSyntax.isBlockedCommand(dispatchable.get(), blocked)) {
            deps.log().severe("Blocked blacklisted modifier command '" + dispatchable.get() + "' at "
                    + context.provenance().describe() + "; aborting the command list.");
            return false;
        }
        // Checked against the instances live at dispatch time.
        if (dispatchable.isPresent()
                && ClockRequest.isGatedLine(dispatchable.get())
                && deps.queries().liveInstances().size() > 1) {
            return true;
        }
        // An empty dispatchable result, such as a pure control line, is a no-op that continues the
        // list.
        if (dispatchable.isPresent()) {
            if (player == null) {
                QuietConsoleDispatch.dispatch(dispatchable.get());
            } else {
                QuietConsoleDispatch.dispatchAt(player, dispatchable.get());
            }
        }
        return true;
    }

    /**
     * Warns once per container per match when {@code <delay>} schedules the
     * tail of a list that is being intercepted: intercepts do not apply to
     * the delayed remainder.
     */
    private void warnDelayInterceptOnce(long matchId, String name) {
        // The warning is logged only the first time a name is added to the match's set.
        if (warnedDelayIntercept.computeIfAbsent(matchId, key -> new HashSet<>()).add(name)) {
            deps.log().warning("Modifier '" + name + "' pauses an interceptable list with <delay>; "
                    + "intercepts after the delay do not apply.");
        }
    }

}
