package com.syvolor.jmanhunt.world.border;

import org.bukkit.Particle;

/**
 * The particle types a pseudo border (cell border or headstart sphere) may be drawn with.
 */
public enum PseudoBorderParticle {

    /** Coloured dust. */
    DUST(Particle.DUST);

    private final Particle particle;

    PseudoBorderParticle(Particle particle) {
        this.particle = particle;
    }

    /** The Bukkit particle drawn for this type. */
    public Particle particle() {
        return particle;
    }

    /**
     * Parses a configured type; unknown or blank values fall back to {@link #DUST}.
     *
     * @param raw configured value
     * @return the type
     */
    public static PseudoBorderParticle parse(String raw) {
        if (raw != null) {
            for (PseudoBorderParticle type : values()) {
                // Matched ignoring case and surrounding spaces.
                if (type.name().equalsIgnoreCase(raw.trim())) {
                    return type;
                }
            }
        }
        // Null, blank or unknown values never throw; they give DUST.
        return DUST;
    }
}
