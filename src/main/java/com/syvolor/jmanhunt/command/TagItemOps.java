package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.command.tags.paid.PaidTagItemOps;

import java.util.List;
import java.util.Optional;

/**
 * Item tag operations: live interception, spawned item entities, and inventory
 * effects.
 */
public final class TagItemOps {
    private TagItemOps() {
    }

    /**
     * Dispatches one item tag by its bare name; an unknown name is a programming error, so it
     * throws rather than warning like the per-tag parse failures do.
     */
    static String resolve(String tag, String name, String args, TagContext context) {
        return switch (name) {
            case "intercept" -> intercept(tag, args, context);
            case "dropitem" -> dropitem(tag, args, context);
            case "give" -> give(tag, args, context);
            case "itemtag" -> PaidTagItemOps.itemtag(tag, args, context);
            case "itemkeep" -> PaidTagItemOps.itemkeep(tag, args, context);
            // All role and global twins share one path, which splits the prefix off and checks
            // arity before delegating.
            case "rgive", "ggive",
                    "ritemtag", "gitemtag", "ritemkeep", "gitemkeep" -> twin(tag, name, args, context);
            default -> throw new IllegalArgumentException("Unknown item tag: " + name);
        };
    }

    /**
     * {@code <intercept:item>} — hand the item stacks to the current block's
     * intercept sink.
     */
    static String intercept(String tag, String args, TagContext context) {
        // A null args string is treated as empty, so the size check below warns instead of
        // throwing.
        List<String> segments = TagLists.splitTopLevel(args == null ? "" : args);
        if (segments.size() != 1) {
            context.scope().warn("Tag <intercept> needs 1 arg like <intercept:item>: " + tag);
            return "";
        }
        String segment = segments.get(0);

        // The payload is parsed before the sink check, so item parse warnings still appear when
        // the tag is used outside an interceptable block.
        List<ItemSpec> specs = ItemSpec.parsePayload(tag, "intercept", segment, context.scope(), context.paidGate());
        if (context.interceptSink() == null) {
            // Not inside an interceptable block: warn instead of doing nothing silently.
            context.scope().warn("Tag <intercept> runs only in an interceptable block "
                    + "(ON_MOB_KILLED, ON_BLOCK_BROKEN, ON_CRAFT_PREPARE, or ON_BLOCK_PLACED): " + tag);
            return "";
        }
        // Intercept always yields empty text, whether or not the sink accepted anything.
        context.interceptSink().accept(specs);
        return "";
    }

    /**
     * {@code <dropitem:location,item[,cooldown]>} — spawn the items at a location
     * with a cooldown (seconds, default {@code 0.5}, converted to ticks). Returns
     * empty on success and {@code null} otherwise.
     */
    static String dropitem(String tag, String args, TagContext context) {
        List<String> segments = TagLists.splitTopLevel(args == null ? "" : args);
        if (segments.size() != 2 && segments.size() != 3) {
            context.scope()
                    .warn("Tag <dropitem> needs 2 or 3 args like <dropitem:location,item,cooldown>: " + tag);
            // Unlike intercept, dropitem reports failure as the literal text "null" so scripts can
            // test the result.
            return "null";
        }
        Optional<TagParticles.PointRef> point = TagRaycast.point(tag, "dropitem", segments.get(0), context);
        // Items are parsed even when the point fails, so both sets of warnings surface from one
        // bad tag.
        List<ItemSpec> specs = ItemSpec.parsePayload(tag, "dropitem", segments.get(1), context.scope(),
                context.paidGate());

        // The cooldown is resolved before the point check so a bad cooldown also warns in the same
        // pass.
        Optional<Double> cooldown = cooldown(tag, segments, context);
        if (point.isEmpty() || cooldown.isEmpty()) {
            return "null";
        }
        if (context.dropSink() == null) {
            // No live match to spawn the drop into.
            context.scope().warn("Tag <dropitem> needs a live match to spawn drops: " + tag);
            return "null";
        }

        TagParticles.PointRef from = point.get();
        double[] coords = from.coords();
        // Seconds become ticks at 20 per second, rounded: the default 0.5 gives 10 ticks, and 0.26
        // gives 5.
        long ticks = Math.round(cooldown.get() * 20.0);
        DropRequest request = new DropRequest(from.world(), coords[0], coords[1], coords[2], specs,
                (int) Math.min(ticks, Integer.MAX_VALUE));
        if (context.dropSink().apply(request)) {
            return "";
        }
        return "null";
    }

    /**
     * The optional cooldown, in seconds, for {@code <dropitem>} — defaults to
     * {@code 0.5}; warns and yields
     * empty when it is not a non-negative scalar.
     */
    private static Optional<Double> cooldown(String tag, List<String> segments, TagContext context) {
        // With only two segments the cooldown is absent, and the 0.5 second default applies.
        if (segments.size() != 3) {
            return Optional.of(0.5);
        }
        Optional<Double> seconds = TagVectors.scalar(tag, "dropitem", segments.get(2), context);
        if (seconds.isEmpty()) {
            return Optional.empty();
        }
        // Zero is allowed, meaning no cooldown; only negative values are rejected.
        if (seconds.get() < 0) {
            context.scope().warn("Tag <dropitem> needs a non-negative cooldown in seconds: " + tag);
            return Optional.empty();
        }
        return seconds;
    }

    /**
     * {@code <give:player,item>} — deliver the items to a player; {@code
     * null} when they are offline.
     */
    static String give(String tag, String args, TagContext context) {
        List<String> segments = TagLists.splitTopLevel(args == null ? "" : args);
        if (segments.size() != 2) {
            context.scope().warn("Tag <give> needs 2 args like <give:player,item>: " + tag);
            return "null";
        }
        // The player name is stripped, so " Steve " and "Steve" address the same player.
        String name = segments.get(0).strip();
        if (name.isBlank()) {
            context.scope().warn("Tag <give> needs a player like <give:Steve,item>: " + tag);
            return "null";
        }
        List<ItemSpec> specs = ItemSpec.parsePayload(tag, "give", segments.get(1), context.scope(), context.paidGate());
        return giveSpecs(tag, "give", name, specs, context);
    }

    /**
     * Deliver {@code specs} (already parsed once) to online {@code name}, or warn
     * and yield {@code null} when offline.
     */
    private static String giveSpecs(String tag, String op, String name, List<ItemSpec> specs,
            TagContext context) {
        // The sink returns false when the player is offline; that is the only failure reported
        // here.
        if (context.playerSinks().give(name, specs)) {
            return "";
        }
        context.scope().warn("Tag <" + op + "> player '" + name + "' is offline: " + tag);
        return "null";
    }

    /**
     * The role ({@code r}) and global ({@code g}) twins of {@code <give>},
     * {@code <itemtag>} and {@code <itemkeep>}; global twins take one arg, role
     * twins two.
     */
    private static String twin(String tag, String name, String args, TagContext context) {
        String base = TagSelectors.baseHead(name);
        // A global twin such as ggive takes just the payload, and a role twin such as rgive takes
        // a role plus payload.
        int want = TagSelectors.isGlobalTwin(name) ? 1 : 2;

        // These segments come from the selector splitter rather than splitTopLevel, because the
        // role part may need its own parsing.
        List<String> segments = TagSelectors.splitArgs(args);
        if (segments.size() != want) {
            context.scope().warn("Tag <" + name + "> needs " + want + " args like " + example(name) + ": " + tag);
            return "null";
        }
        if (base.equals("give")) {
            // The payload is always the last segment, and it is parsed once before fanning out, so
            // every member receives the same specs without warnings repeating per member.
            List<ItemSpec> specs = ItemSpec.parsePayload(tag, name, segments.get(segments.size() - 1),
                    context.scope(), context.paidGate());
            return TagSelectors.fanOut(tag, context, name, args, false,
                    (member, tail) -> giveSpecs(tag, name, member, specs, context));
        }
        // The slot is validated once up front, so a bad slot fails the whole tag before any member
        // is touched.
        Optional<RosterValues.InventorySlot> slot = TagPlayers.parseSlot(tag, name,
                segments.get(segments.size() - 1), context);
        if (slot.isEmpty()) {
            return "null";
        }
        return PaidTagItemOps.itemTwin(tag, base, name, args, slot, context);
    }

    private static String example(String name) {
        return switch (name) {
            case "rgive" -> "<rgive:role,item>";
            case "ggive" -> "<ggive:item>";
            case "ritemtag" -> "<ritemtag:role,slot>";
            // itemkeep never reaches this helper through twin; any unlisted name falls to the
            // gitemtag example.
            case "itemkeep" -> "<itemkeep:player,slot>";
            case "ritemkeep" -> "<ritemkeep:role,slot>";
            case "gitemkeep" -> "<gitemkeep:slot>";
            default -> "<gitemtag:slot>";
        };
    }
}
