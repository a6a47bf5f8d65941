// Stand-in for the Paper API: a kind of generated structure; the registry holds the game's kinds.
package org.bukkit.generator.structure;

import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Structure extends Keyed {
    /**
     * Entries here carry only a key, unlike Paper's structures, which also give a structure type.
     */
    List<Structure> ALL = Stream.of("ancient_city", "bastion_remnant", "buried_treasure", "desert_pyramid", "end_city",
            "fortress", "igloo", "jungle_pyramid", "mansion", "mineshaft", "mineshaft_mesa", "monument", "nether_fossil",
            "ocean_ruin_cold", "ocean_ruin_warm", "pillager_outpost", "ruined_portal", "ruined_portal_desert",
            "ruined_portal_jungle", "ruined_portal_mountain", "ruined_portal_nether", "ruined_portal_ocean",
            "ruined_portal_swamp", "shipwreck", "shipwreck_beached", "stronghold", "swamp_hut", "trail_ruins",
            "trial_chambers", "village_desert", "village_plains", "village_savanna", "village_snowy", "village_taiga")
            .map(name -> (Structure) () -> NamespacedKey.minecraft(name)).toList();
}
