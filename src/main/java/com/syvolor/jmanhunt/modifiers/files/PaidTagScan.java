package com.syvolor.jmanhunt.modifiers.files;

import com.syvolor.jmanhunt.command.CommandSyntax;
import com.syvolor.jmanhunt.command.ItemSpec;
import com.syvolor.jmanhunt.command.TagLists;
import com.syvolor.jmanhunt.command.TagStats;
import com.syvolor.jmanhunt.modifiers.config.ModifierBehavior;
import com.syvolor.jmhvalidator.core.script.TagExpressions;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Finds the paid-edition tags a modifier's raw behavior lines use: paid tag heads, stat keys of
 * {@code pstat} / {@code rstat}, {@code place} schematics and the {@code tag} / {@code keep} attributes of
 * item tags. Tags nested inside another tag's arguments are found too. A line that fails to scan
 * contributes nothing.
 */
public final class PaidTagScan {

    // Item-tag heads whose arguments may carry [key,value] attributes.
    private static final Set<String> ITEM_HEADS = Set.of("give", "rgive", "ggive", "dropitem", "intercept");

    private PaidTagScan() {
    }

    /**
     * Every distinct paid tag found in {@code behavior}'s raw command lines, in order of first appearance.
     */
    public static List<String> scan(Map<String, ModifierBehavior> behavior) {
        // Insertion order gives first-appearance order and drops duplicates across blocks and
        // lines.
        Set<String> found = new LinkedHashSet<>();
        if (behavior == null) {
            return List.of();
        }
        for (ModifierBehavior block : behavior.values()) {
            if (block == null || block.getCommands() == null || block.getCommands().getLists() == null) {
                continue;
            }
            for (List<String> lines : block.getCommands().getLists().values()) {
                if (lines == null) {
                    continue;
                }
                for (String line : lines) {
                    scanLineInto(line, found);
                }
            }
        }
        return List.copyOf(found);
    }

    /**
     * Scans one raw line into {@code found}. A runtime failure while scanning is swallowed.
     */
    static void scanLineInto(String line, Set<String> found) {
        if (line == null) {
            return;
        }
        try {
            // Catching RuntimeException keeps one malformed line, such as bad substring bounds
            // from an odd tag, from aborting the whole scan.
            scanHeads(line, found);
        } catch (RuntimeException exception) {
            // A line that cannot be scanned adds no tags.
        }
    }

    private static void scanHeads(String line, Set<String> found) {
        int index = 0;
        while (index < line.length()) {
            if (line.charAt(index) != '<') {
                index++;
                continue;
            }
            int cursor = index + 1;
            while (cursor < line.length() && Character.isWhitespace(line.charAt(cursor))) {
                cursor++;
            }
            int headStart = cursor;
            while (cursor < line.length() && isHeadChar(line.charAt(cursor))) {
                cursor++;
            }
            int headEnd = cursor;
            // Heads are lowercased with Locale.ROOT so case differences match one tag and locale
            // rules cannot change letters.
            String head = line.substring(headStart, headEnd).toLowerCase(Locale.ROOT);
            while (cursor < line.length() && Character.isWhitespace(line.charAt(cursor))) {
                cursor++;
            }
            // Only "<head:" or "<head>" is a tag; "<" followed by anything else, such as a
            // comparison, is skipped.
            if (!head.isEmpty() && cursor < line.length()
                    && (line.charAt(cursor) == ':' || line.charAt(cursor) == '>')) {
                Integer close = TagExpressions.spanEnd(line, index);
                // An unclosed tag contributes nothing, including its nested tags reached through
                // arguments.
                if (close != null) {
                    if (CommandSyntax.isPaidTag(head)) {
                        found.add("<" + head + ">");
                    }
                    if (line.charAt(cursor) == ':') {
                        scanHeadArgs(line.substring(cursor + 1, close), head, found);
                    }
                }
            }
            // Resume right after the head so tags nested in the arguments are scanned too.
            index = headEnd;
        }
    }

    /** Scans the arguments of stat, item and place heads for the paid parts they may carry. */
    private static void scanHeadArgs(String args, String head, Set<String> found) {
        if (head.equals("pstat") || head.equals("rstat")) {
            // The stat key is the second top-level argument.
            scanStatKey(head, args, 1, found);
        } else if (ITEM_HEADS.contains(head)) {
            scanItemAttrs(args, found);
        } else if (head.equals("place")) {
            scanPlaceSchematic(args, found);
        }
    }

    /**
     * Records a literal {@code schematic:<id>} target of a {@code place} tag. Only the target argument is
     * read: the second of two arguments, or the fourth of four.
     */
    private static void scanPlaceSchematic(String args, Set<String> found) {
        List<String> parts = TagLists.splitTopLevel(args);
        String target;
        if (parts.size() == 2) {
            target = parts.get(1);
        } else if (parts.size() == 4) {
            target = parts.get(3);
        } else {
            return;
        }
        String raw = ItemSpec.unquoted(target).strip();
        // The prefix is compared case-insensitively; the length check also rejects a bare
        // "schematic:" with no id.
        if (raw.length() <= "schematic:".length()
                || !raw.substring(0, "schematic:".length()).equalsIgnoreCase("schematic:")) {
            return;
        }
        String id = raw.substring("schematic:".length()).strip();
        // An id containing "<" is computed at runtime, so it is not a literal to record.
        if (id.isEmpty() || id.indexOf('<') >= 0) {
            return;
        }
        // The recorded tag keeps the id's original case after the prefix.
        found.add("<place:schematic:" + id + ">");
    }

    /**
     * Records a literal stat key that is not a player key and maps to a Bukkit type.
     */
    private static void scanStatKey(String head, String args, int keyIndex, Set<String> found) {
        List<String> parts = TagLists.splitTopLevel(args);
        if (parts.size() <= keyIndex) {
            return;
        }
        String raw = ItemSpec.unquoted(parts.get(keyIndex)).strip();
        if (raw.isEmpty() || raw.indexOf('<') >= 0) {
            return;
        }
        String normalized = TagStats.normalizeKey(raw);
        // Only keys that resolve to a Bukkit type and are not player keys count; the raw spelling,
        // not the normalized key, is recorded.
        if (!TagStats.isPlayerKey(normalized) && !TagStats.bukkitType(normalized).isEmpty()) {
            found.add("<" + head + ":" + raw + ">");
        }
    }

    /**
     * Finds each {@code [key,value]} attribute in an item tag's arguments whose value makes it effective
     * and records the attribute key.
     */
    private static void scanItemAttrs(String args, Set<String> found) {
        int index = 0;
        while (index < args.length()) {
            if (args.charAt(index) != '[') {
                index++;
                continue;
            }
            int cursor = index + 1;
            while (cursor < args.length() && isKeyChar(args.charAt(cursor))) {
                cursor++;
            }
            // Brackets without a comma after the key, like "[x]", are not attributes.
            if (cursor < args.length() && args.charAt(cursor) == ',') {
                String key = ItemSpec.unquoted(args.substring(index + 1, cursor)).strip()
                        .toLowerCase(Locale.ROOT);
                String value = balancedListValue(args, cursor + 1);
                if (value != null && isEffectiveAttr(key, value)) {
                    found.add("[" + key + "]");
                }
            }
            // Advancing by one rather than past the list lets attributes nested inside this one's
            // value be found too.
            index++;
        }
    }

    /**
     * Only a literal, non-empty, placeholder-free value counts: any {@code tag} value, or a {@code keep}
     * value of {@code true}.
     */
    private static boolean isEffectiveAttr(String key, String value) {
        String unquoted = ItemSpec.unquoted(value).strip();
        if (unquoted.isEmpty() || unquoted.indexOf('<') >= 0) {
            return false;
        }
        if (key.equals("tag")) {
            return true;
        }
        return key.equals("keep") && unquoted.equalsIgnoreCase("true");
    }

    /**
     * The value of a {@code [key,...]} list starting just past its comma, to the matching top-level {@code ]},
     * or {@code null} when the list never closes. Quotes are balanced so a {@code ]} inside {@code "..."} is
     * not mistaken for the end.
     */
    private static String balancedListValue(String args, int from) {
        StringBuilder current = new StringBuilder();
        char quote = 0;
        // Depth starts at 1 for the already-opened "[" so only its matching "]" returns; e.g.
        // "a,[b]]" yields "a,[b]".
        int depth = 1;
        for (int index = from; index < args.length(); index++) {
            char letter = args.charAt(index);
            if (quote != 0) {
                current.append(letter);
                // Inside quotes only the same quote closes, so a "'" within "..." is plain text.
                if (letter == quote) {
                    quote = 0;
                }
            } else if (letter == '"' || letter == '\'') {
                quote = letter;
                current.append(letter);
            } else if (letter == '[') {
                depth++;
                current.append(letter);
            } else if (letter == ']') {
                if (--depth == 0) {
                    return current.toString();
                }
                current.append(letter);
            } else {
                current.append(letter);
            }
        }
        return null;
    }

    private static boolean isHeadChar(char letter) {
        return Character.isLetterOrDigit(letter) || letter == '.' || letter == '-' || letter == '_';
    }

    /** Characters allowed in an attribute key. */
    private static boolean isKeyChar(char letter) {
        return letter != ',' && letter != ']' && letter != '[' && letter != '<' && letter != '>';
    }
}
