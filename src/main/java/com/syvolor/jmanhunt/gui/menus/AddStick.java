package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.message.MessageService;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** The stick that closes a list: clicking it adds a new entry. */
public final class AddStick {

    /**
     * Only the static factory is used; this class has no instances.
     */
    private AddStick() {
    }

    /** The add button named {@code name} with {@code lore}, running {@code add} on click. */
    public static MenuButton button(MessageService messages, String name, List<String> lore, Consumer<Player> add) {
        // "Add" is the name shown when {@code name} gives none. Only the plain-click slot holds an
        // action, and the right-click slot stays null.
        return new MenuButton(new MenuButton.Spec(Material.STICK, GuiTexts.name(messages, name, "Add"),
                GuiTexts.lore(messages, lore), false, false, add, null, null, MenuButton.SoundPolicy.CLICK, null));
    }
}
