package com.syvolor.jmanhunt.command;

import com.syvolor.jmhvalidator.core.script.TagStats.BukkitStatType;

import java.util.List;
import java.util.Optional;

/**
 * The stat tags at runtime: {@code <pstat:player,key>}, {@code <rstat:role,key>} and
 * {@code <gstat:key>}, read through the context's {@link StatValues}. The key registry is the
 * validator's {@link com.syvolor.jmhvalidator.core.script.TagStats}; a Bukkit statistic key needs the
 * paid edition.
 */
public final class TagStats {

    private TagStats() {
    }

    /** Lowercases and strips a stat key. */
    public static String normalizeKey(String key) {
        return com.syvolor.jmhvalidator.core.script.TagStats.normalizeKey(key);
    }

    /** Whether a normalized key is a player stat. */
    public static boolean isPlayerKey(String normalized) {
        return com.syvolor.jmhvalidator.core.script.TagStats.isPlayerKey(normalized);
    }

    /** The qualifier type of a Bukkit statistic key, or empty for an unknown name. */
    public static Optional<BukkitStatType> bukkitType(String normalized) {
        return com.syvolor.jmhvalidator.core.script.TagStats.bukkitType(normalized);
    }

    /** Runs one stat tag. */
    static String resolve(String tag, String name, String args, TagContext context) {
        // Null args give no parts and fall into the arity warning.
        List<String> parts = args == null ? List.of() : TagLists.splitTopLevel(args);
        boolean global = name.equals("gstat");
        if (parts.size() != (global ? 1 : 2)) {
            context.scope().warn("Tag <" + name + "> needs " + (global ? "a key like <gstat:duration>"
                    : "a " + (name.equals("rstat") ? "role" : "player") + " and a key like <" + name
                    + ":" + (name.equals("rstat") ? "hunter" : "Steve") + ",health>") + ": " + tag);
            return "null";
        }
        // The key is always the last part, for gstat and the two-part forms alike.
        String key = normalizeKey(CommandPlaceholders.parsePickItem(parts.get(parts.size() - 1)).orElse(""));
        if (context.statValues() == null) {
            context.scope().warn("Tag <" + name + "> needs a live match: " + tag);
            return "null";
        }
        if (global) {
            return context.statValues().global(key).orElseGet(() -> {
                context.scope().warn("Tag <gstat> key '" + key + "' is unknown: " + tag);
                return "null";
            });
        }
        // Player keys are never gated; only a known Bukkit key is, without paid args.
        if (!isPlayerKey(key) && bukkitType(key).isPresent() && !context.paidGate().allowsPaidArgs()) {
            PaidArgGate gate = context.paidGate();
            gate.warnOnce(context.scope()::warn, "stat:" + key,
                    gate.upsell().refusalLog(gate.texts().getSubjectTagKey().replace("{tag}", name)
                            .replace("{key}", key), gate.texts().getBlockerBukkitStats())
                            + " " + gate.texts().getTrailingResolvingEmpty());
            // A refused Bukkit key yields empty text rather than null, warning once per key.
            return "";
        }
        if (name.equals("rstat")) {
            // rstat fans out over the role with joined results, one entry per member, null where a
            // read failed.
            return TagSelectors.fanOut(tag, context, name, args, true, (member, tail) -> read(tag, member, key, context));
        }
        // The player name is stripped but not checked for participation.
        String player = CommandPlaceholders.parsePickItem(parts.get(0)).orElse("").strip();
        return read(tag, player, key, context);
    }

    private static String read(String tag, String player, String key, TagContext context) {
        return context.statValues().player(player, key).orElseGet(() -> {
            // The warning names pstat even when reached through rstat.
            context.scope().warn("Tag <pstat> could not read '" + key + "' for '" + player + "': " + tag);
            return "null";
        });
    }
}
