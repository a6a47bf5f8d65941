// Stand-in for the Paper API: a banner pattern; the stand-in registry holds these.
package org.bukkit.block.banner;

import org.bukkit.Keyed;

public interface PatternType extends Keyed {
}
