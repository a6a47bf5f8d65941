/*
 * Builds the two tournament menus through ScalingMenus: a list with one button per row that
 * reads.browserRows returns for the viewer, and a per-tournament panel with one card per match
 * from reads.panelMatches. The rows are read inside suppliers handed to ScalingMenus, not while
 * the Menu object is built. Clicking a list button navigates to that tournament's panel, and the
 * panel's back action builds a new list for the same player. All texts come from the viewer's
 * TournamentMessages and pass through GuiTexts before they reach a button.
 */
package com.syvolor.jmanhunt.playlists.paid;

import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.ScalingMenus;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.TournamentMessages;
import com.syvolor.jmanhunt.playlists.TournamentBrowser;
import com.syvolor.jmanhunt.playlists.TournamentReads;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The tournament browser (premium): one button per tournament the server holds, with its format,
 * mode, sides, leader and match counts, glowing while a game of it runs; clicking one opens its
 * panel, a card per bracket pairing or round-robin fixture with the sides, the series score and the
 * winner in the history's words, a running one glowing.
 */
public final class TournamentBrowserMenus {

    /**
     * Menu navigation and rendering; every menu built here is opened through it.
     */
    private final GuiService gui;
    private final MessageService messages;
    /**
     * Source of the browser rows and panel matches.
     */
    private final TournamentReads reads;

    public TournamentBrowserMenus(GuiService gui, MessageService messages, TournamentReads reads) {
        this.gui = gui;
        this.messages = messages;
        this.reads = reads;
    }

    /** Opens the list of tournaments. */
    public void open(Player player) {
        // The list is rebuilt on each open, so nothing from an earlier open is reused.
        gui.navigate(player, list(player));
    }

    private Menu list(Player player) {
        // The viewer's message set, captured by the supplier below so every label follows that
        // player's configuration.
        TournamentMessages t = messages.configFor(player).getTournament();
        Supplier<List<MenuButton>> content = () -> {
            List<MenuButton> buttons = new ArrayList<>();
            // Rows are fetched for this viewer's id, so the list can differ per player.
            for (TournamentBrowser.BrowserRow row : reads.browserRows(player.getUniqueId())) {
                // Placeholder values for the lore templates; numbers are turned into strings and
                // the mode label is chosen by the ranked flag.
                Map<String, String> slots = Map.of("format", PlaylistTournaments.format(t, row.bestOf(), row.brackets(),
                                row.roundRobin()), "mode", row.ranked() ? t.getHistoryModeRanked() : t.getHistoryModeStandard(),
                        "runners", String.valueOf(row.runners()), "hunters", String.valueOf(row.hunters()),
                        "leader", row.leaderName(), "score", String.valueOf(row.leaderScore()),
                        "live", String.valueOf(row.liveCount()), "done", String.valueOf(row.doneCount()));
                List<String> lore = new ArrayList<>();
                for (String line : t.getBrowserLore()) {
                    // A lore line naming {leader} is dropped while the leader name is empty, so a
                    // tournament without a leader shows no blank leader line; every other line is
                    // kept. Example: lore lines "Leader: {leader}" and "Live: {live}" with an
                    // empty leader give only "Live: 2".
                    if (!line.contains("{leader}") || !row.leaderName().isEmpty()) {
                        lore.add(MessageService.fillReasonSlots(line, slots));
                    }
                }
                // The button glows while at least one game of the tournament is live; the click
                // builds the panel for the clicking player, not for the one who opened the list.
                buttons.add(button(Material.GOLD_INGOT, "<white>" + row.name(), lore, row.liveCount() > 0,
                        who -> gui.navigate(who, panel(who, row))));
            }
            return buttons;
        };
        // No back supplier is passed here, unlike the panel, and the cancel label falls back to
        // "Close" when the message is missing.
        return ScalingMenus.menu(GuiTexts.title(messages, t.getBrowserTitle()), content, null, gui, null,
                GuiTexts.name(messages, messages.manhuntGui().getCancel(), "Close"), null);
    }

    /** One tournament's match cards, titled with its name. */
    private Menu panel(Player player, TournamentBrowser.BrowserRow row) {
        // Same per-viewer message set as the list, captured for the cards.
        TournamentMessages t = messages.configFor(player).getTournament();
        Supplier<List<MenuButton>> content = () -> {
            // The matches are wrapped with the tournament id into a PanelList, and the cards are
            // built from its match list.
            TournamentBrowser.PanelList panel = new TournamentBrowser.PanelList(row.id(), reads.panelMatches(row.id()));
            List<MenuButton> cards = new ArrayList<>();
            for (TournamentBrowser.PanelMatch match : panel.matches()) {
                // An empty side B marks a bye: that card uses the bye template with side A's names
                // only, while a real pairing fills both sides, both series scores and the winner,
                // with a missing winner shown as an empty string.
                String card = match.sideB().isEmpty()
                        ? MessageService.fillReasonSlots(t.getHistoryBracketBye(), Map.of("names", match.sideA()))
                        : MessageService.fillReasonSlots(t.getHistoryBracketMatch(), Map.of("side-a", match.sideA(),
                                "side-b", match.sideB(), "series-a", String.valueOf(match.seriesA()),
                                "series-b", String.valueOf(match.seriesB()),
                                "winner", match.winner() == null ? "" : match.winner()));
                // A round-robin fixture is labelled with the round-robin format text, a bracket
                // match with its round number.
                String where = match.fixture() ? t.getHistoryFormatRr()
                        : MessageService.fillReasonSlots(t.getHistoryBracketRound(), Map.of("round", String.valueOf(match.round())));
                // Cards get no click action, so button() makes them silent; a live match glows.
                cards.add(button(Material.MAP, card, List.of(where), match.live(), null));
            }
            return cards;
        };
        // Back builds a new list for the viewer, so the list's supplier reads the rows again; the
        // cancel label falls back to "Back".
        return ScalingMenus.menu(GuiTexts.title(messages, row.name()), content, () -> list(player), gui, null,
                GuiTexts.name(messages, messages.manhuntGui().getCancel(), "Back"), null);
    }

    /**
     * The name text is passed both as the message and as its own fallback; a button without a
     * click action plays no sound, one with a click action plays the click sound.
     */
    private MenuButton button(Material icon, String name, List<String> lore, boolean glow, Consumer<Player> click) {
        return new MenuButton(new MenuButton.Spec(icon, GuiTexts.name(messages, name, name), GuiTexts.lore(messages, lore),
                glow, false, click, null, null, click == null ? MenuButton.SoundPolicy.SILENT : MenuButton.SoundPolicy.CLICK,
                null));
    }
}
