/*
 * Holds a fixed table of head-texture payloads keyed by color name and offers two read paths:
 * textures() hands out the whole table, and lookup() resolves one loosely written name. lookup()
 * rewrites the caller's name into the table's key form (uppercase, underscores) and then does a
 * plain map get. Map.ofEntries builds an unmodifiable map and fails at class initialization if two
 * entries share a key, so the table cannot change once loaded and each color appears once.
 */
package com.syvolor.jmanhunt.core;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Solid-color head textures, each a base64 skin payload pointing at a
 * {@code textures.minecraft.net} skin URL, keyed by color name.
 */
public final class SolidHeadTextures {
  // Raw value() payloads (base64 of the full texture JSON) keyed by color name.
  private static final Map<String, String> TEXTURES = Map.ofEntries(
      Map.entry(
          "LIGHT_BLUE",
          "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjQ3N2Y0NDM4OTM2MmM0Yzc2NGM4NDdhOTczOWJjNzhjMzI0NjdlYWI0ZTM4MzBhZTRjOGJlYWMzNDQyZWY5In19fQ=="),
      Map.entry(
          "BLACK",
          "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNGZjMjM3MmI0NTc1NDJjNjU0ODNhZmExNDQyZTFjMzNhNWZmNzU4ZDM2MmVjZWM0MzQ4Nzk1MTcyODI0ZDg2OSJ9fX0="),
      Map.entry(
          "BLUE",
          "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTdjN2EyOTcxMDNkYjA4NGFmNjI3M2I4Nzk4MDVhZmM4NTc3Y2M4MmM3NTJhYzI2NmNmOGQ3YTZlZWE2MCJ9fX0="),
      Map.entry(
          "BROWN",
          "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjUzODEyMGY2MThmMmNjZDNiYmRjMThjZDU3ODJlNjM4MmFlOWVlNzJkMDVmNWY4NjI3NmFkYTU0ZWY3ZWQifX19"),
      Map.entry(
          "CYAN",
          "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjMzYjUxZmVmMWQ3ZmRmMTkyNzRiYjc2ZmNlZGVjZWM3YTc3ZDAxMGNiMzRmZTAyOWZiNzk0Y2M1OWFiYSJ9fX0="),
      Map.entry(
          "GRAY",
          "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYzA2ZDdiZWZjODJmMjAxZjgzZTE5Mzc2N2U2M2Y4MTAzNzIxNWFmZDQ4M2EzOGQzNjk2NTk4MmNhNmQwIn19fQ=="),
      Map.entry(
          "GREEN",
          "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZGZhYjdkYWViOGYzMzNjNzg4NmE3MGVmMzBjYWY0ZGVjNGE4Y2QxMDQ5M2YyMzgwMmYxNTE2YmRkMjNmY2QifX19"),
      Map.entry(
          "LIME",
          "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNGI1OTljNjE4ZTkxNGMyNWEzN2Q2OWY1NDFhMjJiZWJiZjc1MTYxNTI2Mzc1NmYyNTYxZmFiNGNmYTM5ZSJ9fX0="),
      Map.entry(
          "MAGENTA",
          "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjVlZjJkODdmN2MxZGVmNzk1MjNlOTU2NzY3YjgyODRjYTM4OWIyNDI5OWY1ZTQ2NWQ0NTc5ODlkNjJkZjgifX19"),
      Map.entry(
          "ORANGE",
          "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjNmMTNlMjNlYzIzNDY3YWM1ZTZmNjVhODNmMjY4NmViZWNkOTk4NmRmNWY4Y2JjZDZmYWZjNDJlNjYyYjM4In19fQ=="),
      Map.entry(
          "PINK",
          "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjI3NDlkMzdjM2Y5OGQ0NTdiZjU0MDIyYThiNjEzYTQzNTNlZDhkZDJlMTQ5NDI2ZmM0MmRiM2I3ZCJ9fX0="),
      Map.entry(
          "PURPLE",
          "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjBjMDVkNTYwZDhlMTNmMGNiMjVjMTVjODMxYmM1OTU0NTBjNWU1NGNlMzVmYTU0ZTE3ZTA0OTUyNjdjIn19fQ=="),
      Map.entry(
          "RED",
          "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjE4NTZjN2IzNzhkMzUwMjYyMTQzODQzZDFmOWZiYjIxOTExYTcxOTgzYmE3YjM5YTRkNGJhNWI2NmJlZGM2In19fQ=="),
      Map.entry(
          "LIGHT_GRAY",
          "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmJhMGM0YTBmZGNlOTIzYTkwNDgzMjhkNjY0MTQ3YzViOTI0NDkxZjRlZTVmZWE3MWYzZTllYzMxNCJ9fX0="),
      Map.entry(
          "WHITE",
          "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDA5MjVjNDhiMDU2NjI4NDhlYzlmMDY4NWY4NThkODg5ZDNkYTExYjA3MTc4OGVhYTM2Y2NkOGYxZjMxZGUifX19"),
      Map.entry(
          "YELLOW",
          "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZmNhNWJmZjMyNWVkNzFkOTdhMmRkZmM4M2FjZjA1ZmU3ZmQ5Y2I3Y2JkYjE1ZWJiNGYwNTYyMTkwN2U5ZjJiIn19fQ=="));

  /**
   * The class only holds static members, so the private constructor keeps it from being
   * instantiated.
   */
  private SolidHeadTextures() {}

  /** The base64 {@code value()} texture payloads keyed by color name. */
  public static Map<String, String> textures() {
    // Returns the shared map itself, not a copy; because it came from Map.ofEntries, any caller
    // that tries put or remove gets an UnsupportedOperationException instead of changing the table
    // for everyone.
    return TEXTURES;
  }

  /**
   * The base64 texture (the {@code value()} payload) for the named color, or empty for a
   * null, blank or unknown name. The name is matched case-insensitively, and a space is
   * treated as an underscore ({@code "Light blue"} and {@code "LIGHT_BLUE"} both resolve).
   */
  public static Optional<String> lookup(String name) {
    // The null check must come first, because strip() on a null name would throw a
    // NullPointerException; a blank name returns empty here without being normalized.
    if (name == null || name.isBlank()) {
      return Optional.empty();
    }
    // Steps run in this order so outer spaces are trimmed before inner ones become underscores: "
    // light blue " becomes "light blue", then "LIGHT BLUE", then "LIGHT_BLUE". Locale.ROOT keeps
    // the uppercasing the same under any default locale. Each space maps to one underscore, so
    // "light  blue" with two spaces becomes "LIGHT__BLUE" and misses; hyphens are left as they
    // are.
    String key = name.strip().toUpperCase(Locale.ROOT).replace(' ', '_');
    // An unknown key makes get return null, which ofNullable turns into empty; for example "teal"
    // becomes "TEAL", which is not in the table.
    return Optional.ofNullable(TEXTURES.get(key));
  }
}
