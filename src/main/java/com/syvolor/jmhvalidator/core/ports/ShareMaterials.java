/*
 * Decides which icon names are acceptable and which icon to use instead; lenient accepts any
 * non-blank name and falls back to STONE.
 */
package com.syvolor.jmhvalidator.core.ports;

import java.util.Collection;
import java.util.Set;

public interface ShareMaterials {
    boolean validIcon(String icon);

    String fallbackIcon();

    static ShareMaterials lenient() {
        return new ShareMaterials() {
            @Override
            public boolean validIcon(String icon) {
                return icon != null && !icon.isBlank();
            }

            @Override
            public String fallbackIcon() {
                return "STONE";
            }
        };
    }

    static ShareMaterials of(Collection<String> icons, String fallback) {
        Set<String> copy = Set.copyOf(icons);
        return new ShareMaterials() {
            @Override
            public boolean validIcon(String icon) {
                // Exact, case-sensitive match against the copied set, unlike the lenient form,
                // which takes any non-blank text.
                return copy.contains(icon);
            }

            @Override
            public String fallbackIcon() {
                return fallback;
            }
        };
    }
}
