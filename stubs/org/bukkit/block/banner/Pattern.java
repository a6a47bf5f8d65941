// Stand-in for the Paper API: one banner layer.
package org.bukkit.block.banner;

import org.bukkit.DyeColor;

public record Pattern(DyeColor getColor, PatternType getPattern) {
}
