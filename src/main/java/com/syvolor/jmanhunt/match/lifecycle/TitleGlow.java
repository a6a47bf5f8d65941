package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.message.TitleColors;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

/**
 * Pure text/math helpers for the title glow wave: no Bukkit types, no clock reads -- the caller
 * owns timing and hands in a sweep position, so the wave is deterministic frame by frame.
 */
public final class TitleGlow {
  /**
   * The wave's glide window as a fraction of the stay: the glow transits in the first 45% and the
   * title holds still for the rest.
   */
  public static final double WINDOW_FRACTION = 0.45;

  /**
   * A flattened text leaf: one codepoint in its own style, in reading order so the wave sweeps
   * left to right.
   */
  private record Slice(int codePoint, TextColor color, Map<TextDecoration, TextDecoration.State> decorations) {}

  private TitleGlow() {}

  /**
   * The wave's position (0..1) on the line at glide progress {@code t} (0..1 across the glide
   * window). {@code LINEAR} is a triangle that runs out to 1 and back to 0; any other mode
   * ({@code WAVE}) follows {@code sin(PI * t)}, easing out and back. {@code t} is clamped, so a
   * frame past the window holds the edge instead of extrapolating off the line.
   */
  public static double sweepPosition(double t, String mode) {
    double clamped = Math.min(1.0, Math.max(0.0, t));
    if ("LINEAR".equalsIgnoreCase(mode)) {
      // Triangle example: t = 0.25 gives 0.5, t = 0.5 gives 1, t = 0.75 gives 0.5.
      return 1.0 - Math.abs(2.0 * clamped - 1.0);
    }
    return Math.sin(Math.PI * clamped);
  }

  /**
   * The glow factor of a letter at {@code letterPosition} when the wave sits at {@code sweep}:
   * {@code 1} fully lit, fading linearly to {@code 0} at the band edge. A {@code radius} of 0
   * degenerates to a hair-trigger (only the letter exactly under the wave lights) rather than
   * dividing by zero.
   */
  public static double glowFactor(double letterPosition, double sweep, double radius) {
    double distance = Math.abs(letterPosition - sweep);
    if (radius <= 0.0) {
      // With radius 0, only a letter at exactly the sweep position lights; this also avoids
      // dividing by zero.
      return distance == 0.0 ? 1.0 : 0.0;
    }
    if (distance >= radius) {
      return 0.0;
    }
    // Example: radius 0.2, distance 0.05 gives factor 0.75.
    return 1.0 - distance / radius;
  }

  /**
   * Applies the wave: every codepoint is blended toward {@code glow} by its own factor.
   * {@code maxBlend} (clamped to 0..1) caps the brightest a letter may get, so the base color
   * stays visible at the wave's peak. A title without any text passes through untouched.
   */
  public static Component applyGlow(
      Component title, TextColor glow, double radius, double sweep, double maxBlend) {
    List<Slice> slices = new ArrayList<>();
    // Text with no color anywhere above it starts from white, so uncolored letters still blend
    // from a real color.
    flatten(title, TextColor.color(0xFFFFFF), new EnumMap<>(TextDecoration.class), slices);
    if (slices.isEmpty()) {
      return title;
    }
    double cap = Math.min(1.0, Math.max(0.0, maxBlend));
    Component result = Component.empty();
    int last = slices.size() - 1;
    for (int i = 0; i < slices.size(); i++) {
      Slice slice = slices.get(i);
      // Letters are spaced evenly over 0..1 by index. A single letter sits at 0, so it lights only
      // when the sweep is near the left edge.
      double position = last == 0 ? 0.0 : (double) i / last;
      TextColor blended =
          TitleColors.lerp(slice.color(), glow, Math.min(cap, glowFactor(position, sweep, radius)));
      result = result.append(Component.text(new String(Character.toChars(slice.codePoint())),
          styleOf(blended, slice.decorations())));
    }
    return result;
  }

  /** The slice's color plus the captured decorations, re-applied ONLY where explicitly set. */
  private static Style styleOf(
      TextColor color, Map<TextDecoration, TextDecoration.State> decorations) {
    Style.Builder builder = Style.style();
    builder.color(color);
    for (Map.Entry<TextDecoration, TextDecoration.State> entry : decorations.entrySet()) {
      // Only decorations that were set are written back, so unset ones can still be inherited
      // where the result is shown.
      if (entry.getValue() != TextDecoration.State.NOT_SET) {
        builder.decoration(entry.getKey(), entry.getValue() == TextDecoration.State.TRUE);
      }
    }
    return builder.build();
  }

  /** Flattens depth-first, leaf order = glyph order; ancestor color and decorations inherit. */
  private static void flatten(
      Component node,
      TextColor inherited,
      Map<TextDecoration, TextDecoration.State> inheritedDecorations,
      List<Slice> slices) {
    TextColor color = node.style().color() == null ? inherited : node.style().color();
    // Each node gets its own copy of the map, so a child's changes never reach its siblings.
    Map<TextDecoration, TextDecoration.State> decorations = new EnumMap<>(inheritedDecorations);
    for (TextDecoration decoration : TextDecoration.values()) {
      TextDecoration.State state = node.style().decoration(decoration);
      if (state != TextDecoration.State.NOT_SET) {
        decorations.put(decoration, state);
      }
    }
    if (node instanceof TextComponent text) {
      // Each codepoint is one slice, so a surrogate pair counts as one letter. Non-text components
      // add no letters of their own, but their children are still visited.
      text.content().codePoints().forEach(codePoint -> slices.add(new Slice(codePoint, color, new EnumMap<>(decorations))));
    }
    for (Component child : node.children()) {
      flatten(child, color, decorations, slices);
    }
  }
}
