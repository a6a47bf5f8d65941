// Stand-in for the Paper API: an RGB colour.
package org.bukkit;

public final class Color {
    public static final Color WHITE = fromRGB(0xFFFFFF);
    public static final Color RED = fromRGB(0xFF0000);
    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    public static Color fromRGB(int rgb) {
        if ((rgb & ~0xFFFFFF) != 0) throw new IllegalArgumentException("Extraneous data in: " + rgb);
        return new Color(rgb);
    }

    public static Color fromRGB(int red, int green, int blue) {
        for (int c : new int[] {red, green, blue}) {
            if (c < 0 || c > 255) throw new IllegalArgumentException("Colour value out of range: " + c);
        }
        return new Color(red << 16 | green << 8 | blue);
    }

    public int getRed() { return rgb >> 16 & 0xFF; }
    public int getGreen() { return rgb >> 8 & 0xFF; }
    public int getBlue() { return rgb & 0xFF; }

    @Override public boolean equals(Object o) { return o instanceof Color c && c.rgb == rgb; }
    @Override public int hashCode() { return rgb; }
    @Override public String toString() { return String.format("Color[#%06x]", rgb); }
}
