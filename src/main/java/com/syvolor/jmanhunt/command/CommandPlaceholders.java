package com.syvolor.jmanhunt.command;

import com.syvolor.jmhvalidator.core.script.BracketCheck;
import com.syvolor.jmhvalidator.core.script.EngineEscapes;
import com.syvolor.jmhvalidator.core.script.TagHeads;
import com.syvolor.jmhvalidator.core.script.TagMath;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Resolves one modifier command line: the {@code ?player?}/{@code ?x?}/{@code ?y?}/{@code ?z?}
 * placeholders, then every tag, innermost first, each replaced by the text it yields. Tags the
 * runtime does not run (chat formatting, say) stay as written, with their nested tags resolved. A
 * malformed line is reported with its position and resolves to nothing, so its list goes on.
 */
public final class CommandPlaceholders {

    private CommandPlaceholders() {
    }

    /**
     * One argument read as a pick item: a bare value stripped, or one whole quoted value without its
     * quotes; empty for blank text or mixed quoting. The validator's reading.
     */
    public static Optional<String> parsePickItem(String raw) {
        return TagHeads.parsePickItem(raw);
    }

    /** The lowercased name before the first ':' of a tag body, e.g. {@code map.get}. */
    public static String tagName(String token) {
        return TagHeads.tagName(token);
    }

    /**
     * The line with its placeholders and tags resolved. The console passes a {@code null} player and
     * {@code 0, 0, 0}.
     */
    public static String replace(String line, String playerName, double x, double y, double z,
            TagContext context) {
        if (line == null) {
            return "";
        }
        // The check runs before placeholders are filled, so faults are judged on the line as
        // written and not on inserted names or numbers.
        if (malformed(line, context)) {
            return "";
        }
        // Without a player, the literal text "null" stands in the name for every tag that reads
        // it.
        String text = line.replace("?player?", playerName == null ? "null" : playerName)
                .replace("?x?", TagMath.formatNumber(x))
                .replace("?y?", TagMath.formatNumber(y))
                .replace("?z?", TagMath.formatNumber(z));
        // Escaped syntax chars are hidden from the tag scan and come back once the tags ran.
        return EngineEscapes.restore(resolve(EngineEscapes.substitute(text), context));
    }

    /**
     * Warns about a line whose brackets or tag args are malformed. The position is found in the
     * source line as written, which the provenance points at.
     */
    private static boolean malformed(String line, TagContext context) {
        // When the context has no current source line, the line itself is used to report
        // positions.
        String source = context.currentLine().isEmpty() ? line : context.currentLine();
        Optional<BracketCheck.Fault> fault = BracketCheck.firstFault(line);
        if (fault.isPresent()) {
            String what = fault.get().kind() == BracketCheck.FaultKind.UNCLOSED_OPEN
                    ? "an unclosed '<'" : "an unmatched '>'";
            Optional<BracketCheck.Fault> inSource = BracketCheck.firstFault(source);
            // If the source line shows no fault of its own, the warning names the provenance
            // without a position.
            String where = inSource.isPresent() ? ErrorLocate.at(context.provenance(), inSource.get().index() + 1)
                    : " at " + context.provenance().describe();
            context.scope().warn("Skipping a line with " + what + where + ": " + source);
            // A faulty line resolves to empty text, so the rest of its list still runs.
            return true;
        }
        Optional<String> error = com.syvolor.jmhvalidator.core.script.CommandSyntax.error(line);
        if (error.isEmpty()) {
            return false;
        }
        OptionalInt at = ErrorLocate.charInLine(source, error.get());
        String where = at.isPresent() ? ErrorLocate.at(context.provenance(), at.getAsInt())
                : " at " + context.provenance().describe();
        context.scope().warn(error.get() + " Skipping the line" + where + ": " + source);
        return true;
    }

    /** The text with every top-level tag replaced by what it yields, nested tags first. */
    static String resolve(String text, TagContext context) {
        // Only top-level spans are replaced here. Each span starts at its '<' and ends just past
        // its '>'. Nested tags resolve through the recursion on the arguments, and text between
        // spans is copied unchanged.
        List<int[]> spans = TagHeads.topLevelTagSpans(text);
        if (spans.isEmpty()) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        int done = 0;
        for (int[] span : spans) {
            out.append(text, done, span[0]);
            out.append(resolveTag(text.substring(span[0] + 1, span[1] - 1), context));
            done = span[1];
        }
        return out.append(text.substring(done)).toString();
    }

    /** What one tag body yields, or the tag as written when the runtime does not run it. */
    private static String resolveTag(String body, TagContext context) {
        String name = tagName(body);
        int colon = body.indexOf(':');
        // Control-flow tags are handled before their arguments resolve, so tags in a branch not
        // taken never run.
        if (TagFlow.isLazy(name)) {
            // Control flow runs the tags of the branch it takes only.
            return TagFlow.resolveLazy("<" + body + ">", name, colon < 0 ? null : body.substring(colon + 1), context);
        }
        String args = colon < 0 ? null : resolve(body.substring(colon + 1), context);
        String head = colon < 0 ? body : body.substring(0, colon);
        // The as-written form carries the already resolved arguments, so a tag left unrun still
        // has its nested tags resolved. Handlers get the raw tag for their warnings.
        String asWritten = "<" + head + (args == null ? "" : ":" + args) + ">";
        String tag = "<" + body + ">";
        // An unknown name runs as a user function when one exists; otherwise the tag stays as
        // written. Any random- name skips the known-tag check.
        if (!CommandSyntax.knownTags().contains(name) && !name.startsWith("random-")) {
            return context.function(name) == null ? asWritten : TagFlow.call(tag, name, args, context);
        }
        // The paid gate is checked before any handler runs. It warns once per tag name and leaves
        // the tag untouched.
        if (CommandSyntax.isPaidTag(name) && !context.paidGate().allowsPaidArgs()) {
            PaidArgGate gate = context.paidGate();
            gate.warnOnce(context.scope()::warn, "tag:" + name,
                    gate.upsell().refusalLog(gate.texts().getSubjectTag().replace("{tag}", name),
                            gate.texts().getBlockerPaidTags()) + " " + gate.texts().getTrailingLeavingUntouched());
            return asWritten;
        }
        // This must come before the random- prefix branch, which would otherwise take
        // random-biome.
        if (name.equals("random-biome")) {
            return SharedRandomRolls.biome(args == null ? head : head + ":" + args, args, context.scope().executorName(),
                    context.scope()::warn);
        }
        if (name.startsWith("random-")) {
            return MatchRandomRolls.roll(args == null ? head : head + ":" + args, context.scope().participants(),
                    ThreadLocalRandom.current(), context.scope()::warn, context.paidGate().allowsPaidArgs());
        }
        if (name.startsWith("map.") || name.startsWith("m.") || name.startsWith("maps.")) {
            return map(tag, name, args, context);
        }
        if (name.startsWith("particles.") || name.startsWith("parts.")) {
            return TagParticles.resolve(tag, name, args, context);
        }
        if (TagFlags.isFlagTag(name)) {
            return TagFlags.resolve(tag, name, args, context);
        }
        if (TagMessages.isMessageTag(name)) {
            return TagMessages.resolve(tag, name, args, context);
        }
        if (TagNumbers.isMathTag(name)) {
            return TagNumbers.resolve(tag, name, args, context);
        }
        if (TagEffects.isEffectTag(name)) {
            return TagEffects.resolve(tag, name, args, context);
        }
        if (TagListOps.isListOp(name)) {
            return TagListOps.resolve(tag, name, args, context);
        }
        if (name.startsWith("set.")) {
            return TagSets.resolve(tag, name, args, context);
        }
        if (TagPlayers.isPlayerRead(name)) {
            return TagPlayers.resolveRead(tag, name, args, context);
        }
        if (TagMaxHealth.isMaxHealthTag(name)) {
            return TagMaxHealth.resolve(tag, name, args, context);
        }
        if (TagSessions.isSessionTag(name)) {
            return TagSessions.resolve(tag, name, args, context);
        }
        if (TagRaycast.isCastTag(name)) {
            return TagRaycast.cast(tag, name, args, context);
        }
        if (TagRaycast.isSightTag(name)) {
            return TagRaycast.lineOfSight(tag, name, args, context);
        }
        if (TagFormat.isTimeFormat(name)) {
            return TagFormat.timeFormat(tag, name, args, context);
        }
        if (TagFormat.isListFormat(name)) {
            return TagFormat.listFormat(tag, name, args, context);
        }
        return switch (name) {
            case "all-players" -> {
                // Selectors expand before a line runs; one left here sits inside another tag.
                context.scope().warn("Tag <all-players> only expands at the top of a line: " + tag);
                // A misplaced selector yields "null", like the other failed tags.
                yield "null";
            }
            case "setting", "s" -> TagSettings.resolve(tag, name, args, context);
            case "args" -> TagFlow.args(tag, args, context);
            case "run" -> TagFlow.run(tag, args, context);
            case "len" -> TagListOps.len(tag, args, context);
            case "range" -> TagListOps.range(tag, args, context);
            case "format" -> TagFormat.format(tag, args, context);
            case "active-players" -> TagRoster.activePlayers(tag, args, context);
            case "prole" -> TagRoster.role(tag, args, context);
            case "plocation" -> TagRoster.location(tag, args, context);
            case "delay" -> TagDelay.resolveDelay(tag, args, context);
            case "delaycancel" -> TagDelay.resolveCancel(tag, args, context);
            case "setblock" -> TagBlocks.setblock(tag, args, context);
            case "place" -> TagBlocks.place(tag, args, context);
            case "summon", "spawn" -> TagSummon.resolve(tag, name, args, context);
            case "getblock" -> TagBlocks.getblock(tag, args, context);
            case "issolid" -> TagBlocks.issolid(tag, args, context);
            case "fill" -> TagFill.resolve(tag, args, context);
            case "replace" -> TagReplace.resolve(tag, args, context);
            case "phasitem", "rhasitem", "ghasitem" -> TagItems.hasItem(tag, name, args, context);
            case "pcountitem", "rcountitem", "gcountitem" -> TagItems.countItem(tag, name, args, context);
            case "pstat", "rstat", "gstat" -> TagStats.resolve(tag, name, args, context);
            case "kill" -> TagKill.resolve(tag, args, context);
            case "pdamage", "rdamage", "gdamage" -> TagKill.damage(tag, name, args, context);
            case "tp" -> TagLocations.teleport(tag, args, context);
            case "runblock" -> runblock(tag, args, context);
            case "cooldown" -> cooldown(tag, args, context);
            case "timeget", "timeset", "timeadd", "weatherget", "weatherset", "gamerule" ->
                    TagClock.resolve(tag, name, args, context);
            // Every name that reaches this point goes to the item ops.
            default -> TagItemOps.resolve(tag, name, args, context);
        };
    }

    /**
     * A map op: on a literal map, or on a stored flag when the map argument names one (see
     * {@link TagFlags#storedRef}), writing the changed map back.
     */
    private static String map(String tag, String name, String args, TagContext context) {
        List<String> segments = TagLists.splitTopLevel(args == null ? "" : args);
        // A first argument that is a list literal is the map itself. Anything else may name a
        // stored flag, whose map is changed and written back.
        Optional<TagFlags.FlagRef> stored = TagLists.isList(segments.get(0)) ? Optional.empty()
                : TagFlags.storedRef(segments.get(0));
        if (stored.isPresent()) {
            return TagMaps.writeBack(tag, name, stored.get().kind(), stored.get().key(),
                    segments.subList(1, segments.size()), context);
        }
        return TagMaps.resolve(tag, name, args, context);
    }

    /** {@code <runblock:behavior[,args..]>} runs a stage behavior; yields empty text. */
    private static String runblock(String tag, String args, TagContext context) {
        List<String> parts = TagLists.splitTopLevel(args == null ? "" : args);
        Optional<String> behavior = parsePickItem(parts.get(0));
        if (behavior.isEmpty() || behavior.get().isBlank()) {
            context.scope().warn("Tag <runblock> needs a behavior like <runblock:after>: " + tag);
            return "null";
        }
        List<String> callArgs = parts.subList(1, parts.size()).stream()
                .map(part -> parsePickItem(part).orElse(part.strip())).toList();
        RunBlockSink sink = context.runBlockSink() == null ? RunBlockSink.inert() : context.runBlockSink();
        sink.runBlock(context, behavior.get().strip(), callArgs);
        // The tag always leaves empty text in the line, whatever the behavior does.
        return "";
    }

    /**
     * {@code <cooldown:key,seconds>}: {@code true}, starting the cooldown, when the key is ready in
     * this match; {@code false} while it is cooling down.
     */
    private static String cooldown(String tag, String args, TagContext context) {
        List<String> parts = TagLists.splitTopLevel(args == null ? "" : args);
        if (parts.size() != 2) {
            context.scope().warn("Tag <cooldown> needs a key and seconds like <cooldown:blink,5>: " + tag);
            return "null";
        }
        Optional<String> key = parsePickItem(parts.get(0));
        Optional<Double> seconds = TagVectors.scalar(tag, "cooldown", parts.get(1), context);
        if (key.isEmpty() || key.get().isBlank() || seconds.isEmpty()) {
            // Only a bad key with readable seconds warns here. An unreadable seconds value returns
            // "null" without a warning from this method.
            if (seconds.isPresent()) {
                context.scope().warn("Tag <cooldown> needs a key like <cooldown:blink,5>: " + tag);
            }
            return "null";
        }
        if (seconds.get() < 0) {
            context.scope().warn("Tag <cooldown> needs 0 or more seconds: " + tag);
            return "null";
        }
        if (context.cooldowns() == null) {
            context.scope().warn("Tag <cooldown> needs a live match: " + tag);
            return "null";
        }
        // Each modifier keeps its own keys, so two modifiers may use the same name.
        String scoped = context.containerId() + ":" + key.get().strip();
        // Seconds are rounded to milliseconds, so 1.5 gives 1500 and 0.0004 gives 0. Keys are also
        // kept per match.
        return Boolean.toString(context.cooldowns().tryUse(context.matchId(), scoped, System.currentTimeMillis(),
                Math.round(seconds.get() * 1000)));
    }
}
