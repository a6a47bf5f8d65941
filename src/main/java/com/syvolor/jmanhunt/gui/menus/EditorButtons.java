package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.message.MessageService;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** The plain editor button: an icon, a name and lore, and one action on click. */
public final class EditorButtons {

    /**
     * Only the static factory is used; this class has no instances.
     */
    private EditorButtons() {
    }

    /** A clicking button that runs {@code action}; {@code name} also serves as its fallback name. */
    public static MenuButton actionButton(MessageService messages, Material icon, String name, List<String> lore,
                                          Consumer<Player> action) {
        // {@code name} is its own fallback, so the button shows that text rather than a fixed word
        // when the name gives none.
        return new MenuButton(new MenuButton.Spec(icon, GuiTexts.name(messages, name, name),
                GuiTexts.lore(messages, lore), false, false, action, null, null, MenuButton.SoundPolicy.CLICK, null));
    }
}
