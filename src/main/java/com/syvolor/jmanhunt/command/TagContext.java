package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.core.JManhuntPlaceholders;
import com.syvolor.jmanhunt.particles.ParticleRequest;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * What one run of a modifier's command list works with: who it runs for, the match it belongs to,
 * the edition gate, the sinks through which tags act on the match, and the line being run. A sink
 * is {@code null} where there is no live match to act on; the tags then warn and yield their
 * fallback.
 */
public final class TagContext {

    /**
     * The match-side seams the tags act through; any may be {@code null}.
     *
     * @param placeholders the server placeholders a player line is resolved with
     * @param players      give, kill and teleport by player name
     * @param roster       where the named players stand
     * @param stats        the stat tags' values
     * @param flags        the flag tags' memory
     * @param cooldowns    the cooldown tag's memory
     * @param delays       schedules and cancels {@code <delay>} pauses
     * @param place        places one block or build; answers whether it did
     * @param drop         drops items; answers whether it did
     * @param clock        changes time, weather or a gamerule; answers whether it did
     * @param blocks       reads the block at a spot
     * @param particles    emits particles for a modifier id
     * @param particleCancel cancels a particle effect by id and namespace
     * @param fill         fills a cuboid
     * @param replace      replaces blocks in a cuboid
     * @param runBlock     runs a stage behavior for {@code <runblock>}
     * @param settings     a modifier's setting value by modifier id and setting path, {@code null}
     *                     when the setting is unknown
     * @param messages     sends chat, titles and sounds to the match's players
     * @param effects      keeps the {@code pfx} tags' potion-effect entries
     * @param movement     the {@code pismoving} tags' last seen spots
     * @param ghosts       the {@code pghost} tags' sessions
     * @param displays     the {@code display} tags' entities
     * @param summon       summons a mob for a tag (given as written); answers whether it came
     */
    public record Sinks(JManhuntPlaceholders placeholders, PlayerSinks players, RosterValues roster,
                        StatValues stats, FlagStore flags, TagCooldownStore cooldowns,
                        TagDelay.DelayControl delays, Function<PlaceRequest, Boolean> place,
                        Function<DropRequest, Boolean> drop, Function<ClockRequest, Boolean> clock,
                        Function<BlockReadRequest, Optional<String>> blocks,
                        BiConsumer<ParticleRequest, String> particles, BiConsumer<String, String> particleCancel,
                        Consumer<TagFill.FillRequest> fill,
                        Consumer<TagReplace.ReplaceRequest> replace, RunBlockSink runBlock,
                        BiFunction<String, String, String> settings, MessageSinks messages,
                        EffectSinks effects, TagMovementStore movement, GhostSessions ghosts,
                        DisplaySessions displays, BiFunction<SummonRequest, String, Boolean> summon) {
    }

    private final ModifierTagScope scope;
    private final long matchId;
    private final String containerId;
    private final PaidArgGate paidGate;
    private final Sinks sinks;
    private final Consumer<List<ItemSpec>> interceptSink;

    /** The functions {@code <def>} defined in this run, by lowercased name, with their bodies. */
    private Map<String, String> functions = new HashMap<>();
    /** The args of the function calls under way, innermost first. */
    private final Deque<List<String>> callArgs = new ArrayDeque<>();

    private TagProvenance provenance;
    private String currentLine = "";
    private TagDelay.DelaySpec pendingDelay;

    /**
     * @param containerId   the modifier (or behavior) the list belongs to
     * @param interceptSink where {@code <intercept>} hands its items, {@code null} outside an
     *                      interceptable block
     */
    public TagContext(ModifierTagScope scope, long matchId, String containerId, PaidArgGate paidGate, Sinks sinks,
                      Consumer<List<ItemSpec>> interceptSink) {
        this.scope = scope;
        this.matchId = matchId;
        this.containerId = containerId;
        this.paidGate = paidGate;
        this.sinks = sinks;
        this.interceptSink = interceptSink;
        // The other two parts stay empty until setProvenance is called.
        this.provenance = TagProvenance.of(containerId, "", "");
    }

    public ModifierTagScope scope() {
        return scope;
    }

    public long matchId() {
        return matchId;
    }

    public String containerId() {
        return containerId;
    }

    public PaidArgGate paidGate() {
        return paidGate;
    }

    public Consumer<List<ItemSpec>> interceptSink() {
        return interceptSink;
    }

    /** Where the line being run comes from. */
    public TagProvenance provenance() {
        return provenance;
    }

    public void setProvenance(TagProvenance provenance) {
        this.provenance = provenance;
    }

    /** The source text of the line being run, as written. */
    public String currentLine() {
        return currentLine;
    }

    public void setCurrentLine(String currentLine) {
        // Never null, so callers can use the text without a check.
        this.currentLine = currentLine == null ? "" : currentLine;
    }

    /**
     * Ask for a pause after the current line. One pause per line: a second {@code <delay>} in the
     * same line is dropped with a warning.
     */
    public void offerDelay(TagDelay.DelaySpec spec) {
        // The first delay of a line wins; later ones only warn.
        if (pendingDelay != null) {
            scope.warn("Only one <delay> runs per line; ignoring the later one at " + provenance.describe() + ".");
            return;
        }
        pendingDelay = spec;
    }

    /** The pause the last line asked for, cleared; {@code null} when none. */
    public TagDelay.DelaySpec takePendingDelay() {
        // Cleared on take, so a pause asked for by one line never carries over to the next.
        TagDelay.DelaySpec spec = pendingDelay;
        pendingDelay = null;
        return spec;
    }

    /**
     * Keep functions in {@code shared}: this run sees the functions already in it, and the runs
     * given the same map see the ones this run defines.
     */
    public void shareFunctions(Map<String, String> shared) {
        // The map is held, not copied, so functions this run defined before the call stay in the
        // old map and are no longer seen.
        this.functions = shared;
    }

    /** Define (or redefine) a function for the rest of this run. */
    public void defineFunction(String name, String body) {
        // The map does not fold case; callers pass the lowercased name that function looks up.
        functions.put(name, body);
    }

    /** The body of the function defined under the lowercased name, or {@code null}. */
    public String function(String name) {
        return functions.get(name);
    }

    /** The args of the innermost function call under way, or {@code null} outside a call. */
    public List<String> callArgs() {
        // ArrayDeque.peek yields null when no call is under way.
        return callArgs.peek();
    }

    /** How many function calls are under way. */
    public int callDepth() {
        return callArgs.size();
    }

    /** Enter a function call with its args. */
    public void enterCall(List<String> args) {
        // Each enterCall needs a matching leaveCall, or later calls read the wrong args.
        callArgs.push(args);
    }

    /** Leave the innermost function call. */
    public void leaveCall() {
        // pop throws when no call is under way, so this must follow an enterCall.
        callArgs.pop();
    }

    /** Read the block at a spot; warns and yields empty without a live match. */
    public Optional<String> readBlock(BlockReadRequest request) {
        // A null sink means there is no live match: warn and yield empty rather than fail.
        if (sinks.blocks() == null) {
            scope.warn("Tag <getblock> needs a live match to read blocks at " + provenance.describe() + ".");
            return Optional.empty();
        }
        return sinks.blocks().apply(request);
    }

    /** Emit particles for {@code modifierId}; warns without a live match. */
    public void emitParticles(ParticleRequest request, String modifierId) {
        if (sinks.particles() == null) {
            scope.warn("Tag <particles> needs a live match at " + provenance.describe() + ".");
            return;
        }
        sinks.particles().accept(request, modifierId);
    }

    /** Cancel the particle effect {@code id} of {@code namespace}; warns without a live match. */
    public void cancelParticles(String id, String namespace) {
        if (sinks.particleCancel() == null) {
            scope.warn("Tag <particles.cancel> needs a live match at " + provenance.describe() + ".");
            return;
        }
        sinks.particleCancel().accept(id, namespace);
    }

    /**
     * These accessors pass the sinks through unchanged, so each may be null without a live match
     * and callers check before use.
     */
    public JManhuntPlaceholders placeholders() {
        return sinks.placeholders();
    }

    public GhostSessions ghostSessions() {
        return sinks.ghosts();
    }

    public DisplaySessions displaySessions() {
        return sinks.displays();
    }

    public PlayerSinks playerSinks() {
        return sinks.players();
    }

    public RosterValues roster() {
        return sinks.roster();
    }

    public StatValues statValues() {
        return sinks.stats();
    }

    public FlagStore flags() {
        return sinks.flags();
    }

    public TagCooldownStore cooldowns() {
        return sinks.cooldowns();
    }

    public TagDelay.DelayControl delayControl() {
        return sinks.delays();
    }

    public Function<PlaceRequest, Boolean> placeSink() {
        return sinks.place();
    }

    public BiFunction<SummonRequest, String, Boolean> summonSink() {
        return sinks.summon();
    }

    public Function<DropRequest, Boolean> dropSink() {
        return sinks.drop();
    }

    public Function<ClockRequest, Boolean> clockSink() {
        return sinks.clock();
    }

    public Consumer<TagFill.FillRequest> fillSink() {
        return sinks.fill();
    }

    public Consumer<TagReplace.ReplaceRequest> replaceSink() {
        return sinks.replace();
    }

    public RunBlockSink runBlockSink() {
        return sinks.runBlock();
    }

    public BiFunction<String, String, String> settingValues() {
        return sinks.settings();
    }

    public MessageSinks messageSinks() {
        return sinks.messages();
    }

    public EffectSinks effectSinks() {
        return sinks.effects();
    }

    public TagMovementStore movement() {
        return sinks.movement();
    }
}
