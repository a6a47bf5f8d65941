package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Routes one tag to the argument check of its family. Tags without a check give empty.
 */
public final class TagSyntaxErrors {

    /** The simple player, role and g-prefixed ops that TagPlayers checks. */
    private static final Set<String> PLAYER_OPS = Set.of(
            "pstate", "rstate", "gstate", "pstandingon", "rstandingon", "gstandingon",
            "pblock", "rblock", "gblock", "pismoving", "rismoving", "gismoving",
            "pisusinghanditem", "risusinghanditem", "gisusinghanditem",
            "premoveitem", "rremoveitem", "gremoveitem", "pdamage", "rdamage", "gdamage",
            "puuid", "ruuid", "guuid", "clearslot", "rclearslot", "gclearslot",
            "pfx.set", "rfx.set", "gfx.set", "pfx.get", "rfx.get", "gfx.get",
            "pfx.clear", "rfx.clear", "gfx.clear", "pfx.duration", "rfx.duration", "gfx.duration",
            "ptitle", "rtitle", "gtitle", "pactionbar.set", "ractionbar.set", "gactionbar.set",
            "pactionbar.clear", "ractionbar.clear", "gactionbar.clear",
            "pmaxhp.set", "rmaxhp.set", "gmaxhp.set", "pmaxhp.modify", "rmaxhp.modify", "gmaxhp.modify",
            "pmaxhp.get", "rmaxhp.get", "gmaxhp.get", "pmaxhp.clear", "rmaxhp.clear", "gmaxhp.clear",
            "pslot", "rslot", "gslot");

    /** The verbs of the map ops ({@code map.}, {@code m.}, {@code maps.}). */
    private static final Set<String> MAP_VERBS =
            Set.of("get", "add", "set", "remove", "contains", "keys", "values", "size", "clear");

    /** The verbs of the set ops ({@code set.}). */
    private static final Set<String> SET_VERBS = Set.of("add", "remove", "contains", "size", "clear", "tolist");

    private TagSyntaxErrors() {
    }

    /** A tag that takes nothing after its name; empty args after a ':' count as none. */
    public static Optional<String> noArgsError(String name, String args) {
        // Null means the tag had no ':'. Blank covers "<timeget:>" and "<timeget: >".
        if (args == null || args.isBlank()) {
            return Optional.empty();
        }
        return Optional.of("Tag <" + name + "> takes no args like <" + name + ">.");
    }

    /** {@code <summon:loc,mob[,extra..]>} (or {@code <spawn:..>}): a teleport-shaped loc and a mob. */
    private static Optional<String> summonError(String name, String args) {
        // Null args give no parts, so a bare <summon> gets the needs-loc-and-mob message. Parts
        // after the mob are never checked.
        List<String> parts = args == null ? List.of() : TagLists.splitTopLevel(args);
        if (parts.size() < 2 || parts.get(1).isBlank()) {
            return Optional.of("Tag <" + name + "> needs a loc and a mob like <" + name + ":[0, 64, 0, world],zombie>.");
        }
        // The loc message names the tag as written, so <spawn> errors say "spawn".
        return TagSinks.teleportLocationError(name, parts.get(0));
    }

    /**
     * The argument error of one tag, or empty.
     *
     * @param name the lowercased tag name
     * @param args the text after the first ':', or null when the tag has none
     */
    static Optional<String> error(String name, String args) {
        // The prefix families are tried before PLAYER_OPS and the switch, so any "set." or "map."
        // name never reaches them. "maps." needs its own test because it does not start with "m.".
        // An unknown verb here is an error, while an unknown tag name below gives empty.
        if (name.startsWith("map.") || name.startsWith("m.") || name.startsWith("maps.")) {
            return MAP_VERBS.contains(TagMaps.verb(name))
                    ? TagMaps.opError(name, args)
                    : Optional.of("Unknown map op: " + TagMaps.verb(name));
        }
        if (name.startsWith("set.")) {
            return SET_VERBS.contains(TagSets.verb(name))
                    ? TagSets.opError(name, args)
                    : Optional.of("Unknown set op: " + TagSets.verb(name));
        }
        if (name.startsWith("particles.") || name.startsWith("parts.")) {
            return TagParticles.opError(name, args);
        }
        if (name.startsWith("display.")) {
            return TagDisplay.opError(name, args);
        }
        // Player ops match by exact name, not by prefix, so a new p/r/g variant has to be added to
        // PLAYER_OPS.
        if (PLAYER_OPS.contains(name)) {
            return TagPlayers.opError(name, args);
        }
        return switch (name) {
            case "delay", "delaycancel" -> TagDelay.opError(name, args);
            case "setblock", "getblock", "issolid" -> TagBlocks.blocksError(name, args);
            case "fill" -> TagFill.fillError(name, args);
            case "replace" -> TagReplace.replaceError(name, args);
            case "format" -> TagFormat.syntaxError(name, args);
            case "give", "itemtag", "itemkeep", "rgive", "ritemtag", "ritemkeep",
                    "ggive", "gitemtag", "gitemkeep", "dropitem", "intercept" -> TagItemOps.opError(name, args);
            case "phasitem", "rhasitem", "ghasitem" -> TagItems.syntaxError(name, args);
            case "pcountitem", "rcountitem", "gcountitem" -> TagItems.countSyntaxError(name, args);
            case "pghost.enter", "pghost.exit", "pghost.control", "pisghost" -> TagPghost.opError(name, args);
            case "place", "kill" -> TagPlaceKill.opError(name, args);
            case "plos", "rlos", "glos" -> TagPlos.opError(name, args);
            case "random-sound", "random-effect", "random-enchant", "random-biome",
                    "random-hunter", "random-runner" -> TagRandomDraws.randomDrawError(name, args);
            case "raycast", "raycastext" -> TagRaycast.opError(name, args);
            case "runblock" -> TagRunBlock.opError(name, args);
            case "summon", "spawn" -> summonError(name, args);
            // settingError returns a nullable String, and a null result becomes empty.
            case "setting", "s" -> Optional.ofNullable(TagSettings.settingError(args));
            // The runtime refuses args on these reads with the same wording.
            case "timeget", "weatherget" -> noArgsError(name, args);
            // Unknown tags give no error here; this method only checks arguments.
            default -> Optional.empty();
        };
    }
}
