package com.syvolor.jmanhunt.particles;

import java.util.List;
import java.util.Locale;

/**
 * A parsed particle request: shape, optional target world, and settings. An absent world means
 * "the dispatch world".
 */
public record ParticleRequest(ParticleShape shape, String world, ParticleSettings settings,
        boolean flat, List<String> warnings) {

    /**
     * @param warnings settings notes on rejected or dropped arguments; the emitter reports each
     *                 once per match
     */
    public ParticleRequest {
        if (settings == null) {
            // A null settings value falls back to parsing an empty string, and any parse messages
            // are discarded.
            settings = ParticleSettings.parse("", message -> {
            });
        }
        // A defensive copy makes the warnings immutable, and null becomes an empty list.
        warnings = warnings == null ? List.of() : List.copyOf(warnings);
    }

    /** The shape's kind name. */
    public String shapeName() {
        // This switch over the sealed shape has no default. A new ParticleShape variant must be
        // added here, or it will not compile.
        return switch (shape) {
            case ParticleShape.Line ignored -> "line";
            case ParticleShape.Point ignored -> "point";
            case ParticleShape.Sphere ignored -> "sphere";
            case ParticleShape.Circle ignored -> "circle";
            case ParticleShape.Rectangle ignored -> "rectangle";
            case ParticleShape.Box ignored -> "box";
            case ParticleShape.Fountain ignored -> "fountain";
            case ParticleShape.Custom ignored -> "custom";
        };
    }

    /** A one-line summary of the request. */
    public String format() {
        StringBuilder line = new StringBuilder();
        line.append(shapeName()).append(' ');
        line.append(settings.style().particle().toLowerCase(Locale.ROOT));
        settings.style().color().ifPresent(color -> line.append(" #").append(color));
        // A null world is shown as the dispatch world, matching how the emitter resolves it.
        line.append(" in ").append(world == null ? "dispatch world" : world);
        settings.id().ifPresent(id -> line.append(" [id ").append(id).append(']'));
        return line.toString();
    }
}
