package com.syvolor.jmanhunt.gui;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

/** Chrome shared by the fixed panels. */
public final class Panels {

    private Panels() {}

    /** The back control: returns from {@code slot[0]} to its parent, read when clicked. */
    public static MenuButton backButton(final GuiService gui, final Component backName, final Menu[] slot) {
        return new MenuButton(new MenuButton.Spec(Material.PAPER, backName, null, false, false,
            who -> gui.back(who, slot[0]), null, null, MenuButton.SoundPolicy.CLICK, null));
    }
}
