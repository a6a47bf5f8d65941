package com.syvolor.jmanhunt.world.border;

import com.syvolor.jmanhunt.config.MatchSettings;
import com.syvolor.jmanhunt.particles.ParticleSettings;

/**
 * The sphere's slice of the headstart-restrictions settings. {@code style} supplies the
 * {@link #type}, {@link #pointSpacing} and color; {@code wave} supplies the pulse mode, interval,
 * and the three sine-wave knobs. Values are clamped to their allowed ranges.
 */
public record HeadstartSphereConfig(PseudoBorderParticle type, double pointSpacing, String colorHex,
                                    PulseMode pulseMode, double intervalSeconds, double waveDirectionAngle,
                                    double waveLength, double waveSpeedHz) {

    public static HeadstartSphereConfig fromSettings(MatchSettings.HeadstartRestrictions.Sphere settings) {
        return new HeadstartSphereConfig(
                PseudoBorderParticle.parse(settings.getStyle().getType()),
                Math.max(ParticleSettings.MIN_STEP, settings.getStyle().getPointSpacing()),
                settings.getStyle().getColor(),
                PulseMode.parse(settings.getWave().getPulseMode()),
                Math.clamp(settings.getWave().getInterval(), 0D, 3D),
                Math.clamp(settings.getWave().getWaveDirectionAngle(), 0D, 360D),
                Math.clamp(settings.getWave().getWaveLength(), 2D, 64D),
                Math.clamp(settings.getWave().getWaveSpeed(), 0.05D, 3D));
    }

    /**
     * Used to downgrade the pulse mode while keeping every other clamped value.
     */
    public HeadstartSphereConfig withPulseMode(PulseMode pulseMode) {
        return new HeadstartSphereConfig(type, pointSpacing, colorHex, pulseMode, intervalSeconds,
                waveDirectionAngle, waveLength, waveSpeedHz);
    }

}
