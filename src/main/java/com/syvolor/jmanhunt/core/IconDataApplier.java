/*
 * Turns parsed icon text into display changes on an item that is already of the declared material:
 * dye colors for leather and potions, banner layers, armor trims and player-head textures. applyTo
 * parses the text and stops unless the material matches the stack. It then hands each group to
 * applyGroup, which picks a handler by the group's first token or, failing that, by nesting and
 * the meta type. Handlers edit one shared ItemMeta and report whether they changed it, so
 * setItemMeta runs once at most. Head textures write the profile component straight to the stack
 * instead. Every problem goes through a warning callback deduplicated by message text.
 */
package com.syvolor.jmanhunt.core;

import com.destroystokyo.paper.profile.ProfileProperty;
import com.syvolor.jmanhunt.modifiers.ModifierStore;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.ResolvableProfile;
import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Applies parsed JMH Icon Data to display-only item metadata.
 *
 * <p>Unsupported or malformed extensions are ignored after warning once per distinct message. The
 * vanilla material remains displayed.
 */
public final class IconDataApplier {
  /** Most banner patterns applied to one icon. */
  public static final int MAX_BANNER_PATTERNS = 16;

  private static final Set<Material> POTION_TYPES =
      EnumSet.of(Material.POTION, Material.SPLASH_POTION, Material.LINGERING_POTION);

  private IconDataApplier() {}

  /**
   * Applies valid JMH Icon Data to {@code stack}.
   *
   * @param stack fresh display item to mutate
   * @param raw raw icon string, optionally containing material-prefixed extensions
   * @param viewerId viewer UUID for the self-head fallback
   * @param viewerName viewer name for the self-head fallback
   * @param warned per-recipient warning dedupe set, or {@code null} for one-shot use
   * @param warn warning sink called once per warning key
   */
  public static void applyTo(
      ItemStack stack,
      String raw,
      UUID viewerId,
      String viewerName,
      Set<String> warned,
      Consumer<String> warn) {
    if (stack == null || raw == null || raw.isBlank()) return;
    IconData.Parsed parsed = IconData.parse(raw);
    Material declared = ModifierStore.parseMaterial(parsed.material());
    // The extensions only decorate the item and never change its type; an unknown material, or one
    // that differs from the stack, leaves the stack untouched.
    if (declared == null || declared != stack.getType()) return;

    // Without a caller set a fresh one is used, so messages are deduplicated within this call but
    // not across calls.
    Set<String> seen = warned != null ? warned : new HashSet<>();
    Consumer<String> once =
        message -> {
          // Set.add returns false for a message already seen, so each distinct text reaches warn
          // at most once; with a null warn it is still recorded.
          if (seen.add(message) && warn != null) warn.accept(message);
        };
    // A malformed icon still applies the groups parsed before the break.
    if (parsed.malformed()) {
      once.accept("Icon '" + raw + "' has malformed JMH Icon Data; showing the plain item.");
    }
    boolean head = stack.getType() == Material.PLAYER_HEAD;

    ItemMeta meta = stack.getItemMeta();
    // A player head with no groups shows the viewer's own head; other plain items need no changes.
    if (!parsed.hasGroups()) {
      if (head) applySelfHead(stack, meta, viewerId, viewerName);
      return;
    }
    if (meta == null) return;
    boolean touched = false;
    for (IconData.Group group : parsed.groups()) {
      // The |= lets every group run even after one succeeds, while remembering whether any group
      // changed the meta.
      touched |= applyGroup(stack, meta, group, raw, viewerId, viewerName, once);
    }
    // getItemMeta hands out a copy, so the edits made above take effect only when it is written
    // back here.
    if (touched) stack.setItemMeta(meta);
  }

  private static boolean applyGroup(
      ItemStack stack,
      ItemMeta meta,
      IconData.Group group,
      String raw,
      UUID viewerId,
      String viewerName,
      Consumer<String> warn) {
    // A flat group whose tokens are all blank, such as "[]" or "[ , ]", is skipped with a warning.
    if (!group.isNested() && group.tokens().stream().allMatch(String::isBlank)) {
      warn.accept("Icon '" + raw + "' has an empty JMH Icon Data group; ignoring it.");
      return false;
    }
    // Tokens are already stripped, and the key is lowercased so "COLOR" and "Head" also match.
    String kind = group.tokens().isEmpty() ? "" : group.tokens().get(0).toLowerCase(Locale.ROOT);
    if (kind.equals("color")) {
      return applyColor(stack, meta, group, raw, warn);
    }
    if (kind.equals("head")) {
      applyHeadTexture(stack, meta, group, raw, viewerId, viewerName, warn);
      // Head textures are written to the stack, not to the meta, so they never set the touched
      // flag.
      return false;
    }
    if (group.isNested()) {
      return applyBannerNested(meta, group, raw, stack.getType(), warn);
    }
    // A flat group with no known key is read by meta type: [color, pattern] for banners,
    // [material, pattern] for armor.
    if (meta instanceof BannerMeta) return applyBannerSingle((BannerMeta) meta, group, raw, warn);
    if (meta instanceof ArmorMeta) return applyTrim((ArmorMeta) meta, group, raw, stack.getType(), warn);
    warn.accept(stack.getType() + " does not support JMH Icon Data in '" + raw + "'; ignoring the data.");
    return false;
  }

  private static boolean applyColor(
      ItemStack stack, ItemMeta meta, IconData.Group group, String raw, Consumer<String> warn) {
    if (group.tokens().size() != 2 || group.tokens().get(1).isBlank()) {
      warn.accept("Icon '" + raw + "' needs [color, hex]; ignoring the data.");
      return false;
    }
    String hex = group.tokens().get(1).strip();
    if (hex.startsWith("#")) hex = hex.substring(1);
    final int rgb;
    try {
      // Only six hex digits are accepted, so "FFF" or an eight-digit value fails; "#FF8800"
      // becomes FF8800, which is 0xFF8800 = 16746496.
      if (hex.length() != 6) throw new NumberFormatException(hex);
      rgb = Integer.parseInt(hex, 16);
    } catch (NumberFormatException bad) {
      warn.accept("Icon '" + raw + "' has an invalid color '" + hex + "'; ignoring the data.");
      return false;
    }
    Color color = Color.fromRGB(rgb);
    if (meta instanceof LeatherArmorMeta leather) {
      leather.setColor(color);
      return true;
    }
    // Potion meta is used only for the three potion item types.
    if (meta instanceof PotionMeta potion && POTION_TYPES.contains(stack.getType())) {
      potion.setColor(color);
      return true;
    }
    warn.accept(stack.getType() + " does not support JMH Icon Data 'color' in '" + raw + "'; ignoring the data.");
    return false;
  }

  private static boolean applyBannerSingle(
      BannerMeta meta, IconData.Group group, String raw, Consumer<String> warn) {
    if (group.tokens().size() != 2) {
      warn.accept("Icon '" + raw + "' needs [color, pattern]; ignoring the data.");
      return false;
    }
    Pattern pattern = parsePattern(group.tokens().get(0), group.tokens().get(1), raw, warn);
    if (pattern == null) return false;
    // One flat group replaces all existing patterns with a single layer.
    meta.setPatterns(List.of(pattern));
    return true;
  }

  private static boolean applyBannerNested(
      ItemMeta meta, IconData.Group group, String raw, Material type, Consumer<String> warn) {
    if (!(meta instanceof BannerMeta)) {
      warn.accept(type + " does not support JMH Icon Data banner layers in '" + raw + "'; ignoring the data.");
      return false;
    }
    List<Pattern> patterns = new ArrayList<>();
    for (IconData.Group nested : group.nested()) {
      // Each layer must be a flat pair; a bad layer is skipped with a warning and the others still
      // apply.
      if (nested.isNested() || nested.tokens().size() != 2) {
        warn.accept("Icon '" + raw + "' needs [[color, pattern], ...]; ignoring one layer.");
        continue;
      }
      Pattern pattern = parsePattern(nested.tokens().get(0), nested.tokens().get(1), raw, warn);
      if (pattern != null) patterns.add(pattern);
    }
    // The limit applies after invalid layers are dropped, so 20 layers with 3 bad leave 17, of
    // which the first 16 show.
    if (patterns.size() > MAX_BANNER_PATTERNS) {
      warn.accept(
          "Icon '" + raw + "' has " + patterns.size() + " banner patterns; only the first "
              + MAX_BANNER_PATTERNS + " show.");
      patterns = patterns.subList(0, MAX_BANNER_PATTERNS);
    }
    // If every layer was rejected, the banner's existing patterns are left as they are.
    if (patterns.isEmpty()) return false;
    ((BannerMeta) meta).setPatterns(patterns);
    return true;
  }

  private static Pattern parsePattern(
      String colorRaw, String patternRaw, String raw, Consumer<String> warn) {
    final DyeColor color;
    try {
      color = DyeColor.valueOf(colorRaw.strip().toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException bad) {
      warn.accept(
          "Icon '" + raw + "' has an unknown banner color '" + colorRaw.strip() + "'; ignoring one layer.");
      return null;
    }
    PatternType pattern = bannerPattern(patternRaw);
    if (pattern == null) {
      warn.accept(
          "Icon '" + raw + "' has an unknown banner pattern '" + patternRaw.strip() + "'; ignoring one layer.");
      return null;
    }
    return new Pattern(color, pattern);
  }

  /**
   * Looks up the stripped, lowercased name as a minecraft-namespaced key in the banner pattern
   * registry. It is package-private so the validator uses the same lookup. Null covers both a name
   * missing from the registry and one the key or registry access rejects.
   */
  static PatternType bannerPattern(String raw) {
    try {
      return RegistryAccess.registryAccess()
          .getRegistry(RegistryKey.BANNER_PATTERN)
          .get(NamespacedKey.minecraft(raw.strip().toLowerCase(Locale.ROOT)));
    } catch (IllegalArgumentException | IllegalStateException bad) {
      return null;
    }
  }

  private static boolean applyTrim(
      ArmorMeta meta, IconData.Group group, String raw, Material type, Consumer<String> warn) {
    if (group.tokens().size() != 2) {
      warn.accept("Icon '" + raw + "' needs [material, pattern]; ignoring the data.");
      return false;
    }
    // Both lookups run first, and a missing material is reported before a missing pattern.
    TrimMaterial material = trimMaterial(group.tokens().get(0));
    TrimPattern pattern = trimPattern(group.tokens().get(1));
    if (material == null) {
      warn.accept(
          "Icon '" + raw + "' has an unknown trim material '" + group.tokens().get(0).strip() + "'; ignoring the data.");
      return false;
    }
    if (pattern == null) {
      warn.accept(
          "Icon '" + raw + "' has an unknown trim pattern '" + group.tokens().get(1).strip() + "'; ignoring the data.");
      return false;
    }
    meta.setTrim(new ArmorTrim(material, pattern));
    return true;
  }

  static TrimMaterial trimMaterial(String raw) {
    try {
      return RegistryAccess.registryAccess()
          .getRegistry(RegistryKey.TRIM_MATERIAL)
          .get(NamespacedKey.minecraft(raw.strip().toLowerCase(Locale.ROOT)));
    } catch (IllegalArgumentException | IllegalStateException bad) {
      return null;
    }
  }

  static TrimPattern trimPattern(String raw) {
    try {
      return RegistryAccess.registryAccess()
          .getRegistry(RegistryKey.TRIM_PATTERN)
          .get(NamespacedKey.minecraft(raw.strip().toLowerCase(Locale.ROOT)));
    } catch (IllegalArgumentException | IllegalStateException bad) {
      return null;
    }
  }

  private static void applyHeadTexture(
      ItemStack stack,
      ItemMeta meta,
      IconData.Group group,
      String raw,
      UUID viewerId,
      String viewerName,
      Consumer<String> warn) {
    // Only a PLAYER_HEAD with skull meta can take a texture.
    if (stack.getType() != Material.PLAYER_HEAD || !(meta instanceof SkullMeta)) {
      warn.accept(stack.getType() + " does not support JMH Icon Data 'head' in '" + raw + "'; ignoring the data.");
      return;
    }
    // A missing or blank texture falls back to the viewer's own head.
    if (group.tokens().size() != 2 || group.tokens().get(1).isBlank()) {
      warn.accept("Icon '" + raw + "' needs [head, texture]; using the viewer's head.");
      applySelfHead(stack, meta, viewerId, viewerName);
      return;
    }

    String texture = group.tokens().get(1).strip();
    // A name known to SolidHeadTextures is replaced by the texture string it returns, which skips
    // the Base64 check below.
    Optional<String> palette = SolidHeadTextures.lookup(texture);
    if (palette.isPresent()) {
      applyTexture(stack, palette.get());
      return;
    }
    if (!looksLikeTexture(texture)) {
      warn.accept("Icon '" + raw + "' has an invalid head texture; using the viewer's head instead.");
      applySelfHead(stack, meta, viewerId, viewerName);
      return;
    }
    applyTexture(stack, texture);
  }

  private static void applyTexture(ItemStack stack, String texture) {
    // The profile id is derived from the texture, so the same texture always gets the same id.
    stack.setData(DataComponentTypes.PROFILE, ResolvableProfile.resolvableProfile()
        .uuid(UUID.nameUUIDFromBytes(("jmh-icon:" + texture).getBytes(StandardCharsets.UTF_8)))
        .name("JMH")
        .addProperty(new ProfileProperty("textures", texture))
        .build());
  }

  private static void applySelfHead(ItemStack stack, ItemMeta meta, UUID viewerId, String viewerName) {
    // Needs the viewer's id and name and a skull meta; otherwise the head is left as it is.
    if (viewerId == null || viewerName == null || !(meta instanceof SkullMeta)) return;
    stack.setData(
        DataComponentTypes.PROFILE,
        ResolvableProfile.resolvableProfile().uuid(viewerId).name(viewerName).build());
  }

  /**
   * Accepts the text only if it is valid standard Base64 whose decoded UTF-8 contains "textures";
   * invalid Base64 makes decode throw, which gives false. Package-private so the validator applies
   * the same test.
   */
  static boolean looksLikeTexture(String texture) {
    try {
      String decoded = new String(Base64.getDecoder().decode(texture.strip()), StandardCharsets.UTF_8);
      return decoded.contains("textures");
    } catch (IllegalArgumentException bad) {
      return false;
    }
  }
}
