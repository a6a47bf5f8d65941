/*
 * Checks the argument text of the plos, rlos and glos tags. glos takes 1 to 3 parts and every
 * other name takes 2 to 4, with up to two optional trailing parts read as maxdist and maxangle.
 * After the count and quote checks, only parts that are plain finite numbers are range-checked.
 */
package com.syvolor.jmhvalidator.core.script;

import java.util.List;
import java.util.Optional;

/** Arity and literal-numeric checks for <plos>, <rlos>, and <glos>. */
public final class TagPlos {

  private TagPlos() {}

  public static Optional<String> opError(String name, String args) {
    int floor = name.equals("glos") ? 1 : 2;
    int ceiling = name.equals("glos") ? 3 : 4;
    String range = name.equals("glos") ? "1 to 3 args" : "2 to 4 args";
    if (args == null || args.isBlank()) {
      return Optional.of("Tag <" + name + "> needs " + range + " like " + example(name) + ".");
    }
    List<String> parts = TagLists.splitTopLevel(args);
    if (parts.size() < floor || parts.size() > ceiling) {
      return Optional.of("Tag <" + name + "> needs " + range + " like " + example(name) + ".");
    }
    for (String part : parts) {
      if (TagHeads.parsePickItem(part).isEmpty() && !part.isBlank()) {
        return Optional.of("Tag <" + name + "> mixes quotes.");
      }
    }
    // The optional parts are counted past the required ones. For plos with 4 parts, options is 2,
    // so maxdist is at index 2 and maxangle at index 3. For glos with 2 parts, options is 1 and
    // maxdist is at index 1.
    int options = parts.size() - floor;
    if (options > 0) {
      Double dist = literalLimit(parts.get(parts.size() - options));
      if (dist != null && dist <= 0) {
        return Optional.of("Tag <" + name + "> needs a positive maxdist.");
      }
      if (options > 1) {
        Double angle = literalLimit(parts.get(parts.size() - 1));
        if (angle != null && (angle < 0 || angle > 180)) {
          return Optional.of("Tag <" + name + "> maxangle clamps to 0..180.");
        }
      }
    }
    return Optional.empty();
  }

  /**
   * Returns null for a part containing "<", for text Double.parseDouble rejects, and for NaN or
   * infinity, so such parts skip the range checks.
   */
  private static Double literalLimit(String part) {
    if (part.contains("<")) return null;
    try {
      double value = Double.parseDouble(part.strip());
      return Double.isFinite(value) ? value : null;
    } catch (NumberFormatException unparsable) {
      return null;
    }
  }

  public static String example(String name) {
    return switch (name) {
      case "rlos" -> "<rlos:role,target,maxdist,maxangle>";
      case "glos" -> "<glos:target,maxdist,maxangle>";
      default -> "<plos:player,target,maxdist,maxangle>";
    };
  }

  public static String example() {
    return example("plos");
  }
}
