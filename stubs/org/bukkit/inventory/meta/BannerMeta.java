// Stand-in for the Paper API: a banner's pattern layers.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.block.banner.Pattern;

public class BannerMeta extends ItemMeta {
    private List<Pattern> patterns = List.of();

    public List<Pattern> getPatterns() { return patterns; }
    public void setPatterns(List<Pattern> patterns) { this.patterns = List.copyOf(patterns); }
}
