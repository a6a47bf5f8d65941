// Stand-in for the Paper API: the particles the plugin and its defaults name, each with the
// type of data it takes.
package org.bukkit;

public enum Particle {
    DUST(DustOptions.class),
    EFFECT(Void.class),
    INSTANT_EFFECT(Void.class);

    private final Class<?> dataType;

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    public record DustOptions(Color getColor, float getSize) {
    }

    public record DustTransition(Color getColor, Color getToColor, float getSize) {
    }

    public record Geyser(int waterBlocks) {
    }

    public record GeyserBase(int waterBlocks, float burstImpulse) {
    }
}
