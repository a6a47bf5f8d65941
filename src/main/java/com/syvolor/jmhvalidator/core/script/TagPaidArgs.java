package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Detects literal tag args that use paid features: non-player stat keys with
 * a Bukkit type, effective {@code [key,value]} item attrs, and
 * {@code schematic:<id>} refs. Dynamic segments ({@code <…>} / {@code ?key?})
 * never match.
 */
public final class TagPaidArgs {

    private TagPaidArgs() {}

    /** Item-attr heads whose {@code args} may carry paid {@code [key,value]} attr lists. */
    private static final Set<String> ITEM_HEADS = Set.of("give", "rgive", "ggive", "dropitem", "intercept");

    /**
     * True if {@code args} for {@code head} contains a literal paid-feature
     * argument. The {@code <place>} case bounds the schematic-ref position by
     * segment count (2 or 4 segments).
     */
    public static boolean hasPaidArgs(String head, String args) {
        if (head == null || args == null) {
            return false;
        }
        // Heads are compared exactly, so callers must pass a lowercased head for the
        // case-sensitive match.
        if (head.equals("pstat") || head.equals("rstat")) {
            return hasPaidStatKey(args);
        }
        if (ITEM_HEADS.contains(head)) {
            return hasPaidItemAttrs(args);
        }
        if (head.equals("place")) {
            return hasPaidSchematic(args);
        }
        return false;
    }

    /** stat/rstat: the 2nd segment is a literal non-player stat key with a Bukkit type. */
    private static boolean hasPaidStatKey(String args) {
        List<String> parts = TagLists.splitTopLevel(args);
        // A single part has no key segment, so it cannot carry a paid stat key.
        if (parts.size() <= 1) {
            return false;
        }
        String key = unquoted(parts.get(1)).strip();
        // Empty and dynamic keys are skipped.
        if (key.isEmpty() || key.indexOf('<') >= 0 || key.indexOf('?') >= 0) {
            return false;
        }
        String k = TagStats.normalizeKey(key);
        // Both conditions are needed: player keys are never paid, and a non-player key is paid
        // only if it maps to a Bukkit type.
        return !TagStats.isPlayerKey(k) && TagStats.bukkitType(k).isPresent();
    }

    /**
     * Item attrs: a literal {@code [key,value]} position carries an effective
     * attr. Only a plausible bracket-attr is inspected — {@code [} ident
     * {@code ,} — so other brackets are skipped.
     */
    private static boolean hasPaidItemAttrs(String args) {
        // Every '[' is tried as a start, so nested lists such as [[tag,x]] are inspected at the
        // inner bracket too.
        for (int i = 0; i < args.length(); i++) {
            if (args.charAt(i) != '[') {
                continue;
            }
            int j = i + 1;
            // The key scan stops at ',', ']', '[', '<' or '>', so a dynamic key such as [<k>,v]
            // never reaches the comma check.
            while (j < args.length() && isKeyChar(args.charAt(j))) {
                j++;
            }
            // Require ident up to a ',' — a clean [key, value].
            if (j >= args.length() || args.charAt(j) != ',') {
                continue;
            }
            String key = unquoted(args.substring(i + 1, j)).strip().toLowerCase(Locale.ROOT);
            // Scanning starts after the comma at depth 1, so "[keep, true]" yields " true" as the
            // value.
            String inner = balancedListValue(args, j + 1);
            if (inner != null && isEffectiveAttr(key, inner)) {
                return true;
            }
        }
        return false;
    }

    /** True for a literal {@code tag} attr or a literal {@code keep} attr set to true. */
    private static boolean isEffectiveAttr(String key, String value) {
        String inner = unquoted(value).strip();
        // Blank or dynamic values are never effective, even for the tag key.
        if (inner.isEmpty() || inner.indexOf('<') >= 0 || inner.indexOf('?') >= 0) {
            return false;
        }
        if (key.equals("tag")) {
            return true;
        }
        if (key.equals("keep")) {
            return inner.equalsIgnoreCase("true");
        }
        return false;
    }

    /** Text from {@code from} up to the {@code ]} closing the enclosing list, or null. */
    private static String balancedListValue(String args, int from) {
        StringBuilder sb = new StringBuilder();
        char quote = 0;
        // Brackets inside quotes do not change depth, so "[tag, 'a]b']" returns " 'a]b'".
        for (int i = from, depth = 1; i < args.length(); i++) {
            char ch = args.charAt(i);
            if (quote != 0) {
                sb.append(ch);
                if (ch == quote) {
                    quote = 0;
                }
            } else if (ch == '"' || ch == '\'') {
                quote = ch;
                sb.append(ch);
            } else if (ch == '[') {
                depth++;
                sb.append(ch);
            } else if (ch == ']') {
                if (--depth == 0) {
                    return sb.toString();
                }
                sb.append(ch);
            } else {
                sb.append(ch);
            }
        }
        // An unclosed list yields null, which the caller treats as no attr.
        return null;
    }

    /**
     * place: {@code <place>} -> a literal {@code schematic:<id>} ref
     * (bounded by segment count 2/4, not by quote-balance).
     */
    private static boolean hasPaidSchematic(String args) {
        List<String> parts = TagLists.splitTopLevel(args);
        String arg;
        // Only 2- or 4-segment forms are checked; the ref is the last segment in both.
        if (parts.size() == 2) {
            arg = parts.get(1);
        } else if (parts.size() == 4) {
            arg = parts.get(3);
        } else {
            return false;
        }
        String ref = unquoted(arg).strip();
        // The prefix is matched case-insensitively and must be followed by at least one character,
        // so a bare "schematic:" is skipped.
        if (ref.length() <= "schematic:".length()
                || !ref.substring(0, "schematic:".length()).equalsIgnoreCase("schematic:")) {
            return false;
        }
        String id = ref.substring("schematic:".length()).strip();
        // Empty and dynamic ids are skipped.
        return !id.isEmpty() && id.indexOf('<') < 0 && id.indexOf('?') < 0;
    }

    private static boolean isKeyChar(char ch) {
        return ch != ',' && ch != ']' && ch != '[' && ch != '<' && ch != '>';
    }

    /** Strip one outer matched quote pair from a token. */
    private static String unquoted(String arg) {
        String t = arg.strip();
        if (t.length() >= 2
                && ((t.startsWith("\"") && t.endsWith("\"")) || (t.startsWith("'") && t.endsWith("'")))) {
            return t.substring(1, t.length() - 1);
        }
        return t;
    }
}
