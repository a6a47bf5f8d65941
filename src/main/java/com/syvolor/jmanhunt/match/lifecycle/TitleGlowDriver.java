package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.message.TitleColors;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Animates the title glow: a per-player timer task sweeping the {@link TitleGlow} band across
 * the title at a fixed frame period over the glide {@link TitleGlow#WINDOW_FRACTION window}, then
 * holding the plain title for the rest of the stay.
 *
 * <ul>
 *   <li>One in-flight glide per player -- every {@link #show} cancels any prior task, so two
 *       timers never paint one player's title;
 *   <li>frames run on {@link TaskScheduler#runTimer}, and the driver keeps the task handles it
 *       is given, so cancellation reads the same tasks that paint.
 * </ul>
 *
 * <p>The glow color is parsed once per distinct raw value ({@link #color}); invalid color and
 * mode values warn once per distinct value.
 */
public final class TitleGlowDriver {
  /** Glide frame period: 2 ticks = 10/second. */
  private static final long FRAME_PERIOD_TICKS = 2L;

  /** The glow settings the driver reads. */
  public record GlowPlan(boolean enabled, String mode, double radius, double maxBlend, String colorRaw) {}

  private final JManhuntLogger log;
  private final TaskScheduler tasks;
  /** At most one in-flight glide per player. */
  private final Map<UUID, BukkitTask> glowTasks = new HashMap<>();
  /** The glow color, resolved once per distinct raw value. */
  private String cachedColorRaw;
  private TextColor cachedColor = TextColor.color(0xFFFFFF);
  /** The once-per-distinct-value warning dedupes. */
  private String warnedColorRaw;
  private String warnedMode;

  public TitleGlowDriver(TaskScheduler tasks, JManhuntLogger log) {
    this.tasks = tasks;
    this.log = log;
  }

  /**
   * Shows the title and, when the glow is enabled, schedules the wave over the stay. Cancels any
   * prior in-flight glide for the player first. A {@link GlowPlan#enabled() disabled} glow or a
   * zero glide window shows a plain title and schedules nothing.
   */
  public void show(
      Player player,
      Component title,
      Component subtitle,
      long fadeInMs,
      long stayMs,
      long fadeOutMs,
      GlowPlan glow) {
    // Any earlier glide is cancelled first, so a new title is never overwritten by an old timer.
    cancelGlow(player.getUniqueId());
    Title.Times times =
        Title.Times.times(Duration.ofMillis(fadeInMs), Duration.ofMillis(stayMs), Duration.ofMillis(fadeOutMs));
    // Example: a 4000 ms stay gives a 1800 ms glide window. A stay under 3 ms truncates to 0, so a
    // plain title is shown.
    long windowMs = (long) (stayMs * TitleGlow.WINDOW_FRACTION);
    if (!glow.enabled() || windowMs <= 0L) {
      player.showTitle(Title.title(title, subtitle, times));
      return;
    }
    Plan resolved = resolve(glow);
    // Progress is measured in real time from this moment, not by counting ticks, so a late frame
    // does not slow the wave.
    long startedAt = System.currentTimeMillis();
    // The first frame carries the fade-in and full stay; the ticks take over from here.
    player.showTitle(
        Title.title(
            frame(title, resolved, 0.0),
            subtitle,
            Title.Times.times(Duration.ofMillis(fadeInMs), Duration.ofMillis(stayMs), Duration.ZERO)));
    // Kept at once, so a title shown before the first frame still cancels this glide.
    glowTasks.put(player.getUniqueId(), tasks.runTimer(
        task -> tick(task, player, title, subtitle, fadeOutMs, stayMs, resolved, windowMs, startedAt),
        FRAME_PERIOD_TICKS,
        FRAME_PERIOD_TICKS));
  }

  /** The resolved display spec a tick paints with -- built once per {@link #show}. */
  private record Plan(String mode, double radius, double maxBlend, TextColor color) {}

  /** Resolves the glow settings into the display spec the ticks paint with. */
  private Plan resolve(GlowPlan glow) {
    return new Plan(
        mode(glow.mode()),
        clamp01(glow.radius()),
        clamp01(glow.maxBlend()),
        color(glow.colorRaw()));
  }

  /**
   * The glow color, parsed once per distinct raw value and cached. An invalid value warns once
   * per distinct value and renders white until fixed.
   */
  private TextColor color(String raw) {
    // A null raw value is never served from the cache; it falls through and resolves to white each
    // time.
    if (raw != null && raw.equals(cachedColorRaw)) {
      return cachedColor;
    }
    cachedColorRaw = raw;
    if (raw != null && TitleColors.isValid(raw)) {
      // A valid value clears the warned value, so if an invalid value returns later it warns
      // again.
      warnedColorRaw = null;
      cachedColor = TitleColors.parse(raw, TextColor.color(0xFFFFFF));
      return cachedColor;
    }
    if (raw != null && !raw.equals(warnedColorRaw)) {
      warnedColorRaw = raw;
      log.warning("announce.glow-color \"" + raw + "\" is not a color; using white until it is fixed.");
    }
    cachedColor = TextColor.color(0xFFFFFF);
    return cachedColor;
  }

  /**
   * The mode: WAVE, LINEAR (any casing) and null pass through; anything else falls back to WAVE
   * with a once-per-distinct-value warning.
   */
  private String mode(String raw) {
    if (raw == null || "LINEAR".equalsIgnoreCase(raw) || "WAVE".equalsIgnoreCase(raw)) {
      // A null mode passes through and sweepPosition treats it as WAVE, so null never warns.
      warnedMode = null;
      return raw;
    }
    if (!raw.equals(warnedMode)) {
      warnedMode = raw;
      log.warning("title glow mode \"" + raw + "\" is unknown; using WAVE until it is fixed.");
    }
    return "WAVE";
  }

  private static double clamp01(double value) {
    return Math.min(1.0, Math.max(0.0, value));
  }

  /**
   * One frame: derives the remaining stay from elapsed real time (a late frame shortens the next
   * stay instead of stretching the title) and shows the plain title once the window is spent.
   * Offline players end the glide; a failing frame is logged and ends the glide.
   */
  private void tick(
      BukkitTask task,
      Player player,
      Component title,
      Component subtitle,
      long fadeOutMs,
      long stayMs,
      Plan glow,
      long windowMs,
      long startedAt) {
    // Registered before any guard can return: a handle is owned from the moment it exists.
    glowTasks.put(player.getUniqueId(), task);
    try {
      if (!player.isOnline()) {
        cancelGlowTask(task, player.getUniqueId());
        return;
      }
      long elapsedMs = System.currentTimeMillis() - startedAt;
      // windowMs is always positive here, because show only schedules a timer when it is above 0.
      double t = (double) elapsedMs / windowMs;
      // Example: with a 4000 ms stay and 1200 ms elapsed, 2800 ms remain.
      long remainingMs = Math.max(0L, stayMs - elapsedMs);
      if (t >= 1.0) {
        // The window is spent: the plain title holds for what is left, then fades out.
        player.showTitle(Title.title(title, subtitle,
            Title.Times.times(Duration.ZERO, Duration.ofMillis(remainingMs), Duration.ofMillis(fadeOutMs))));
        cancelGlowTask(task, player.getUniqueId());
        return;
      }
      // Each frame has no fade and stays only for the remaining time, so a stalled timer cannot
      // leave a glow frame up longer than the title's stay.
      player.showTitle(Title.title(frame(title, glow, t), subtitle,
          Title.Times.times(Duration.ZERO, Duration.ofMillis(remainingMs), Duration.ZERO)));
    } catch (RuntimeException failed) {
      log.warning("Title glow for " + player.getName() + " failed: " + failed.getMessage());
      cancelGlowTask(task, player.getUniqueId());
    }
  }

  /** One painted frame: the title with the wave at progress t. */
  private static Component frame(Component title, Plan glow, double t) {
    return TitleGlow.applyGlow(
        title,
        glow.color(),
        glow.radius(),
        TitleGlow.sweepPosition(t, glow.mode()),
        glow.maxBlend());
  }

  private void cancelGlow(UUID playerId) {
    // Removing the entry before cancelling means a tick already running overwrites the registry
    // only with its own handle, and its self-cancel then clears it.
    BukkitTask running = glowTasks.remove(playerId);
    if (running != null) {
      running.cancel();
    }
  }

  /**
   * Self-cancel from inside the tick: cancels the current task unconditionally and only clears
   * the registry when that task is still the registered one, so a superseded glide never clears
   * its successor's entry.
   */
  private void cancelGlowTask(BukkitTask task, UUID playerId) {
    task.cancel();
    if (glowTasks.get(playerId) == task) {
      glowTasks.remove(playerId);
    }
  }
}
