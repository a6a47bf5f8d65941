package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.gui.ConfirmMenu;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.message.ManhuntGuiMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Shared primitives for the editor buttons: the action row with a reset action, the toggle button,
 * and the shared reset confirmation.
 */
public final class TunableButtons {

    private TunableButtons() {
    }

    /**
     * A silent action row with a reset action; an optional dev action is bound as the shift action.
     */
    public static MenuButton row(Material icon, Component name, List<Component> lore, boolean glow,
                                 Consumer<Player> click, Consumer<Player> reset,
                                 Consumer<Player> dev) {
        // Both arguments after the reset action are null, so the only extra action is the optional
        // shift one bound below.
        MenuButton button = new MenuButton(new MenuButton.Spec(
                icon, name, lore, glow, false, click, reset, null, MenuButton.SoundPolicy.CLICK, null)).silent();
        // With no dev action the button keeps no shift binding at all.
        return dev == null ? button : button.shiftAction(dev);
    }

    /** A silent value toggle with a reset action. */
    public static MenuButton toggle(Material icon, Component name, List<Component> lore, boolean glow,
                                    Consumer<Player> toggle, Consumer<Player> reset) {
        return new MenuButton(new MenuButton.Spec(
                icon, name, lore, glow, false, toggle, reset, null, MenuButton.SoundPolicy.CLICK, null)).silent();
    }

    /**
     * Opens the shared reset confirmation. {@code commit} mutates, {@code caller} rebuilds the
     * panel to return to. When the value is already the default, only the given message is sent.
     */
    public static void resetConfirm(Player player, ResetServices services, String title,
                                    String detail, boolean already, String alreadyMsg,
                                    Consumer<Player> commit, Supplier<Menu> caller) {
        // An already-default value never opens the confirmation; the caller is not rebuilt and no
        // sound plays, so the player stays on the current panel.
        if (already) {
            services.messages().messageRaw(player, alreadyMsg);
            return;
        }
        Menu confirm = ConfirmMenu.create(GuiTexts.title(services.messages(), title), Material.PAPER,
                null,
                GuiTexts.lore(services.messages(), List.of(detail)),
                GuiTexts.name(services.messages(), services.guiTexts().getCancel(), "Cancel"),
                back -> services.gui().navigate(back, caller.get()),
                GuiTexts.name(services.messages(), services.guiTexts().getConfirm(), "Confirm"),
                done -> {
                    // The commit runs before the caller is rebuilt, so the returned panel reads
                    // the new value.
                    commit.accept(done);
                    services.gui().navigate(done, caller.get());
                },
                caller);
        services.gui().navigate(player, confirm);
        // The sound service is optional here; a null one only skips the click sound.
        if (services.sounds() != null) {
            services.sounds().playSound(player, "compass.left-click");
        }
    }

    /** Collaborators for {@link #resetConfirm}. */
    public record ResetServices(GuiService gui, MessageService messages, ManhuntGuiMessages guiTexts,
                                SoundService sounds) {
    }
}
