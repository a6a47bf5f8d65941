/*
 * Checks icon text ahead of use and reports the first problem as a short message, following the
 * rules IconDataApplier uses when it draws. problem parses the text, checks the material, then
 * walks the groups in order and stops at the first failure. The group checks reuse the applier's
 * registry lookups and texture test, so both sides accept the same names. Any runtime exception
 * raised while checking becomes a generic message instead of escaping.
 */
package com.syvolor.jmanhunt.core;

import com.syvolor.jmanhunt.modifiers.ModifierStore;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import org.bukkit.DyeColor;
import org.bukkit.Material;

/** Validation for JMH icon data. */
public final class IconDataValidator {
  /**
   * Color is allowed by item type here, while the applier decides by meta type.
   */
  private static final Set<Material> LEATHERS =
      EnumSet.of(
          Material.LEATHER_HELMET,
          Material.LEATHER_CHESTPLATE,
          Material.LEATHER_LEGGINGS,
          Material.LEATHER_BOOTS,
          Material.LEATHER_HORSE_ARMOR);
  private static final Set<Material> POTIONS =
      EnumSet.of(Material.POTION, Material.SPLASH_POTION, Material.LINGERING_POTION);

  private IconDataValidator() {}

  /** Returns the first problem found in the icon data, or empty when there is none. */
  public static Optional<String> problem(String raw) {
    // Blank text means a plain, undecorated icon and is not a problem.
    if (raw == null || raw.isBlank()) return Optional.empty();
    try {
      IconData.Parsed parsed = IconData.parse(raw);
      Material material = ModifierStore.parseMaterial(parsed.material());
      if (material == null) {
        return Optional.of("unknown material '" + parsed.material() + "'");
      }
      // Material checks come before the bracket check, so an unknown material is reported ahead of
      // unbalanced brackets.
      if (material == Material.AIR || !material.isItem()) {
        return Optional.of("'" + parsed.material() + "' is not an item");
      }
      if (parsed.malformed()) return Optional.of("unbalanced brackets");
      for (IconData.Group group : parsed.groups()) {
        Optional<String> problem = groupProblem(material, group);
        if (problem.isPresent()) return problem;
      }
      return Optional.empty();
    } catch (RuntimeException bad) {
      return Optional.of("unreadable icon data");
    }
  }

  private static Optional<String> groupProblem(Material material, IconData.Group group) {
    if (group.isNested()) return nestedProblem(material, group);
    if (group.tokens().stream().allMatch(String::isBlank)) {
      return Optional.of("a group must contain a key and a value");
    }
    // The color and head keys are matched first; only after that does the material choose between
    // a banner layer and a trim.
    String key = group.tokens().get(0).strip().toLowerCase(java.util.Locale.ROOT);
    if (key.equals("color")) return colorProblem(material, group);
    if (key.equals("head")) return headProblem(material, group);
    if (isBanner(material)) return bannerLayerProblem(group);
    if (isArmor(material)) return trimProblem(group);
    return Optional.of("'" + material + "' does not support icon data");
  }

  private static Optional<String> nestedProblem(Material material, IconData.Group group) {
    // A group with nested layers may not also carry non-blank tokens, so "[[red, border], x]" is
    // refused.
    if (!group.tokens().stream().allMatch(String::isBlank)) {
      return Optional.of("a group must contain a key and a value");
    }
    if (!isBanner(material)) return Optional.of("'" + material + "' cannot use banner layers");
    // All given layers are counted before any is checked, so 17 layers fail here even if some of
    // them are invalid.
    if (group.nested().size() > IconDataApplier.MAX_BANNER_PATTERNS) {
      return Optional.of("at most " + IconDataApplier.MAX_BANNER_PATTERNS + " banner layers");
    }
    for (IconData.Group layer : group.nested()) {
      if (layer.isNested()) return Optional.of("banner layers read [[color, pattern], ...]");
      Optional<String> problem = bannerLayerProblem(layer);
      if (problem.isPresent()) return problem;
    }
    return Optional.empty();
  }

  private static Optional<String> colorProblem(Material material, IconData.Group group) {
    if (group.tokens().size() != 2 || group.tokens().get(1).isBlank()) {
      return Optional.of("color needs [color, hex]");
    }
    String hex = group.tokens().get(1).strip();
    if (hex.startsWith("#")) hex = hex.substring(1);
    // Each of the six characters must be a hex digit, so a leading '+' or '-' also fails.
    if (hex.length() != 6 || !isHex(hex)) {
      return Optional.of("invalid color '" + group.tokens().get(1).strip() + "'");
    }
    if (!LEATHERS.contains(material) && !POTIONS.contains(material)) {
      return Optional.of("'" + material + "' cannot use 'color'");
    }
    return Optional.empty();
  }

  private static Optional<String> headProblem(Material material, IconData.Group group) {
    if (group.tokens().size() != 2 || group.tokens().get(1).isBlank()) {
      return Optional.of("head needs [head, texture]");
    }
    // A texture passes if SolidHeadTextures knows the name or if it passes the applier's Base64
    // test; the material is checked only after that.
    if (SolidHeadTextures.lookup(group.tokens().get(1)).isEmpty()
        && !IconDataApplier.looksLikeTexture(group.tokens().get(1))) {
      return Optional.of("invalid head texture");
    }
    if (material != Material.PLAYER_HEAD) return Optional.of("'" + material + "' cannot use 'head'");
    return Optional.empty();
  }

  private static Optional<String> bannerLayerProblem(IconData.Group group) {
    if (group.tokens().size() != 2) return Optional.of("banner layers read [color, pattern]");
    try {
      DyeColor.valueOf(group.tokens().get(0).strip().toUpperCase(java.util.Locale.ROOT));
    } catch (IllegalArgumentException bad) {
      return Optional.of("unknown banner color '" + group.tokens().get(0).strip() + "'");
    }
    if (IconDataApplier.bannerPattern(group.tokens().get(1)) == null) {
      return Optional.of("unknown banner pattern '" + group.tokens().get(1).strip() + "'");
    }
    return Optional.empty();
  }

  private static Optional<String> trimProblem(IconData.Group group) {
    if (group.tokens().size() != 2) return Optional.of("trims read [material, pattern]");
    if (IconDataApplier.trimMaterial(group.tokens().get(0)) == null) {
      return Optional.of("unknown trim material '" + group.tokens().get(0).strip() + "'");
    }
    if (IconDataApplier.trimPattern(group.tokens().get(1)) == null) {
      return Optional.of("unknown trim pattern '" + group.tokens().get(1).strip() + "'");
    }
    return Optional.empty();
  }

  private static boolean isHex(String hex) {
    for (int index = 0; index < hex.length(); index++) {
      char digit = hex.charAt(index);
      boolean hexDigit =
          (digit >= '0' && digit <= '9') || (digit >= 'a' && digit <= 'f') || (digit >= 'A' && digit <= 'F');
      if (!hexDigit) return false;
    }
    return true;
  }

  /**
   * A banner is a name ending in _BANNER whose prefix is a DyeColor constant, as RED_BANNER gives
   * RED. RED_WALL_BANNER gives RED_WALL, which is no DyeColor, so wall banners fail.
   */
  private static boolean isBanner(Material material) {
    String name = material.name();
    if (!name.endsWith("_BANNER")) return false;
    try {
      DyeColor.valueOf(name.substring(0, name.length() - "_BANNER".length()));
      return true;
    } catch (IllegalArgumentException bad) {
      return false;
    }
  }

  /**
   * Matches armor by name suffix, plus WOLF_ARMOR. LEATHER_HORSE_ARMOR matches no suffix, so it
   * can take a color but not a trim.
   */
  private static boolean isArmor(Material material) {
    if (material == Material.WOLF_ARMOR) return true;
    String name = material.name();
    return name.endsWith("_HELMET")
        || name.endsWith("_CHESTPLATE")
        || name.endsWith("_LEGGINGS")
        || name.endsWith("_BOOTS");
  }
}
