package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.ItemSpec;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.items.ItemStacks;
import com.syvolor.jmanhunt.items.PotionNames;
import com.syvolor.jmanhunt.message.MessageService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Runs a trigger's modifier behaviors and collects the result of those flagged
 * {@code options.intercept: true}. Any other behavior of the same trigger is fire-and-forget and
 * honors its delay; among intercepting behaviors, the last result reported wins.
 */
final class InterceptDispatch {

    /**
     * Runs one behavior of a modifier for the given targets. A non-null {@code sink} receives the
     * behavior's intercept result.
     */
    @FunctionalInterface
    interface BehaviorRunner {
        void run(
                String name, String id, List<Player> targets, long matchId,
                List<String> eventArgs, Set<String> arrivedVictims, Consumer<List<ItemSpec>> sink
        );
    }

    /** The winning intercept behavior and the item specs it returned. */
    private record InterceptWin(String name, List<ItemSpec> specs) {}

    private final IntervalDispatcher intervals;
    private final ConfigService config;
    private final MessageService messages;
    private final JManhuntLogger log;
    private final BehaviorRunner runner;

    /** Per match, the {@code behavior:id} keys already warned about an ignored delay. */
    private final Map<Long, Set<String>> warnedInterceptDelay = new HashMap<>();

    /** Per match, the intercept warnings already logged, keyed {@code behavior:message}. */
    private final Map<Long, Set<String>> warnedItemData = new HashMap<>();

    InterceptDispatch(IntervalDispatcher intervals, ConfigService config, MessageService messages,
            JManhuntLogger log, BehaviorRunner runner
    ) {
        this.intervals = intervals;
        this.config = config;
        this.messages = messages;
        this.log = log;
        this.runner = runner;
    }

    /** Run one trigger and return what its winning intercept behavior returned, as item stacks. */
    List<ItemStack> run(
            String triggerType, Player player, long matchId, List<String> eventArgs, boolean singleOnly
    ) {
        InterceptWin win = collect(triggerType, player, matchId, eventArgs);
        return buildInterception(matchId, triggerType, singleOnly, win);
    }

    /**
     * Run one trigger and return what its winning intercept behavior returned, as a block material:
     * empty when nothing intercepted or the result cannot become one.
     */
    Optional<Material> runBlock(String triggerType, Player player, long matchId, List<String> eventArgs) {
        InterceptWin win = collect(triggerType, player, matchId, eventArgs);
        return buildBlock(matchId, triggerType, win);
    }

    private InterceptWin collect(String triggerType, Player player, long matchId, List<String> eventArgs) {
        // A null player runs behaviors with no targets rather than skipping the trigger.
        List<Player> targets = player == null ? List.of() : List.of(player);
        // The last intercept result reported is the one kept.
        AtomicReference<InterceptWin> won = new AtomicReference<>();

        for (String name : intervals.enabledModifiers(matchId)) {
            for (String id : config.behaviorIds(name)) {
                if (!ModifierTriggers.runsOn(config.runsOn(name, id), triggerType)) {
                    continue;
                }
                // A non-intercept sibling is fire-and-forget and never observes the winner, so it
                // honors options.delay. An intercept behavior drops it for a runtime warning,
                // raised only after it returns a value (dispatchIntercepting below).
                if (!config.usesIntercept(name, id)) {
                    // Deferred runs pass a null sink, so even a late answer can never change the
                    // winner.
                    intervals.runDelayed(
                            name, id,
                            () -> runner.run(name, id, targets, matchId, eventArgs, new HashSet<>(), null),
                            matchId
                    );
                    continue;
                }
                // Intercept behaviors run in enabled-modifier then behavior order, and each later
                // answer overwrites the earlier one.
                dispatchIntercepting(name, id, targets, matchId, eventArgs, won);
            }
        }

        return won.get();
    }

    void clearMatch(long matchId) {
        warnedInterceptDelay.remove(matchId);
        warnedItemData.remove(matchId);
    }

    /**
     * Invoke one {@code options.intercept: true} behavior right away and record its result as this
     * trigger's winner.
     */
    private void dispatchIntercepting(
            String name, String id, List<Player> targets, long matchId, List<String> eventArgs,
            AtomicReference<InterceptWin> won
    ) {
        AtomicReference<List<ItemSpec>> collected = new AtomicReference<>();
        // The sink fires only if the behavior answers during this call; an answer given after it
        // returns is not seen by the caller.
        runner.run(name, id, targets, matchId, eventArgs, new HashSet<>(), specs -> {
            collected.set(specs);
            won.set(new InterceptWin(name, specs));
        });
        // An intercept behavior answered at once, so its delay was dropped before it started.
        if (collected.get() != null && config.delayTicks(name, id) > 0) {
            warnInterceptDelayOnce(matchId, name, id);
        }
    }

    /** Build a drop intercept's item stacks, refusing more than one on the single-item event. */
    private List<ItemStack> buildInterception(long matchId, String event, boolean singleOnly, InterceptWin win) {
        if (win == null) {
            return List.of();
        }
        // A single-item event refuses the whole answer rather than keeping its first spec.
        if (singleOnly && win.specs().size() > 1) {
            itemWarn(matchId, win.name()).accept(
                    "Tag <intercept> takes one item on " + event + "; keeping the original."
            );
            return List.of();
        }
        return ItemStacks.fromSpecs(
                win.specs(), itemWarn(matchId, win.name()), messages::parse,
                PotionNames.from(messages.modifiers())
        );
    }

    /**
     * Build a block-event intercept's material from the winner's single spec. One block is changed
     * per event, so more than one is refused; a {@code minecraft:} namespace is stripped by
     * {@link Material#matchMaterial}.
     */
    private Optional<Material> buildBlock(long matchId, String event, InterceptWin win) {
        // An empty spec list means no change, not air.
        if (win == null || win.specs().isEmpty()) {
            return Optional.empty();
        }
        if (win.specs().size() > 1) {
            itemWarn(matchId, win.name()).accept(
                    "Tag <intercept> takes one block on " + event + "; keeping the original."
            );
            return Optional.empty();
        }
        ItemSpec spec = win.specs().get(0);
        Material block = Material.matchMaterial(spec.material());
        if (block == null) {
            itemWarn(matchId, win.name()).accept(
                    "Tag <intercept> skips unknown block '" + spec.material() + "' on " + event
                    + "; keeping the original."
            );
            return Optional.empty();
        }
        // Air is a valid answer that clears the block, checked before isBlock so it is not
        // rejected as a non-block.
        if (block.isAir()) {
            return Optional.of(Material.AIR);
        }
        if (!block.isBlock()) {
            itemWarn(matchId, win.name()).accept(
                    "Tag <intercept> needs a block material on " + event + "; keeping the original."
            );
            return Optional.empty();
        }
        return Optional.of(block);
    }

    /** Log once, per match, that an intercept behavior dropped its delay for this trigger. */
    private void warnInterceptDelayOnce(long matchId, String name, String id) {
        String key = name + ":" + id;
        if (warnedInterceptDelay.computeIfAbsent(matchId, m -> new HashSet<>()).add(key)) {
            log.warning("Modifier '" + name + "' behavior '" + id
                    + "' intercepts, so options.delay is ignored.");
        }
    }

    /**
     * A sink that logs once per (behavior, message) within a match, so a bad intercept result is
     * not repeated on every subsequent fire.
     */
    Consumer<String> itemWarn(long matchId, String name) {
        return problem -> {
            // The key holds the full message text, so the same problem on another item or event is
            // logged again.
            String key = name + ":" + problem;
            if (warnedItemData.computeIfAbsent(matchId, m -> new HashSet<>()).add(key)) {
                log.warning(problem);
            }
        };
    }
}
