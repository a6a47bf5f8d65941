package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.gui.GuiConfig;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.ScalingMenus;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SpectatorMessages;
import com.syvolor.jmanhunt.player.SpectatorToolbarService;
import com.syvolor.jmanhunt.playlists.TournamentReads;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The menus a spectator opens from the spectator toolbar: the players menu lists the players
 * playing in the spectator's world, and clicking one takes the spectator to them.
 */
public final class SpectatorMenus {

    private final MessageService messages;
    private final SpectatorMessages texts;
    private final GuiService gui;
    private final SpectatorToolbarService toolbar;
    /** The tournament state source; yields none until {@link #setTournamentReads} is called. */
    private Supplier<TournamentReads> tournamentReads = () -> null;
    private GuiConfig guiConfig = new GuiConfig();

    public SpectatorMenus(MessageService messages, SpectatorMessages texts, GuiService gui,
                          SpectatorToolbarService toolbar) {
        this.messages = messages;
        this.texts = texts;
        this.gui = gui;
        this.toolbar = toolbar;
    }

    /** Sets where the menus read the tournament state; null means none. */
    public void setTournamentReads(Supplier<TournamentReads> reads) {
        this.tournamentReads = reads == null ? () -> null : reads;
    }

    /** Sets the menu icons; null keeps the defaults. */
    public void setGuiConfig(GuiConfig config) {
        this.guiConfig = config == null ? new GuiConfig() : config;
    }

    /** Opens the players menu for {@code spectator}; its bottom button closes it. */
    public void openPlayers(Player spectator) {
        // No parent and no scroll names are given; only the close name is set.
        gui.navigate(spectator, ScalingMenus.menu(GuiTexts.title(messages, texts.getToolbarPlayers()),
                () -> playerButtons(spectator), null, gui, null,
                GuiTexts.name(messages, messages.manhuntGui().getCancel(), "Close"), null));
    }

    /** One head per player in the spectator's world who is not spectating, by name. */
    private List<MenuButton> playerButtons(Player spectator) {
        List<Player> playing = new ArrayList<>();
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Players in spectator mode are watching too, so only players in play are listed.
            if (online != spectator && online.getWorld() == spectator.getWorld()
                    && online.getGameMode() != GameMode.SPECTATOR) {
                playing.add(online);
            }
        }
        // Names are sorted without regard to case, so "bob" comes before "Carl".
        playing.sort(Comparator.comparing(Player::getName, String.CASE_INSENSITIVE_ORDER));
        List<MenuButton> buttons = new ArrayList<>();
        for (Player target : playing) {
            buttons.add(new MenuButton(new MenuButton.Spec(Material.PLAYER_HEAD,
                    GuiTexts.name(messages, "<white>" + target.getName(), target.getName()), null, false, true,
                    who -> goTo(who, target), null, null, MenuButton.SoundPolicy.CLICK, null)));
        }
        return buttons;
    }

    /** Takes the spectator to {@code target}, if the target is still online. */
    private void goTo(Player spectator, Player target) {
        // Clicking a player who left after the list was built does nothing.
        if (target.isOnline()) {
            toolbar.teleportTo(spectator, target);
        }
    }

    /** Opens the matches menu: one button per running match; clicking one moves the spectator there. */
    public void openMatches(Player spectator) {
        gui.navigate(spectator, ScalingMenus.menu(GuiTexts.title(messages, texts.getToolbarMatches()),
                this::matchButtons, null, gui, null,
                GuiTexts.name(messages, messages.manhuntGui().getCancel(), "Close"), null));
    }

    /**
     * One MAP button per id from watchableMatches, in that order, labelled like "#42". The click
     * passes that id to swapSpectator.
     */
    private List<MenuButton> matchButtons() {
        List<MenuButton> buttons = new ArrayList<>();
        for (long matchId : toolbar.watchableMatches()) {
            buttons.add(new MenuButton(new MenuButton.Spec(Material.MAP,
                    GuiTexts.name(messages, "<white>#" + matchId, "#" + matchId), null, false, true,
                    who -> toolbar.swapSpectator(who, matchId), null, null, MenuButton.SoundPolicy.CLICK, null)));
        }
        return buttons;
    }
}
