// Stand-in for the Paper API: an effect with a duration in ticks (-1 for ever) and a level.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType getType, int getDuration, int getAmplifier, boolean isAmbient,
                           boolean hasParticles, boolean hasIcon) {
    public static final int INFINITE_DURATION = -1;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true, true);
    }

    public boolean isInfinite() {
        return getDuration == INFINITE_DURATION;
    }

    public PotionEffect withDuration(int duration) {
        return new PotionEffect(getType, duration, getAmplifier, isAmbient, hasParticles, hasIcon);
    }
}
