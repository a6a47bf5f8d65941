/*
 * Turns a raw particle-settings string into one normalized value. parse splits the text into up to
 * five items with TagLists, and one helper per item builds the style, spacing, mode, id and
 * optional spawner. Rejected or adjusted items are reported through the warn callback instead of
 * throwing. The record constructors repeat the clamping, so values built directly obey the same
 * rules as parsed ones: names are uppercased with no "minecraft:" prefix, spacing and spawner
 * interval are at least MIN_STEP, velocity is positive and start lies in 0..1. The static spacing
 * helpers derive a step from a shape's size and a point count.
 */
package com.syvolor.jmanhunt.particles;

import com.syvolor.jmanhunt.command.TagLists;
import com.syvolor.jmhvalidator.core.share.HexColors;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * parse never sets speed, and the five-argument constructor leaves it empty, so only the canonical
 * constructor can supply one.
 */
public record ParticleSettings(Style style, double spacing, Mode mode,
		Optional<String> id, Optional<Spawner> spawner, Optional<Double> speed) {

	public static final String DEFAULT_PARTICLE = "DUST";
	public static final double DEFAULT_SPACING = 0.2;
	public static final double MIN_STEP = 0.05;
	public static final double DEFAULT_VELOCITY = 20.0;
	/**
	 * This is the spawner duration sentinel: parseDuration accepts exactly -1.0 and rejects every
	 * other value at or below zero.
	 */
	public static final double INFINITE_DURATION = -1.0;

	public ParticleSettings(Style style, double spacing, Mode mode,
			Optional<String> id, Optional<Spawner> spawner) {
		this(style, spacing, mode, id, spawner, Optional.empty());
	}

	public record Style(String particle, Optional<String> color, ParticleData data) {
		public Style(String particle, Optional<String> color) {
			this(particle, color, ParticleData.empty());
		}

		/**
		 * The prefix is checked after uppercasing, so " minecraft:flame " and "FLAME" both become
		 * FLAME. A null or blank name, or a bare "minecraft:", falls back to DEFAULT_PARTICLE
		 * without warning.
		 */
		public Style {
			String name = particle == null ? "" : particle.strip().toUpperCase(Locale.ROOT);
			if (name.startsWith("MINECRAFT:")) {
				name = name.substring("MINECRAFT:".length());
			}
			particle = name.isBlank() ? DEFAULT_PARTICLE : name;
			color = color == null ? Optional.empty() : color;
			data = data == null ? ParticleData.empty() : data;
		}
	}

	public record ParticleData(Optional<String> block, Optional<String> item,
			Optional<String> colorTo, Optional<Integer> power) {
		/**
		 * A negative power is raised to 0, and a null power becomes empty. colorTo keeps only what
		 * HexColors.normalize returns.
		 */
		public ParticleData {
			block = normalizeMaterial(block);
			item = normalizeMaterial(item);
			colorTo = normalizeHex(colorTo);
			if (power != null && power.isPresent() && power.get() < 0) {
				power = Optional.of(0);
			}
			power = power == null ? Optional.empty() : power;
		}

		public static ParticleData empty() {
			return new ParticleData(Optional.empty(), Optional.empty(),
					Optional.empty(), Optional.empty());
		}

		/**
		 * Same canonical form as Style names, except a blank result becomes empty instead of a
		 * default particle.
		 */
		private static Optional<String> normalizeMaterial(Optional<String> name) {
			if (name == null || name.isEmpty() || name.get().isBlank()) {
				return Optional.empty();
			}
			String upper = name.get().strip().toUpperCase(Locale.ROOT);
			if (upper.startsWith("MINECRAFT:")) {
				upper = upper.substring("MINECRAFT:".length());
			}
			return upper.isBlank() ? Optional.empty() : Optional.of(upper);
		}

		private static Optional<String> normalizeHex(Optional<String> hex) {
			if (hex == null || hex.isEmpty()) {
				return Optional.empty();
			}
			return HexColors.normalize(hex.get());
		}
	}

	public enum ModeKind { INTERVAL, WAVE, FOUNTAIN }

	/**
	 * Velocity and start are not checked here; the ParticleSettings constructor rebuilds the Mode
	 * with repaired values.
	 */
	public record Mode(ModeKind kind, double velocity, double start) {
		public static Mode interval() {
			return new Mode(ModeKind.INTERVAL, DEFAULT_VELOCITY, 0.0);
		}

		public static Mode wave(double velocity, double start) {
			return new Mode(ModeKind.WAVE, velocity, start);
		}

		public static Mode fountain(double velocity, double start) {
			return new Mode(ModeKind.FOUNTAIN, velocity, start);
		}
	}

	public record Spawner(double duration, double interval, boolean random) {
		/**
		 * A NaN, infinite or too-small interval becomes MIN_STEP. Duration is not checked here,
		 * only in parseDuration.
		 */
		public Spawner {
			if (!Double.isFinite(interval) || interval < MIN_STEP) {
				interval = MIN_STEP;
			}
		}
	}

	/**
	 * mode is read without a null check, so callers must pass a non-null Mode.
	 */
	public ParticleSettings {
		if (!Double.isFinite(spacing)) {
			spacing = DEFAULT_SPACING;
		} else if (spacing < MIN_STEP) {
			spacing = MIN_STEP;
		}
		if (speed == null || speed.isEmpty()) {
			speed = Optional.empty();
		} else if (!Double.isFinite(speed.get()) || speed.get() < 0) {
			speed = Optional.of(0.0);
		}
		double velocity = mode.velocity();
		if (!Double.isFinite(velocity) || velocity <= 0) {
			velocity = DEFAULT_VELOCITY;
		}
		double start = mode.start();
		if (!Double.isFinite(start)) {
			start = 0.0;
		} else {
			// Clamps start into 0..1; for example 1.7 gives 1.0 and -0.2 gives 0.0.
			start = Math.min(1.0, Math.max(0.0, start));
		}
		mode = new Mode(mode.kind(), velocity, start);
		id = id == null ? Optional.empty() : id;
		spawner = spawner == null ? Optional.empty() : spawner;
		style = style == null ? new Style(DEFAULT_PARTICLE, Optional.empty()) : style;
	}

	/**
	 * Items past index 4 are ignored, and a missing item reads as "", which each helper turns into
	 * its default. A single non-list string therefore counts as the style alone.
	 */
	public static ParticleSettings parse(String raw, Consumer<String> warn) {
		List<String> items = settingsItems(raw);
		if (items.size() > 5) {
			warn.accept("Particle settings take at most 5 items [style, spacing, mode, id, spawner], ignoring extras.");
		}
		return new ParticleSettings(
				parseStyle(item(items, 0), warn),
				parseSpacing(item(items, 1), warn),
				parseMode(item(items, 2), warn),
				parseId(item(items, 3)),
				parseSpawner(item(items, 4), warn));
	}

	private static List<String> settingsItems(String raw) {
		if (raw == null || raw.isBlank()) {
			return List.of();
		}
		String text = raw.strip();
		if (TagLists.isList(text)) {
			return TagLists.parse(text);
		}
		return List.of(text);
	}

	private static String item(List<String> items, int index) {
		return index < items.size() ? items.get(index) : "";
	}

	/**
	 * A plain name gives a style without color. A list is read as [particle, color]: a blank
	 * particle falls back to the default with a warning, while a bad color is warned about and
	 * dropped but the particle is kept.
	 */
	private static Style parseStyle(String raw, Consumer<String> warn) {
		if (raw == null || raw.isBlank()) {
			return new Style(DEFAULT_PARTICLE, Optional.empty());
		}
		String text = raw.strip();
		if (!TagLists.isList(text)) {
			return new Style(particleName(text, warn), Optional.empty());
		}
		List<String> parts = TagLists.parse(text);
		if (parts.size() > 2) {
			warn.accept("Particle style lists take [particle, color], ignoring extras: " + text);
		}
		if (parts.isEmpty() || parts.get(0).isBlank()) {
			warn.accept("Particle style needs a particle name, using " + DEFAULT_PARTICLE + ": " + text);
			return new Style(DEFAULT_PARTICLE, Optional.empty());
		}
		Optional<String> color = Optional.empty();
		if (parts.size() > 1 && !parts.get(1).isBlank()) {
			color = parseColor(parts.get(1), warn);
		}
		return new Style(particleName(parts.get(0), warn), color);
	}

	private static String particleName(String raw, Consumer<String> warn) {
		// A bare "minecraft:" is caught here so it warns; the Style constructor alone would
		// default silently. The Style constructor is then reused only for its name normalization.
		if (raw.isBlank() || raw.strip().equalsIgnoreCase("minecraft:")) {
			warn.accept("Particle style needs a particle name, using " + DEFAULT_PARTICLE + ".");
			return DEFAULT_PARTICLE;
		}
		return new Style(raw, Optional.empty()).particle();
	}

	private static Optional<String> parseColor(String raw, Consumer<String> warn) {
		Optional<String> color = HexColors.normalize(raw);
		if (color.isEmpty()) {
			warn.accept("Particle color needs hex like 6b4c33, ignoring: " + raw.strip());
		}
		return color;
	}

	/**
	 * A blank item gives the default quietly. A non-number gives the default with a warning. A
	 * value below MIN_STEP is floored with a warning, so 0.01 becomes 0.05.
	 */
	private static double parseSpacing(String raw, Consumer<String> warn) {
		if (raw == null || raw.isBlank()) {
			return DEFAULT_SPACING;
		}
		Optional<Double> value = parseDouble(raw.strip());
		if (value.isEmpty()) {
			warn.accept("Particle spacing needs a number, using " + DEFAULT_SPACING + ": " + raw.strip());
			return DEFAULT_SPACING;
		}
		if (value.get() < MIN_STEP) {
			warn.accept("Particle spacing floors at " + MIN_STEP + ": " + raw.strip());
			return MIN_STEP;
		}
		return value.get();
	}

	/**
	 * Only wave and fountain may be written as lists; even "[interval]" falls back to interval
	 * with a warning. Velocity is read at index 1 and start at index 2.
	 */
	private static Mode parseMode(String raw, Consumer<String> warn) {
		if (raw == null || raw.isBlank()) {
			return Mode.interval();
		}
		String text = raw.strip();
		if (!TagLists.isList(text)) {
			return singleMode(text, warn);
		}
		List<String> parts = TagLists.parse(text);
		String head = parts.isEmpty() ? "" : parts.get(0).strip();
		boolean wave = head.equalsIgnoreCase("wave");
		boolean fountain = head.equalsIgnoreCase("fountain");
		if (!wave && !fountain) {
			warn.accept("Particle mode lists start with wave or fountain, using interval: " + text);
			return Mode.interval();
		}
		if (parts.size() > 3) {
			warn.accept("Particle " + head.toLowerCase(Locale.ROOT) + " lists take ["
					+ head.toLowerCase(Locale.ROOT) + ", velocity, t], ignoring extras: " + text);
		}
		double velocity = waveVelocity(parts, warn);
		double start = waveStart(parts, warn);
		return wave ? Mode.wave(velocity, start) : Mode.fountain(velocity, start);
	}

	/**
	 * A bare wave or fountain uses velocity 20 and start 0.
	 */
	private static Mode singleMode(String text, Consumer<String> warn) {
		if (text.equalsIgnoreCase("interval")) {
			return Mode.interval();
		}
		if (text.equalsIgnoreCase("wave")) {
			return Mode.wave(DEFAULT_VELOCITY, 0.0);
		}
		if (text.equalsIgnoreCase("fountain")) {
			return Mode.fountain(DEFAULT_VELOCITY, 0.0);
		}
		warn.accept("Particle mode is interval, wave, or fountain, using interval: " + text);
		return Mode.interval();
	}

	private static double waveVelocity(List<String> parts, Consumer<String> warn) {
		if (parts.size() < 2 || parts.get(1).isBlank()) {
			return DEFAULT_VELOCITY;
		}
		Optional<Double> value = parseDouble(parts.get(1).strip());
		// Zero or negative values are replaced by the default rather than clamped, so -5 gives 20.
		if (value.isEmpty() || value.get() <= 0) {
			warn.accept("Wave velocity needs a positive number, using 20: " + parts.get(1).strip());
			return DEFAULT_VELOCITY;
		}
		return value.get();
	}

	private static double waveStart(List<String> parts, Consumer<String> warn) {
		if (parts.size() < 3 || parts.get(2).isBlank()) {
			return 0.0;
		}
		Optional<Double> value = parseDouble(parts.get(2).strip());
		if (value.isEmpty()) {
			warn.accept("Wave start t needs a number from 0 to 1, using 0: " + parts.get(2).strip());
			return 0.0;
		}
		// An out-of-range value is clamped with a warning rather than rejected, so 1.5 gives 1.0.
		if (value.get() < 0 || value.get() > 1) {
			warn.accept("Wave start t clamps to 0..1: " + parts.get(2).strip());
			return Math.min(1.0, Math.max(0.0, value.get()));
		}
		return value.get();
	}

	/**
	 * Any non-blank text is kept after stripping, without further checks.
	 */
	private static Optional<String> parseId(String raw) {
		if (raw == null || raw.isBlank()) {
			return Optional.empty();
		}
		return Optional.of(raw.strip());
	}

	/**
	 * A literal "null" disables the spawner without warning. All three items are parsed before the
	 * check, so each bad item produces its own warning. Any failure drops the whole spawner, and
	 * the particles are then emitted once.
	 */
	private static Optional<Spawner> parseSpawner(String raw, Consumer<String> warn) {
		if (raw == null || raw.isBlank() || raw.strip().equalsIgnoreCase("null")) {
			return Optional.empty();
		}
		String text = raw.strip();
		if (!TagLists.isList(text)) {
			warn.accept("Particle spawners take [duration, interval, use-random], emitting once: " + text);
			return Optional.empty();
		}
		List<String> parts = TagLists.parse(text);
		if (parts.size() != 3) {
			warn.accept("Particle spawners take [duration, interval, use-random], emitting once: " + text);
			return Optional.empty();
		}
		Optional<Double> duration = parseDuration(parts.get(0), warn);
		Optional<Double> interval = parseInterval(parts.get(1), warn);
		Optional<Boolean> random = parseRandom(parts.get(2), warn);
		if (duration.isEmpty() || interval.isEmpty() || random.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(new Spawner(duration.get(), interval.get(), random.get()));
	}

	private static Optional<Double> parseDuration(String raw, Consumer<String> warn) {
		Optional<Double> value = parseDouble(raw.strip());
		// For example, -1 means infinite, while 0 and -2 are rejected.
		if (value.isEmpty() || (!isInfinite(value.get()) && value.get() <= 0)) {
			warn.accept("Spawner duration is seconds or -1 for infinite, emitting once: " + raw.strip());
			return Optional.empty();
		}
		return value;
	}

	private static boolean isInfinite(double duration) {
		return Double.compare(duration, INFINITE_DURATION) == 0;
	}

	private static Optional<Double> parseInterval(String raw, Consumer<String> warn) {
		Optional<Double> value = parseDouble(raw.strip());
		if (value.isEmpty()) {
			warn.accept("Spawner interval needs a number, emitting once: " + raw.strip());
			return Optional.empty();
		}
		// A too-small interval is floored and kept, not rejected; 0.01 becomes 0.05 with a
		// warning.
		if (value.get() < MIN_STEP) {
			warn.accept("Spawner interval floors at " + MIN_STEP + ": " + raw.strip());
			return Optional.of(MIN_STEP);
		}
		return value;
	}

	private static Optional<Boolean> parseRandom(String raw, Consumer<String> warn) {
		String text = raw.strip();
		// Accepts true or false in any case, or 1 and 0.
		if (text.equalsIgnoreCase("true") || text.equals("1")) {
			return Optional.of(true);
		}
		if (text.equalsIgnoreCase("false") || text.equals("0")) {
			return Optional.of(false);
		}
		warn.accept("Spawner use-random is true or false, emitting once: " + text);
		return Optional.empty();
	}

	private static Optional<Double> parseDouble(String text) {
		try {
			double value = Double.parseDouble(text);
			// Double.parseDouble accepts "NaN" and "Infinity", so they are filtered out here and
			// callers only ever see finite numbers.
			return Double.isFinite(value) ? Optional.of(value) : Optional.empty();
		} catch (NumberFormatException expected) {
			return Optional.empty();
		}
	}

	/**
	 * Divides the circumference by the count; for radius 2 and count 8 the result is 4π/8 ≈ 1.571.
	 */
	public static double circleSpacing(double radius, int count) {
		if (count <= 0 || radius <= 0) {
			return MIN_STEP;
		}
		return Math.max(MIN_STEP, 2.0 * Math.PI * radius / count);
	}

	/**
	 * For length 10 and count 4 the result is 2.5, never less than MIN_STEP.
	 */
	public static double lineSpacing(double length, int count) {
		if (count <= 0 || length <= 0) {
			return MIN_STEP;
		}
		return Math.max(MIN_STEP, length / count);
	}

	/**
	 * Splits the surface 4πr² into count equal patches and takes the side of one patch,
	 * r·√(4π/count); r=1 and count=100 give about 0.354.
	 */
	public static double sphereSpacing(double radius, int count) {
		if (count <= 0 || radius <= 0) {
			return MIN_STEP;
		}
		return Math.max(MIN_STEP, radius * Math.sqrt(4.0 * Math.PI / count));
	}
}
