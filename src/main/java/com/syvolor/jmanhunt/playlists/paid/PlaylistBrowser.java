/*
 * Builds the player-facing match browser and the quick-match menu. entries() resolves the viewer's
 * lobby and asks the queue facade for its playlists, and category() narrows them to ranked or
 * standard. The root shows a category button only when that category has entries; the ranked one
 * also needs ranked enabled and brings the standing button with it. A category menu lists an "any"
 * button and one button per playlist with live counts, and each click joins through the facade.
 * The quick menu relies on setQuickMatch having wired the backend before a click. Texts come from
 * the viewer's own message config when there is one, else the server's.
 */
package com.syvolor.jmanhunt.playlists.paid;

import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.IconDataButtons;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.ScalingMenus;
import com.syvolor.jmanhunt.lobby.Lobby;
import com.syvolor.jmanhunt.lobby.LobbyToolbarDeps;
import com.syvolor.jmanhunt.lobby.LobbyToolbarTexts;
import com.syvolor.jmanhunt.lobby.QuickMatchBackend;
import com.syvolor.jmanhunt.message.LobbyMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.PlaylistLocale;
import com.syvolor.jmanhunt.message.QuickmatchMessages;
import com.syvolor.jmanhunt.playlists.BrowserQueueDeps;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade.PlaylistEntry;
import com.syvolor.jmanhunt.playlists.PlaylistStanding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The match browser (premium): a root with the Standard and Ranked categories (each shown while it
 * has playlists; Ranked also while ranked is on) and the viewer's ranked standing, and one menu per
 * category listing an "any" button and the lobby's playlists of that category with their live
 * counts. Clicking a playlist joins its queue; "any" joins the best available one.
 */
public final class PlaylistBrowser {

    private final LobbyToolbarDeps deps;
    private final LobbyToolbarTexts texts;
    private final MessagesConfig server;
    private final BrowserQueueDeps queues;
    private final IconDataButtons icons;
    /** The quick-match queue the quick browser toggles, and the queued state it shows. */
    private QuickMatchBackend quick;
    /**
     * Until setQuickMatch runs, every player reads as not queued.
     */
    private Predicate<Player> quickQueued = player -> false;

    private PlaylistBrowser(LobbyToolbarDeps deps, LobbyToolbarTexts texts, MessagesConfig server,
                            BrowserQueueDeps queues) {
        this.deps = deps;
        this.texts = texts;
        this.server = server;
        this.queues = queues;
        // The icon helper is built once and applies configured icon data to the category buttons.
        this.icons = new IconDataButtons(deps.panelsLog());
    }

    /** The browser over the given queue, lobby and menu services. */
    public static PlaylistBrowser wired(LobbyToolbarDeps deps, LobbyToolbarTexts texts, MessagesConfig server,
                                        BrowserQueueDeps queues) {
        return new PlaylistBrowser(deps, texts, server, queues);
    }

    /** Opens the root; a lobby without playlists tells the player instead. */
    public void openRoot(Player player) {
        // A null player is ignored rather than failing.
        if (player == null) {
            return;
        }
        // The lobby's playlists are checked before opening, so an empty lobby gets a message and
        // the angry sound instead of an empty menu.
        if (entries(player).isEmpty()) {
            texts.messages().messageEach(player, c -> c.getQuickmatch().getBrowserEmpty(), Map.of());
            texts.sounds().playAngrySound(player);
            return;
        }
        deps.gui().navigate(player, root(player));
    }

    /** Wires the quick-match queue and where its queued state is read. */
    public void setQuickMatch(QuickMatchBackend quick, Predicate<Player> queued) {
        this.quick = quick;
        this.quickQueued = queued;
    }

    /** The quick-match browser: one button that queues the player, or, while queued, cancels. */
    public void openQuick(Player player) {
        MessageService messages = texts.messages();
        LobbyMessages lobby = texts.lobby(player);
        // The supplier reads the queued state each time it builds the button, so the lore and the
        // highlight match the state at build time.
        deps.gui().navigate(player, ScalingMenus.menu(GuiTexts.title(messages, lobby.getQuickmatchBrowserTitle()), () -> {
            boolean queued = quickQueued.test(player);
            String lore = queued ? lobby.getQuickmatchBrowserLoreQueued() : lobby.getQuickmatchBrowserLore();
            return List.of(new MenuButton(new MenuButton.Spec(Material.COMPASS,
                    GuiTexts.name(messages, lobby.getQuickmatchBrowserName(), "Quick Match"),
                    GuiTexts.lore(messages, lore.replace("\\n", "\n")), queued, false, who -> {
                        // The branch follows the queued value from when the button was built, not
                        // a fresh read at click time.
                        if (queued) {
                            quick.cancel(who);
                            messages.messageRaw(who, lobby.getQuickmatchCancelled());
                        } else if (quick.queue(who)) {
                            messages.messageRaw(who, lobby.getQuickmatchQueued());
                        }
                        openQuick(who);
                    }, null, null, MenuButton.SoundPolicy.CLICK, null)));
        }, null, deps.gui(), null, GuiTexts.name(messages, messages.manhuntGui().getCancel(), "Close"), null));
    }

    /** Whether either category has something to show anywhere, so the toolbar shows the browser. */
    public boolean anyCategoryEnabled() {
        // Unlike the root, this check does not filter by lobby: it looks at every playlist id the
        // facade knows.
        PlaylistQueueFacade facade = queues.queues();
        for (String id : facade.playlistIds()) {
            var def = queues.playlists().getMultilobbies().getPlaylists().get(id);
            // An id with no def counts as standard, so it makes the browser show.
            boolean ranked = def != null && def.getMode().equalsIgnoreCase("RANKED");
            // Returns on the first standard playlist, or on any playlist while ranked is enabled;
            // with no playlists, or only ranked ones while ranked is off, the result is false.
            if (!ranked || queues.playlists().getRanked().isEnabled()) {
                return true;
            }
        }
        return false;
    }

    private Menu root(Player player) {
        MessageService messages = texts.messages();
        QuickmatchMessages q = quickmatch(player);
        Supplier<List<MenuButton>> content = () -> {
            List<MenuButton> buttons = new ArrayList<>();
            // Each category check fetches the viewer's entries again, so the root follows queue
            // changes each time it is built.
            if (!category(player, false).isEmpty()) {
                buttons.add(icon(player, categoryButton(player, false, q.getBrowserStandard()),
                        queues.playlists().getBrowser().getStandardIcon()));
            }
            // The ranked category button and the standing button are always shown together, and
            // only while ranked is enabled and the lobby offers ranked playlists.
            if (rankedOpen() && !category(player, true).isEmpty()) {
                buttons.add(icon(player, categoryButton(player, true, q.getBrowserRanked()),
                        queues.playlists().getBrowser().getRankedIcon()));
                buttons.add(standing(player, q));
            }
            return buttons;
        };
        return ScalingMenus.menu(GuiTexts.title(messages, q.getBrowserRootTitle()), content, null, deps.gui(),
                null, GuiTexts.name(messages, messages.manhuntGui().getCancel(), "Close"), null);
    }

    private Menu categoryMenu(Player player, boolean ranked) {
        MessageService messages = texts.messages();
        QuickmatchMessages q = quickmatch(player);
        Supplier<List<MenuButton>> content = () -> {
            List<MenuButton> buttons = new ArrayList<>();
            // The "any" button comes first and lets the facade pick the playlist for the chosen
            // category.
            PlaylistLocale any = ranked ? q.getAnyRanked() : q.getAnyStandard();
            buttons.add(button(any.getName(), any.getDescription(), Material.COMPASS,
                    who -> queues.queues().joinAny(who, ranked)));
            for (PlaylistEntry entry : category(player, ranked)) {
                buttons.add(playlistButton(player, entry, q));
            }
            return buttons;
        };
        String title = ranked ? q.getBrowserRankedTitle() : q.getBrowserStandardTitle();
        // Back rebuilds the root for the same player.
        return ScalingMenus.menu(GuiTexts.title(messages, title), content, () -> root(player), deps.gui(),
                null, GuiTexts.name(messages, messages.manhuntGui().getCancel(), "Back"), null);
    }

    private MenuButton categoryButton(Player player, boolean ranked, PlaylistLocale locale) {
        MessageService messages = texts.messages();
        return new MenuButton(new MenuButton.Spec(ranked ? Material.GOLDEN_AXE : Material.IRON_SWORD,
                GuiTexts.name(messages, locale.getName(), ranked ? "Ranked" : "Standard"),
                GuiTexts.lore(messages, locale.getDescription()), false, false,
                who -> deps.gui().navigate(who, categoryMenu(who, ranked)), null, null,
                MenuButton.SoundPolicy.CLICK, null));
    }

    /** One playlist: its icon, display name and description, and the live counts. */
    private MenuButton playlistButton(Player player, PlaylistEntry entry, QuickmatchMessages q) {
        // The name and description come from the viewer's own catalogue; a missing or blank name
        // falls back to the id, and a missing locale gives no description lines.
        PlaylistLocale locale = config(player).getMultilobbies().getPlaylists().get(entry.id());
        String name = locale == null || locale.getName().isBlank() ? entry.id() : locale.getName();
        List<String> lore = new ArrayList<>(locale == null ? List.of() : locale.getDescription());
        PlaylistQueueFacade.PlaylistStats stats = queues.queues().stats(entry.id());
        // The counts line is appended after the description: 4 playing and 2 queued fill {count}
        // with 4 and {queued} with 2.
        lore.add(q.getBrowserPlaying().replace("{count}", String.valueOf(stats.playing()))
                .replace("{queued}", String.valueOf(stats.queued())));
        return button(name, lore, entry.icon(), who -> queues.queues().joinPlaylist(who, entry.id()));
    }

    /** The viewer's current-season standing, or the unknown line while none is known. */
    private MenuButton standing(Player player, QuickmatchMessages q) {
        // The facade's season is only used for the unknown line; the other two lines use the
        // season string stored in the standing.
        int season = queues.queues().rankedStatus().season();
        Optional<PlaylistStanding> standing = queues.queues().seasonStanding(player.getUniqueId());
        String line;
        // With no standing the line is unknown; an unplaced standing shows the unranked line; a
        // placed one shows rank and elo.
        if (standing.isEmpty()) {
            line = q.getBrowserEloUnknown().replace("{season}", String.valueOf(season));
        } else if (!standing.get().placed()) {
            line = q.getBrowserEloUnranked().replace("{season}", standing.get().season());
        } else {
            line = q.getBrowserEloLine().replace("{season}", standing.get().season())
                    .replace("{rank}", standing.get().rank()).replace("{elo}", String.valueOf(standing.get().elo()));
        }
        MessageService messages = texts.messages();
        // The standing button has no click action and is silent.
        return new MenuButton(new MenuButton.Spec(Material.NETHER_STAR, GuiTexts.name(messages, q.getBrowserEloName(),
                "Ranked Standing"), GuiTexts.lore(messages, List.of(line)), false, false, null, null, null,
                MenuButton.SoundPolicy.SILENT, null));
    }

    private MenuButton button(String name, List<String> lore, Material icon, java.util.function.Consumer<Player> join) {
        MessageService messages = texts.messages();
        return new MenuButton(new MenuButton.Spec(icon, GuiTexts.name(messages, name, name),
                GuiTexts.lore(messages, lore), false, true, join, null, null, MenuButton.SoundPolicy.CLICK, null));
    }

    private MenuButton icon(Player player, MenuButton button, String iconData) {
        return icons.apply(button, iconData, player);
    }

    private boolean rankedOpen() {
        return queues.playlists().getRanked().isEnabled();
    }

    /** The playlists of one category shown in the player's lobby. */
    private List<PlaylistEntry> category(Player player, boolean ranked) {
        // Keeps the facade's order within the category.
        List<PlaylistEntry> out = new ArrayList<>();
        for (PlaylistEntry entry : entries(player)) {
            if (entry.ranked() == ranked) {
                out.add(entry);
            }
        }
        return out;
    }

    private List<PlaylistEntry> entries(Player player) {
        // A player in no lobby is looked up under lobby id 0.
        int lobbyId = deps.lobbies().lobbyOf(player.getUniqueId()).map(Lobby::id).orElse(0);
        return queues.queues().entries(lobbyId);
    }

    private MessagesConfig config(Player player) {
        // Falls back to the server catalogue when the player has no config of their own.
        MessagesConfig own = texts.messages().configFor(player);
        return own == null ? server : own;
    }

    private QuickmatchMessages quickmatch(Player player) {
        return config(player).getQuickmatch();
    }
}
