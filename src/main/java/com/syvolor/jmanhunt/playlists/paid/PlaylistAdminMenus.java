/*
 * Builds the admin menus that edit the playlist definitions in the live playlists config and show
 * ranked weight tuning. Each menu's buttons come from a supplier passed to ScalingMenus, and it
 * reads the playlist map whenever it runs. An edit button opens a chat prompt through the
 * PlaylistDialog. An accepted answer changes the PlaylistDef, or goes through the backend for the
 * mode, and then saved() writes the file, confirms and reopens the edit menu. A cancelled prompt
 * goes through reopen() back to the same edit menu. Create and rename check the id before they
 * touch the map, and a rename swaps in a whole new map, which is why playlists() reads it again on
 * every call.
 */
package com.syvolor.jmanhunt.playlists.paid;

import com.syvolor.jmanhunt.config.MultilobbiesConfig;
import com.syvolor.jmanhunt.config.PlaylistsConfig;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.ScalingMenus;
import com.syvolor.jmanhunt.gui.dialog.PlaylistDialog;
import com.syvolor.jmanhunt.message.ManhuntGuiMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MultilobbiesMessages;
import com.syvolor.jmanhunt.message.QuickmatchMessages;
import com.syvolor.jmanhunt.message.RankedMessages;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.stats.paid.RankedWeightsTuner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The playlist editor (premium): the list of playlists with a create button, one edit menu per
 * playlist (id, icon, pad block, mode and side counts, each asked through the playlist dialogs and
 * saved at once), and the ranked weights menu showing each ranked playlist's tuning, where a click
 * clears its samples.
 */
public final class PlaylistAdminMenus {

    /** The services the menus drive. */
    public record AdminDeps(GuiService gui, PlaylistDialog dialogs, PlaylistMatchService backend,
                            PlaylistsConfig playlists, Logger bukkitLog) {}

    /** The menu texts. */
    public record AdminTexts(MessageService messages, SoundService sounds, QuickmatchMessages quickmatch,
                             MultilobbiesMessages multilobbies, ManhuntGuiMessages chrome, RankedMessages ranked) {}

    /**
     * These labels are only shown in the list lore and on the mode button; whether a def is ranked
     * is always decided by PlaylistMatchService.ranked.
     */
    private static final String RANKED = "RANKED";
    private static final String STANDARD = "STANDARD";

    private final AdminDeps deps;
    private final AdminTexts texts;

    public PlaylistAdminMenus(AdminDeps deps, AdminTexts texts) {
        this.deps = deps;
        this.texts = texts;
    }

    /** Opens the playlist list. */
    public void openList(Player player) {
        // Each call builds a new list menu, so the buttons reflect the playlists map as it is now.
        deps.gui().navigate(player, listMenu());
    }

    /** Opens the ranked weights menu. */
    public void openWeights(Player player) {
        QuickmatchMessages q = texts.quickmatch();
        MessageService messages = texts.messages();
        Supplier<List<MenuButton>> content = () -> {
            List<MenuButton> buttons = new ArrayList<>();
            // The tuner may be unset; then every ranked playlist shows 0 games and the even weight
            // instead of failing.
            RankedWeightsTuner tuner = deps.backend().tuner();
            for (Map.Entry<String, MultilobbiesConfig.PlaylistDef> e : playlists().entrySet()) {
                if (!PlaylistMatchService.ranked(e.getValue())) {
                    continue;
                }
                String id = e.getKey();
                int games = tuner == null ? 0 : tuner.sampleCount(id);
                // The tuned runner base needs both the tuner and the ladder; without either the
                // neutral RankedWeightsTuner.EVEN is shown.
                double weight = tuner == null || deps.backend().ladder() == null ? RankedWeightsTuner.EVEN
                        : tuner.runnerBase(id, deps.backend().ladder());
                // The minimum is clamped to at least 1 so the confidence division below can never
                // divide by zero.
                int minGames = Math.max(1, deps.playlists().getRanked().getAutoWeightsMinGames());
                // Confidence is the share of the required samples collected, capped at 100: 5
                // games with a minimum of 20 gives 25%, and 30 games gives 100%.
                int confidence = (int) Math.round(100.0 * Math.min(1.0, games / (double) minGames));
                List<String> lore = new ArrayList<>();
                for (String line : q.getAdminWeightsLore()) {
                    lore.add(line.replace("{games}", String.valueOf(games))
                            .replace("{weight}", String.format(Locale.ROOT, "%.2f", weight))
                            .replace("{confidence}", confidence + "%"));
                }
                // Clicking clears that playlist's samples through the backend, tells the admin,
                // and reopens this menu so the counts refresh.
                buttons.add(button(q.getAdminWeightsButton().replace("{playlist}", id), lore,
                        material(e.getValue().getIcon()), false, who -> {
                            deps.backend().clearWeights(id);
                            messages.messageRaw(who, texts.ranked().getRankedResetWeights(), Map.of("playlist", id));
                            openWeights(who);
                        }));
            }
            // A placeholder with no click action, so button() makes it silent, keeps the menu from
            // being empty when no playlist is ranked.
            if (buttons.isEmpty()) {
                buttons.add(button(q.getAdminWeightsEmpty(), List.of(), Material.BARRIER, false, null));
            }
            return buttons;
        };
        deps.gui().navigate(player, ScalingMenus.menu(GuiTexts.title(messages, q.getAdminWeightsTitle()), content,
                null, deps.gui(), null, GuiTexts.name(messages, texts.chrome().getCancel(), "Close"), null));
    }

    private Menu listMenu() {
        QuickmatchMessages q = texts.quickmatch();
        MessageService messages = texts.messages();
        Supplier<List<MenuButton>> content = () -> {
            List<MenuButton> buttons = new ArrayList<>();
            for (Map.Entry<String, MultilobbiesConfig.PlaylistDef> e : playlists().entrySet()) {
                MultilobbiesConfig.PlaylistDef def = e.getValue();
                String id = e.getKey();
                // The lore reads mode and sides, for example "RANKED 1v3" for 1 speedrunner and 3
                // hunters.
                buttons.add(button("<white>" + id, List.of(modeOf(def) + " " + def.getComposition().getSpeedrunners()
                                + "v" + def.getComposition().getHunters()), material(def.getIcon()), false,
                        who -> deps.gui().navigate(who, editMenu(id))));
            }
            // The placeholder only appears when no playlists exist; the create button is always
            // appended after it.
            if (buttons.isEmpty()) {
                buttons.add(button(q.getAdminListEmpty(), List.of(), Material.BARRIER, false, null));
            }
            buttons.add(button(q.getAdminCreateTitle(), List.of(q.getAdminCreateHint()), Material.ANVIL, false,
                    this::create));
            return buttons;
        };
        return ScalingMenus.menu(GuiTexts.title(messages, q.getAdminListTitle()), content, null, deps.gui(), null,
                GuiTexts.name(messages, texts.chrome().getCancel(), "Close"), null);
    }

    private Menu editMenu(String id) {
        QuickmatchMessages q = texts.quickmatch();
        MessageService messages = texts.messages();
        Supplier<List<MenuButton>> content = () -> {
            // The def is looked up by id each time the content is built; if the id no longer
            // exists, for example after a rename, the menu is empty.
            MultilobbiesConfig.PlaylistDef def = playlists().get(id);
            if (def == null) {
                return List.of();
            }
            MultilobbiesConfig.PlaylistDef.Composition sides = def.getComposition();
            // The click lambdas capture def and sides at build time and change those objects in
            // place; each passes reopen() as the cancel path so backing out returns here.
            return List.of(
                    button(q.getAdminIdTitle(), List.of(id), Material.NAME_TAG, true,
                            who -> deps.dialogs().openPlaylistId(who, id, fresh -> rename(who, id, fresh), reopen(who, id))),
                    button(q.getAdminIconTitle(), List.of(def.getIcon()), material(def.getIcon()), true,
                            who -> deps.dialogs().openPlaylistIcon(who, def.getIcon(), icon -> {
                                // The typed icon is stored as given; when it is shown, material()
                                // falls back to paper for a name it cannot match.
                                def.setIcon(icon);
                                saved(who, id);
                            }, reopen(who, id))),
                    button(q.getAdminBlockTitle(), List.of(def.getBlock()), material(def.getBlock()), true,
                            who -> deps.dialogs().openPlaylistBlock(who, def.getBlock(), block -> {
                                def.setBlock(block);
                                saved(who, id);
                            }, reopen(who, id))),
                    button(q.getAdminModeTitle(), List.of(modeOf(def)), Material.GOLDEN_AXE, true,
                            who -> deps.dialogs().openPlaylistMode(who, PlaylistMatchService.ranked(def), ranked -> {
                                // The mode goes through the backend, which sets it and runs the
                                // saver; saved() then saves again and reopens this menu.
                                deps.backend().setPlaylistMode(id, ranked);
                                saved(who, id);
                            }, reopen(who, id))),
                    button(q.getAdminRunnersTitle(), List.of(String.valueOf(sides.getSpeedrunners())), Material.FEATHER,
                            true, who -> deps.dialogs().openSideCount(who, true, sides.getSpeedrunners(), count -> {
                                // With the shown PlaylistDialogs, only counts of at least 1 reach
                                // this setter.
                                sides.setSpeedrunners(count);
                                saved(who, id);
                            }, reopen(who, id))),
                    button(q.getAdminHuntersTitle(), List.of(String.valueOf(sides.getHunters())), Material.IRON_SWORD,
                            true, who -> deps.dialogs().openSideCount(who, false, sides.getHunters(), count -> {
                                sides.setHunters(count);
                                saved(who, id);
                            }, reopen(who, id))));
        };
        // The back action rebuilds the list menu, so it shows any id or mode changes made here.
        return ScalingMenus.menu(GuiTexts.title(messages, q.getAdminEditTitle().replace("{id}", id)), content,
                this::listMenu, deps.gui(), null, GuiTexts.name(messages, texts.chrome().getCancel(), "Back"), null);
    }

    /** Asks for a new playlist's id; a free id gets a standard 1v1 playlist, opened for editing. */
    private void create(Player player) {
        // The prompt starts from an empty id, and cancelling it returns to the list.
        deps.dialogs().openPlaylistId(player, "", id -> {
            // A blank id or one already in use is refused through taken(), which sends the admin
            // back to the list.
            if (id.isBlank() || playlists().containsKey(id)) {
                taken(player, id);
                return;
            }
            // The new def is put under the chosen id and saved, and saved() opens its edit menu
            // right away.
            playlists().put(id, new MultilobbiesConfig.PlaylistDef());
            saved(player, id);
        }, () -> openList(player));
    }

    /** Moves a playlist to a new id, keeping its place in the list. */
    private void rename(Player player, String from, String to) {
        // Keeping the same id is not a change: the edit menu reopens without saving.
        if (to.equals(from)) {
            deps.gui().navigate(player, editMenu(from));
            return;
        }
        if (to.isBlank() || playlists().containsKey(to)) {
            taken(player, to);
            return;
        }
        // The map is rebuilt in its current iteration order with only the key swapped, so the
        // position is kept: a, b, c with b renamed to x gives a, x, c.
        Map<String, MultilobbiesConfig.PlaylistDef> renamed = new LinkedHashMap<>();
        playlists().forEach((id, def) -> renamed.put(id.equals(from) ? to : id, def));
        // The config receives the new map, replacing the old one, so later playlists() calls see
        // the renamed key.
        deps.playlists().getMultilobbies().setPlaylists(renamed);
        saved(player, to);
    }

    /**
     * Refuses an id with a message naming it and the angry sound, then shows the list again.
     */
    private void taken(Player player, String id) {
        texts.messages().messageRaw(player, texts.quickmatch().getAdminIdTaken(), Map.of("id", id));
        texts.sounds().playAngrySound(player);
        deps.gui().navigate(player, listMenu());
    }

    /** Saves, confirms and shows the playlist's edit menu again. */
    private void saved(Player player, String id) {
        // The save runs before the confirmation and the menu, so the message is sent only after
        // the write has been attempted.
        deps.backend().save();
        texts.messages().messageRaw(player, texts.quickmatch().getAdminSaved(), Map.of("id", id));
        deps.gui().navigate(player, editMenu(id));
    }

    /**
     * Used as the cancel callback of every edit prompt.
     */
    private Runnable reopen(Player player, String id) {
        return () -> deps.gui().navigate(player, editMenu(id));
    }

    /**
     * Not cached, because rename() replaces the map object in the config.
     */
    private Map<String, MultilobbiesConfig.PlaylistDef> playlists() {
        return deps.playlists().getMultilobbies().getPlaylists();
    }

    /**
     * A button without a click action gets the silent sound policy and all others get the click
     * sound; the name also serves as the GuiTexts.name fallback.
     */
    private MenuButton button(String name, List<String> lore, Material icon, boolean close, Consumer<Player> click) {
        MessageService messages = texts.messages();
        return new MenuButton(new MenuButton.Spec(icon, GuiTexts.name(messages, name, name),
                GuiTexts.lore(messages, lore), false, close, click, null, null,
                click == null ? MenuButton.SoundPolicy.SILENT : MenuButton.SoundPolicy.CLICK, null));
    }

    private static String modeOf(MultilobbiesConfig.PlaylistDef def) {
        return PlaylistMatchService.ranked(def) ? RANKED : STANDARD;
    }

    /**
     * The material name is read from the text before any '[' block-data suffix, so
     * "oak_stairs[facing=north]" looks up "oak_stairs"; a null or unmatched name shows paper.
     */
    private static Material material(String raw) {
        if (raw == null) {
            return Material.PAPER;
        }
        String name = raw.strip();
        int bracket = name.indexOf('[');
        Material found = Material.matchMaterial(bracket < 0 ? name : name.substring(0, bracket));
        return found == null ? Material.PAPER : found;
    }
}
