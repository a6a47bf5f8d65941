package com.syvolor.jmanhunt.gui.menus;

import java.util.Locale;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.potion.PotionEffectType;

/**
 * Id checks against the server registries, accepting the bare key as well as
 * the namespaced form.
 */
public final class PanelChecks
{
  private PanelChecks()
  {
  }

  /**
   * Whether an input names a known potion effect — the bare key or the
   * {@code minecraft:} form, matched ignoring case.
   *
   * @param raw the id the player typed
   * @return true when the effect is registered
   */
  public static boolean knownEffect(String raw)
  {
    String key = raw == null ? "" : raw.strip();

    // The prefix is stripped ignoring case, so "MINECRAFT:speed" and "speed" both match; other
    // namespaces are compared by the whole typed string and never match.
    if (key.regionMatches(true, 0, "minecraft:", 0, "minecraft:".length()))
    {
      key = key.substring("minecraft:".length());
    }

    // A linear scan by bare key; namespaces of registered effects are ignored.
    for (PotionEffectType type : Registry.EFFECT)
    {
      if (type.getKey().getKey().equalsIgnoreCase(key))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Whether a SOUND id names a registered sound. Ids are lower-cased; a
   * {@code namespace:key} id is used as given, anything else is looked up in the
   * Minecraft namespace. Invalid ids are not known.
   *
   * @param raw the id the player typed
   * @return true when the id is a known sound
   */
  public static boolean knownSound(String raw)
  {
    try
    {
      String key = raw == null ? "" : raw.strip().toLowerCase(Locale.ROOT);
      // fromString returns null for text it cannot parse; that text is then tried as a key in the
      // Minecraft namespace.
      NamespacedKey bare = NamespacedKey.fromString(key);
      NamespacedKey soundKey = bare == null ? NamespacedKey.minecraft(key) : bare;

      return Registry.SOUNDS.get(soundKey) != null;
    }
    catch (IllegalArgumentException invalid)
    {
      return false;
    }
  }
}
