// Stand-in for the Paper API: a sound event; the registry holds a few the plugin names.
package org.bukkit;

import java.util.List;

public interface Sound extends Keyed {
    Sound UI_BUTTON_CLICK = () -> NamespacedKey.minecraft("ui.button.click");
    Sound ENTITY_PLAYER_LEVELUP = () -> NamespacedKey.minecraft("entity.player.levelup");
    Sound ENTITY_VILLAGER_NO = () -> NamespacedKey.minecraft("entity.villager.no");

    List<Sound> ALL = List.of(UI_BUTTON_CLICK, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO);
}
