// Stand-in for the Paper API: one property of a player profile, such as its skin textures.
package com.destroystokyo.paper.profile;

/**
 * No signature here, unlike Paper's ProfileProperty.
 */
public record ProfileProperty(String getName, String getValue) {
}
