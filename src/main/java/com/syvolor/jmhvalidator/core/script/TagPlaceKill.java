/*
 * Checks the argument text of the place and kill tags and returns a human-readable reason, or
 * empty when the text passes. opError sends each tag name to its own checker and lets every other
 * name through. Both checkers split the text with TagLists.splitTopLevel and report a non-blank
 * part that TagHeads.parsePickItem rejects as mixed quotes. After that they check part count and
 * blank parts, and for kill the force flag.
 */
package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Optional;

/** Arity and structure checks for the <place> and <kill> tags. */
public final class TagPlaceKill {

  private TagPlaceKill() {}

  /** Empty when fine; else reason. Not for any other name. */
  public static Optional<String> opError(String name, String args) {
    return switch (name) {
      case "place" -> placeError(args);
      case "kill" -> killError(args);
      default -> Optional.empty();
    };
  }

  private static Optional<String> placeError(String args) {
    if (args == null || args.isBlank()) {
      return Optional.of("Tag <place> needs a loc and a target like <place:0 64 0,stone>.");
    }
    List<String> parts = TagLists.splitTopLevel(args);
    String target;
    // Two parts are read as loc then target. Four parts are accepted only when the first three
    // look like coordinates, so "1,64,-3,stone" gives target "stone", while "a,b,c,stone" gets the
    // generic error.
    if (parts.size() == 2) {
      // A blank loc skips this quote test and gets its own message on the next test.
      if (TagHeads.parsePickItem(parts.get(0)).isEmpty() && !parts.get(0).isBlank()) {
        return Optional.of("Tag <place> mixes quotes.");
      }
      if (parts.get(0).isBlank()) {
        return Optional.of("Tag <place> needs a loc like <place:0 64 0,stone>.");
      }
      target = parts.get(1);
    } else if (parts.size() == 4 && bareTriple(parts)) {
      target = parts.get(3);
    } else {
      return Optional.of("Tag <place> needs a loc and a target like <place:0 64 0,stone>.");
    }
    // The target is checked the same way in both branches. The three coordinate parts of the
    // four-part form are only shape-checked by coordShaped.
    if (TagHeads.parsePickItem(target).isEmpty() && !target.isBlank()) {
      return Optional.of("Tag <place> mixes quotes.");
    }
    if (target.isBlank()) {
      return Optional.of("Tag <place> needs a target like <place:0 64 0,stone>.");
    }
    return Optional.empty();
  }

  private static Optional<String> killError(String args) {
    if (args == null || args.isBlank()) {
      return Optional.of("Tag <kill> needs a player like <kill:Steve,Alex,true>.");
    }
    List<String> parts = TagLists.splitTopLevel(args);
    // One to three parts mean player, then optional killer, then optional force.
    if (parts.size() < 1 || parts.size() > 3) {
      return Optional.of("Tag <kill> needs 1 to 3 args like <kill:Steve,Alex,true>.");
    }
    for (String part : parts) {
      if (TagHeads.parsePickItem(part).isEmpty() && !part.isBlank()) {
        return Optional.of("Tag <kill> mixes quotes.");
      }
    }
    if (parts.get(0).isBlank()) {
      return Optional.of("Tag <kill> needs a player like <kill:Steve,Alex,true>.");
    }
    if (parts.size() >= 2 && parts.get(1).isBlank()) {
      return Optional.of("Tag <kill> needs a killer like <kill:Steve,Alex>.");
    }
    // After stripping, the force part must be true or false in any letter case, or contain a "?".
    // An empty parse result maps to an empty string and so fails.
    if (parts.size() == 3) {
      Optional<String> force = TagHeads.parsePickItem(parts.get(2));
      String value = force.map(String::strip).orElse("");
      if (!value.contains("?")
          && !value.equalsIgnoreCase("true")
          && !value.equalsIgnoreCase("false")) {
        return Optional.of("Tag <kill> force wants true or false.");
      }
    }
    return Optional.empty();
  }

  private static boolean bareTriple(List<String> parts) {
    return coordShaped(parts.get(0)) && coordShaped(parts.get(1)) && coordShaped(parts.get(2));
  }

  /**
   * Only the first non-space character is checked. "~5", "-3" and ".5" pass, while "x" and an
   * all-space part fail.
   */
  private static boolean coordShaped(String part) {
    String text = part.strip();
    if (text.isEmpty()) return false;
    char head = text.charAt(0);
    return head == '~' || head == '^' || head == '-' || head == '+'
        || head == '.' || (head >= '0' && head <= '9');
  }
}
