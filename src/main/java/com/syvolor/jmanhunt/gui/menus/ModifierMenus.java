package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.gui.dialog.SettingDialog;
import com.syvolor.jmanhunt.message.CommandMessages;
import com.syvolor.jmanhunt.message.ManhuntGuiMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.ModifiersGuiMessages;
import com.syvolor.jmanhunt.message.SoundService;

import org.bukkit.entity.Player;

/** The texts and collaborators the modifier menus share. */
public final class ModifierMenus {

    /**
     * This is only a holder for the shared records and the Toggles interface, and it is never
     * instantiated.
     */
    private ModifierMenus() {
    }

    /** Shared texts of the modifier menus. */
    public record MenusTexts(
            MessageService messages,
            ModifiersGuiMessages modifiersGui,
            ManhuntGuiMessages manhuntGui,
            CommandMessages command,
            SoundService sounds
    ) {
    }

    /** Shared collaborators of the modifier menus. */
    public record MenusDeps(
            GuiService gui,
            SettingDialog dialogs,
            Toggles toggles
    ) {
    }

    /** Adds modifier and preset entries from their share strings. */
    @FunctionalInterface
    public interface Toggles {
        /** Imports {@code payload} as an entry of {@code type} for {@code player}; false when it failed. */
        boolean importEntry(Player player, String type, String payload);
    }
}
