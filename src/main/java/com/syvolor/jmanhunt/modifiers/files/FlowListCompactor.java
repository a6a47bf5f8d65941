package com.syvolor.jmanhunt.modifiers.files;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites a block list under a {@code value} / {@code default} / {@code allowed} key inside a
 * {@code settings:} block onto one flow-style line, e.g. {@code value: [a, b, [c, d]]}.
 *
 * <p>The rewrite is conservative:
 * <ul>
 * <li>Only the {@code value} / {@code default} / {@code allowed} keys are touched, and only when a
 * {@code settings} key is among their ancestors.</li>
 * <li>Every item must be a plain scalar or a nested list of plain scalars. Anything else (a mapping, a
 * comment, a deeper structure, a scalar outside the plain character set) cancels the rewrite and the
 * original block is kept verbatim.</li>
 * <li>Items keep their original order.</li>
 * <li>The pass is idempotent: an already flow-styled {@code value:} has a non-empty value, so it is left
 * as it is.</li>
 * </ul>
 */
public final class FlowListCompactor {

    private static final Set<String> LIST_KEYS = Set.of("value", "default", "allowed");

    /**
     * Group 1 is the indent, group 2 the key name, group 3 everything after the first colon; a
     * line starting with a space-free "-", "#", "[" or "{" is not a key line.
     */
    private static final Pattern KEY_LINE = Pattern.compile("^(\\s*)([^\\s:#\\[{][^:]*):(.*)$");

    /**
     * Restricting scalars to this set keeps every rendered item valid without quoting inside a
     * flow list.
     */
    private static final Pattern PLAIN = Pattern.compile("[A-Za-z0-9_~+./-][A-Za-z0-9_~+./-]*");

    private FlowListCompactor() {
    }

    public static String compact(String yaml) {
        if (yaml == null || yaml.isBlank()) {
            return yaml;
        }
        boolean trailingNewline = yaml.endsWith("\n");
        List<String> lines = splitLines(yaml, trailingNewline);
        Deque<Frame> stack = new ArrayDeque<>();
        StringBuilder out = new StringBuilder(yaml.length());

        int index = 0;
        while (index < lines.size()) {
            String line = stripCarriage(lines.get(index));
            Matcher key = KEY_LINE.matcher(line);
            if (key.matches()) {
                // Key lines manage the stack themselves because a compacted key consumes its whole
                // block and the index jumps past it.
                index = appendKeyLine(lines, index, stack, out);
                continue;
            }
            // Blank lines are copied but never pop the stack, so a gap inside a block keeps its
            // ancestry.
            if (line.isBlank()) {
                out.append(line).append('\n');
                index++;
                continue;
            }
            // A non-key line such as a list item still closes every frame at its indent or deeper.
            popTo(stack, leadingSpaces(line));
            out.append(line).append('\n');
            index++;
        }

        return restoreTrailing(out.toString(), trailingNewline);
    }

    /**
     * Split into lines, dropping the empty element a trailing newline produces so it is not re-emitted.
     */
    private static List<String> splitLines(String yaml, boolean trailingNewline) {
        List<String> lines = new ArrayList<>(List.of(yaml.split("\n", -1)));
        if (trailingNewline && !lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        return lines;
    }

    private static void popTo(Deque<Frame> stack, int indent) {
        // Frames at the same indent are siblings, not ancestors, hence >= rather than >.
        while (!stack.isEmpty() && stack.peek().indent >= indent) {
            stack.pop();
        }
    }

    /**
     * Appends the key line, flow-compacting its value when it heads a settings list, and returns the index
     * of the next line to process. A key left on its own line still joins the block stack so a deeper key
     * is classified against its true ancestry.
     */
    private static int appendKeyLine(List<String> lines, int index, Deque<Frame> stack, StringBuilder out) {
        String line = stripCarriage(lines.get(index));
        Matcher key = KEY_LINE.matcher(line);
        // Always true here: the caller only calls this after KEY_LINE matched the same line.
        key.matches();
        int indent = key.group(1).length();
        String name = key.group(2).trim();
        popTo(stack, indent);

        // An inline value after the colon means the list is already flow-styled or scalar, which
        // keeps the pass idempotent.
        if (key.group(3).trim().isEmpty() && LIST_KEYS.contains(name) && underSettings(stack)) {
            int end = sequenceEnd(lines, index + 1, indent);
            String flow = flowBlock(lines, index + 1, end, indent);
            if (flow != null) {
                out.append(key.group(1)).append(name).append(": ").append(flow).append('\n');
                // The compacted key is still pushed so later lines at deeper indent see it as an
                // ancestor.
                stack.push(new Frame(indent, name));
                return end;
            }
        }

        out.append(line).append('\n');
        stack.push(new Frame(indent, name));
        return index + 1;
    }

    /** Drops the final newline when the input did not end with one. */
    private static String restoreTrailing(String result, boolean trailingNewline) {
        if (!trailingNewline && result.endsWith("\n")) {
            return result.substring(0, result.length() - 1);
        }
        return result;
    }

    private static boolean underSettings(Deque<Frame> stack) {
        for (Frame frame : stack) {
            if (frame.name.equals("settings")) {
                return true;
            }
        }
        return false;
    }

    /** The exclusive end of the sequence that follows an empty-valued key, by indentation. */
    private static int sequenceEnd(List<String> lines, int from, int keyIndent) {
        int index = from;
        while (index < lines.size()) {
            String line = stripCarriage(lines.get(index));
            if (line.isBlank() || line.trim().startsWith("#")) {
                index++;
                continue;
            }
            int indent = leadingSpaces(line);
            // YAML lets a sequence sit at its key's own indent, so "- " at keyIndent still belongs
            // to the block; any other line at that indent ends it.
            if (indent > keyIndent || (indent == keyIndent && line.substring(indent).startsWith("- "))) {
                index++;
                continue;
            }
            break;
        }
        return index;
    }

    /** The flow line for the block lines {@code [from, end)}, or {@code null} to keep the block verbatim. */
    private static String flowBlock(List<String> lines, int from, int end, int keyIndent) {
        List<Item> items = new ArrayList<>();
        int itemIndent = -1;
        for (int index = from; index < end; ) {
            // Comments and blank lines cancel the rewrite because the flow line would drop them.
            if (isIgnored(lines.get(index))) {
                return null;
            }
            if (itemIndent == -1) {
                itemIndent = leadingSpaces(stripCarriage(lines.get(index)));
                // Unreachable by the sequenceEnd bound in practice, but rejects items shallower
                // than the key.
                if (itemIndent < keyIndent) {
                    return null;
                }
            }
            Read read = readItem(lines, index, end, itemIndent);
            if (read == null) {
                return null;
            }
            items.add(read.item());
            index = read.next();
        }
        if (items.isEmpty()) {
            return null;
        }
        return renderItems(items);
    }

    private static boolean isIgnored(String raw) {
        String line = stripCarriage(raw);
        return line.isBlank() || line.trim().startsWith("#");
    }

    /**
     * Reads one item of a block: a scalar ({@code - x}) or a nested list of scalars ({@code - - x} followed
     * by {@code - y} lines two spaces deeper). Anything else cancels the rewrite.
     */
    private static Read readItem(List<String> lines, int index, int end, int itemIndent) {
        String line = stripCarriage(lines.get(index));
        int indent = leadingSpaces(line);
        String body = line.substring(indent);
        if (!body.startsWith("- ") || indent != itemIndent) {
            return null;
        }
        String rest = body.substring(2);
        if (!rest.startsWith("- ")) {
            // A colon means a mapping item, which has no flow rendering here.
            if (rest.contains(":")) {
                return null;
            }
            int next = index + 1;
            // A deeper continuation line after a scalar item is a multi-line value, so it cancels.
            if (next < end && !isIgnored(lines.get(next))
                    && leadingSpaces(stripCarriage(lines.get(next))) > itemIndent) {
                return null;
            }
            return new Read(new Item(false, List.of(rest.trim())), next);
        }

        List<String> nested = new ArrayList<>();
        nested.add(rest.substring(2).trim());
        int cursor = index + 1;
        while (cursor < end) {
            if (isIgnored(lines.get(cursor))) {
                return null;
            }
            String sub = stripCarriage(lines.get(cursor));
            int subIndent = leadingSpaces(sub);
            String subBody = sub.substring(subIndent);
            // Nested items must sit exactly two spaces deeper; e.g. "  - - a" then "    - b" gives
            // [a, b].
            if (subIndent != itemIndent + 2 || !subBody.startsWith("- ")) {
                break;
            }
            String scalar = subBody.substring(2).trim();
            // A third nesting level is rejected rather than rendered.
            if (scalar.startsWith("- ") || scalar.contains(":")) {
                return null;
            }
            nested.add(scalar);
            cursor++;
        }
        return new Read(new Item(true, nested), cursor);
    }

    /** Renders the items in order, or {@code null} if any scalar is not plain text. */
    private static String renderItems(List<Item> items) {
        List<String> rendered = new ArrayList<>(items.size());
        for (Item item : items) {
            for (String raw : item.scalars) {
                if (!PLAIN.matcher(raw).matches()) {
                    return null;
                }
            }
            // A nested item always renders in brackets, even with one scalar: "- - x" gives [x].
            rendered.add(item.nested ? "[" + String.join(", ", item.scalars) + "]" : item.scalars.get(0));
        }
        return "[" + String.join(", ", rendered) + "]";
    }

    private static String stripCarriage(String line) {
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    private static int leadingSpaces(String line) {
        int count = 0;
        while (count < line.length() && line.charAt(count) == ' ') {
            count++;
        }
        return count;
    }

    private record Frame(int indent, String name) {
    }

    /** One list item: a flat scalar, or a nested list of scalars. */
    private record Item(boolean nested, List<String> scalars) {
    }

    private record Read(Item item, int next) {
    }
}
