/*
 * Splits icon text into a material name and a list of bracketed extension groups. parse takes
 * everything before the first '[' as the material and then walks the rest. It uses matchingClose
 * to find where each group ends and parseGroup to read what is inside. parseGroup uses
 * splitTopLevel to cut on commas outside brackets and recurses into any element that is itself
 * bracketed. For example, "RED_BANNER [[red, stripe_top],[blue, border]]" gives material
 * RED_BANNER and one group with no tokens and two nested groups.
 */
package com.syvolor.jmanhunt.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses modifier icon declarations with optional JMH Icon Data extensions.
 */
public final class IconData {
  private IconData() {}

  /** Parsed JMH Icon Data extension group. */
  public record Group(List<String> tokens, List<Group> nested) {
    public Group {
      tokens = List.copyOf(tokens);
      nested = List.copyOf(nested);
    }

    public boolean isNested() {
      return !nested.isEmpty();
    }
  }

  /** Parsed icon declaration. */
  public record Parsed(String material, List<Group> groups, boolean malformed) {
    public Parsed {
      groups = List.copyOf(groups);
    }

    public boolean hasGroups() {
      return !groups.isEmpty();
    }
  }

  /**
   * @param raw raw icon text
   * @return parsed material and extension groups
   */
  public static Parsed parse(String raw) {
    // Null or blank text yields an empty material with no groups and is not flagged as malformed.
    if (raw == null || raw.isBlank()) return new Parsed("", List.of(), false);
    int open = raw.indexOf('[');
    if (open < 0) return new Parsed(raw.strip(), List.of(), false);

    String material = raw.substring(0, open).strip();
    List<Group> groups = new ArrayList<>();
    int index = open;
    boolean malformed = false;
    while (index < raw.length()) {
      char current = raw.charAt(index);
      if (current == '[') {
        int close = matchingClose(raw, index);
        // An unclosed bracket stops the scan; groups read before it are kept and the result is
        // flagged malformed.
        if (close < 0) {
          malformed = true;
          break;
        }
        groups.add(parseGroup(raw.substring(index + 1, close)));
        index = close + 1;
      } else if (Character.isWhitespace(current)) {
        index++;
      } else {
        malformed = true;
        break;
      }
    }
    return new Parsed(material, groups, malformed);
  }

  /**
   * @param raw raw icon text
   * @return the material part of the icon text
   */
  public static String materialName(String raw) {
    return parse(raw).material();
  }

  /**
   * Depth rises to 1 on the opening bracket itself, so the returned index is the bracket that
   * brings it back to 0; for "[a[b]]" from index 0 that is 5, and -1 means no match.
   */
  private static int matchingClose(String raw, int open) {
    int depth = 0;
    for (int index = open; index < raw.length(); index++) {
      char current = raw.charAt(index);
      if (current == '[') {
        depth++;
      } else if (current == ']') {
        depth--;
        if (depth == 0) return index;
      }
    }
    return -1;
  }

  private static Group parseGroup(String inside) {
    List<String> tokens = new ArrayList<>();
    List<Group> nested = new ArrayList<>();
    for (String element : splitTopLevel(inside)) {
      String stripped = element.strip();
      if (stripped.startsWith("[") && stripped.endsWith("]") && stripped.length() >= 2) {
        nested.add(parseGroup(stripped.substring(1, stripped.length() - 1)));
      } else {
        // Blank elements stay as tokens, so an empty group "[]" becomes one blank token, which
        // callers treat as an empty group.
        tokens.add(stripped);
      }
    }
    return new Group(tokens, nested);
  }

  private static List<String> splitTopLevel(String inside) {
    List<String> parts = new ArrayList<>();
    int depth = 0;
    int start = 0;
    for (int index = 0; index < inside.length(); index++) {
      char current = inside.charAt(index);
      if (current == '[') {
        depth++;
      } else if (current == ']') {
        // Depth is clamped at zero so a stray ']' cannot make later top-level commas count as
        // nested.
        depth = Math.max(0, depth - 1);
      } else if (current == ',' && depth == 0) {
        parts.add(inside.substring(start, index));
        start = index + 1;
      }
    }
    // The last part is always added, so n top-level commas give n+1 parts and a trailing comma
    // leaves a blank last part.
    parts.add(inside.substring(start));
    return parts;
  }
}
