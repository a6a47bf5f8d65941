/*
 * Keeps each lobby player's hotbar in step with a layout string and acts on clicks on the marked
 * buttons. The central step is reconcile. It decides, from enablement, world, match membership and
 * fake-spectator status, whether the player holds the toolbar at all. If so, it builds the wanted
 * item for each of the nine hotbar slots and writes it only into empty or toolbar-marked slots.
 * Items are recognised by a one-character mark in their persistent data under the deps' toolbar
 * key. The switcher and the effect menu route clicks back into switchLobby and the mode setters.
 * Mode choices and switch times live in concurrent maps keyed by player UUID.
 */
package com.syvolor.jmanhunt.lobby.paid;

import com.syvolor.jmanhunt.config.PlayerSettings;
import com.syvolor.jmanhunt.cosmetics.FxMode;
import com.syvolor.jmanhunt.cosmetics.VisibilityMode;
import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.ScalingMenus;
import com.syvolor.jmanhunt.lobby.Lobby;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.LobbyToolbarBackend;
import com.syvolor.jmanhunt.lobby.LobbyToolbarDeps;
import com.syvolor.jmanhunt.lobby.LobbyToolbarTexts;
import com.syvolor.jmanhunt.message.LobbyMessages;
import com.syvolor.jmanhunt.message.MessageService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * The lobby toolbar (premium): lobby players hold a locked hotbar of buttons laid out by
 * {@code settings.players.lounge.toolbar.layout} ({@code b} match browser, {@code c} cosmetics,
 * {@code s} settings, {@code l} lobby switcher, {@code #} empty). Players outside the lobby world, in
 * a match or fake-spectating hold none. The settings button opens the effect and visibility
 * toggles, the switcher moves the player between lobbies with a cooldown. Each player's effect and
 * visibility modes are kept for the server's lifetime.
 */
public final class PaidLobbyToolbar implements LobbyToolbarBackend {

    /**
     * These button characters are matched against the layout; any other character, '#' included,
     * yields no item for that slot.
     */
    private static final char BROWSER = 'b';
    private static final char COSMETICS = 'c';
    private static final char SETTINGS = 's';
    private static final char SWITCHER = 'l';
    /**
     * Hotbar slots are 0 to 8; reconcile only places items there, while strip scans the whole
     * inventory.
     */
    private static final int HOTBAR = 9;

    private final LobbyToolbarDeps deps;
    private final LobbyToolbarTexts texts;
    /**
     * Nothing removes entries from these two maps, so a player's modes survive a reconnect.
     */
    private final Map<UUID, FxMode> fxModes = new ConcurrentHashMap<>();
    private final Map<UUID, VisibilityMode> visibilityModes = new ConcurrentHashMap<>();
    /** When each player last switched lobbies. */
    private final Map<UUID, Long> lastSwitch = new ConcurrentHashMap<>();
    /**
     * These no-op defaults let handleButton and item run before wiring; until browserVisible is
     * wired the browser button stays hidden.
     */
    private Consumer<Player> browserOpener = player -> { };
    private BooleanSupplier browserVisible = () -> false;
    private Consumer<Player> cosmeticsOpener = player -> { };

    public PaidLobbyToolbar(LobbyToolbarDeps deps, LobbyToolbarTexts texts) {
        this.deps = deps;
        this.texts = texts;
    }

    /** Wires the match browser. */
    public void setBrowserOpener(Consumer<Player> opener) {
        this.browserOpener = opener;
    }

    /** Wires whether the browser button shows. */
    public void setBrowserVisible(BooleanSupplier visible) {
        this.browserVisible = visible;
    }

    @Override
    public void setCosmeticsOpener(Consumer<Player> opener) {
        this.cosmeticsOpener = opener;
    }

    @Override
    public void reconcile(Player player) {
        if (player == null) {
            return;
        }
        // A player who fails any holdsToolbar check has every toolbar item removed, wherever it
        // sits in the inventory.
        if (!holdsToolbar(player)) {
            strip(player);
            return;
        }
        String layout = settings().getLayout();
        PlayerInventory inventory = player.getInventory();
        for (int slot = 0; slot < HOTBAR; slot++) {
            // A layout shorter than nine characters is padded with empty slots, and characters
            // past the ninth are ignored. For example, "b#c" puts the browser in slot 0, cosmetics
            // in slot 2, and leaves slots 1 and 3 to 8 empty.
            char button = slot < layout.length() ? layout.charAt(slot) : '#';
            ItemStack held = inventory.getItem(slot);
            ItemStack wanted = item(player, button);
            // When no item is wanted, only a toolbar item is cleared, so a player's own item in
            // that slot stays; this also removes a browser button that has become hidden.
            if (wanted == null) {
                if (isToolbarItem(held)) {
                    inventory.setItem(slot, null);
                }
            } else if (held == null || held.getType() == Material.AIR || isToolbarItem(held)) {
                inventory.setItem(slot, wanted);
            }
        }
    }

    @Override
    public void reconcileAll() {
        deps.onlinePlayers().get().forEach(this::reconcile);
    }

    @Override
    public void handleEnter(Player player) {
        reconcile(player);
    }

    @Override
    public void handleJoin(Player player) {
        reconcile(player);
    }

    @Override
    public void handleQuit(Player player) {
        // Only the switch cooldown is forgotten on quit; effect and visibility modes are kept.
        lastSwitch.remove(player.getUniqueId());
    }

    @Override
    public void strip(Player player) {
        PlayerInventory inventory = player.getInventory();
        // The whole inventory is scanned so toolbar items moved out of the hotbar are removed too.
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (isToolbarItem(inventory.getItem(slot))) {
                inventory.setItem(slot, null);
            }
        }
    }

    @Override
    public void stripAll(Collection<? extends Player> players) {
        players.forEach(this::strip);
    }

    @Override
    public void handleButton(Player player, char button, boolean rightClick) {
        switch (button) {
            case BROWSER -> browserOpener.accept(player);
            case COSMETICS -> cosmeticsOpener.accept(player);
            case SETTINGS -> {
                // The settings item's lore asks for a right-click.
                if (rightClick) {
                    openFxSettings(player);
                }
            }
            case SWITCHER -> openSwitcher(player);
            default -> { }
        }
    }

    /** One button per lobby, showing its waiting players; the player's own lobby is marked. */
    @Override
    public void openSwitcher(Player player) {
        MessageService messages = texts.messages();
        LobbyMessages lobby = texts.lobby(player);
        deps.gui().navigate(player, ScalingMenus.menu(GuiTexts.title(messages, lobby.getSwitcherTitle()), () -> {
            List<MenuButton> buttons = new ArrayList<>();
            // This runs inside the button supplier, so the current lobby and counts are read when
            // the menu builds its buttons.
            Integer current = deps.lobbies().lobbyOf(player.getUniqueId()).map(Lobby::id).orElse(null);
            for (int id : deps.lobbies().lobbyIds()) {
                // A lobby id that no longer resolves shows 0 waiting.
                int waiting = deps.lobbies().get(id).map(l -> l.memberIds().size()).orElse(0);
                List<String> lore = new ArrayList<>(lines(lobby.getSwitcherEntryLore()
                        .replace("{players}", String.valueOf(waiting))));
                // current is an Integer; comparing it with the int id unboxes it, so this compares
                // values, and the null check must come first.
                if (current != null && current == id) {
                    lore.add(lobby.getSwitcherCurrentHint());
                }
                buttons.add(new MenuButton(new MenuButton.Spec(Material.MAP,
                        GuiTexts.name(messages, "<white>" + id, String.valueOf(id)), GuiTexts.lore(messages, lore),
                        current != null && current == id, true, who -> switchLobby(who, id), null, null,
                        MenuButton.SoundPolicy.CLICK, null)));
            }
            return buttons;
        }, null, deps.gui(), null, GuiTexts.name(messages, messages.manhuntGui().getCancel(), "Close"), null));
    }

    /**
     * Moves the player into the lobby and to its spawn. Refused while the player is in a match,
     * during the switch cooldown, or when the lobby refuses the player.
     */
    @Override
    public boolean switchLobby(Player player, int lobbyId) {
        UUID id = player.getUniqueId();
        LobbyMessages lobby = texts.lobby(player);
        // The match check comes before the cooldown, so a player in a match gets the in-match
        // message even while cooling down.
        if (deps.queries().instanceOf(id).isPresent()) {
            refuse(player, lobby.getSwitcherInMatch(), Map.of());
            return false;
        }
        // The cooldown is in milliseconds; a negative configured value is clamped to 0, which
        // disables it.
        long cooldown = Math.max(0, settings().getSwitcher().getCooldownSeconds()) * 1000L;
        long now = System.currentTimeMillis();
        Long last = lastSwitch.get(id);
        if (last != null && now - last < cooldown) {
            // Rounds the remaining time up to whole seconds: with a 5000 ms cooldown and 1200 ms
            // elapsed, 3800 ms remain and (3800 + 999) / 1000 gives 4.
            long seconds = (cooldown - (now - last) + 999) / 1000;
            refuse(player, lobby.getSwitcherCooldown(), Map.of("seconds", String.valueOf(seconds)));
            return false;
        }
        // ALREADY_MEMBER counts as success below, so choosing one's own lobby still teleports to
        // its spawn and starts the cooldown.
        LobbyService.JoinResult result = deps.lobbies().join(player, lobbyId);
        if (result == LobbyService.JoinResult.UNKNOWN) {
            refuse(player, lobby.getSwitcherUnknown(), Map.of("lobby", String.valueOf(lobbyId)));
            return false;
        }
        // Any other refusal plays only the angry sound, with no message.
        if (result != LobbyService.JoinResult.JOINED && result != LobbyService.JoinResult.ALREADY_MEMBER) {
            texts.sounds().playAngrySound(player);
            return false;
        }
        // The time is recorded only after a successful join, so refused attempts do not restart
        // the cooldown.
        lastSwitch.put(id, now);
        deps.teleporter().teleportToLobby(player);
        texts.messages().messageRaw(player, lobby.getSwitcherTeleported(), Map.of("lobby", String.valueOf(lobbyId)));
        // Re-applies the toolbar after the move, since the player's lobby state has changed.
        reconcile(player);
        return true;
    }

    /** The effect and visibility toggles; a click cycles one. */
    @Override
    public void openFxSettings(Player player) {
        MessageService messages = texts.messages();
        LobbyMessages lobby = texts.lobby(player);
        // Each button cycles its mode and then reopens this menu, so the names are rebuilt with
        // the new mode.
        deps.gui().navigate(player, ScalingMenus.menu(GuiTexts.title(messages, lobby.getFxTitle()), () -> List.of(
                new MenuButton(new MenuButton.Spec(Material.BLAZE_POWDER,
                        GuiTexts.name(messages, lobby.getFxToggleName().replace("{mode}", fxMode(player).name()), "Effects"),
                        GuiTexts.lore(messages, lines(lobby.getFxToggleLore())), false, false,
                        who -> { cycleFx(who); openFxSettings(who); }, null, null, MenuButton.SoundPolicy.CLICK, null)),
                new MenuButton(new MenuButton.Spec(Material.ENDER_EYE,
                        GuiTexts.name(messages, lobby.getVisibilityToggleName()
                                .replace("{mode}", visibilityMode(player).name()), "Visibility"),
                        GuiTexts.lore(messages, lines(lobby.getVisibilityToggleLore())), false, false,
                        who -> { cycleVisibility(who); openFxSettings(who); }, null, null,
                        MenuButton.SoundPolicy.CLICK, null))),
                null, deps.gui(), null, GuiTexts.name(messages, messages.manhuntGui().getCancel(), "Close"), null));
    }

    @Override
    public void cycleFx(Player player) {
        FxMode[] modes = FxMode.values();
        // The next mode by ordinal, wrapping from the last value back to the first.
        setFxMode(player, modes[(fxMode(player).ordinal() + 1) % modes.length]);
    }

    @Override
    public void setFxMode(Player player, FxMode mode) {
        fxModes.put(player.getUniqueId(), mode);
        texts.messages().messageRaw(player, texts.lobby(player).getFxUpdated(), Map.of("mode", mode.name()));
    }

    @Override
    public void cycleVisibility(Player player) {
        VisibilityMode[] modes = VisibilityMode.values();
        setVisibilityMode(player, modes[(visibilityMode(player).ordinal() + 1) % modes.length]);
    }

    @Override
    public void setVisibilityMode(Player player, VisibilityMode mode) {
        visibilityModes.put(player.getUniqueId(), mode);
        texts.messages().messageRaw(player, texts.lobby(player).getVisibilityUpdated(), Map.of("mode", mode.name()));
    }

    @Override
    public VisibilityMode visibilityMode(Player player) {
        // Players who never chose a visibility mode read as ALL.
        return visibilityModes.getOrDefault(player.getUniqueId(), VisibilityMode.ALL);
    }

    @Override
    public FxMode fxMode(Player player) {
        // Players who never chose an effect mode read as ALL.
        return fxModes.getOrDefault(player.getUniqueId(), FxMode.ALL);
    }

    @Override
    public boolean isToolbarItem(ItemStack stack) {
        return toolbarButton(stack).isPresent();
    }

    /** Every toolbar item is locked in place. */
    @Override
    public boolean isLocked(ItemStack stack) {
        return isToolbarItem(stack);
    }

    @Override
    public Optional<Character> toolbarButton(ItemStack stack) {
        // Null and air stacks carry no mark.
        if (stack == null || stack.getType() == Material.AIR) {
            return Optional.empty();
        }
        ItemMeta meta = stack.getItemMeta();
        String mark = meta == null ? null
                : meta.getPersistentDataContainer().get(deps.toolbarKey(), PersistentDataType.STRING);
        // Only the mark's first character counts; an empty mark counts as none.
        return mark == null || mark.isEmpty() ? Optional.empty() : Optional.of(mark.charAt(0));
    }

    /** Re-titles the items in the player's new language. */
    @Override
    public void languageChanged(Player player) {
        // Stripping first clears toolbar items anywhere in the inventory, and reconcile then
        // writes the hotbar items with texts for the player's current language.
        strip(player);
        reconcile(player);
    }

    private boolean holdsToolbar(Player player) {
        // All four conditions must hold; the feature switch is checked first and short-circuits
        // the rest.
        return settings().isEnabled()
                && deps.worldEngine().isLobbyWorld(player.getWorld())
                && deps.queries().instanceOf(player.getUniqueId()).isEmpty()
                && !deps.fakes().isFakeSpectator(player);
    }

    /** The marked item of one button, or null for an empty slot or a hidden button. */
    private ItemStack item(Player player, char button) {
        PlayerSettings.ToolbarItems items = settings().getItems();
        LobbyMessages lobby = texts.lobby(player);
        String material;
        String name;
        String lore;
        switch (button) {
            case BROWSER -> {
                // A hidden browser returns null, which makes reconcile clear any browser item it
                // finds.
                if (!browserVisible.getAsBoolean()) {
                    return null;
                }
                material = items.getBrowser();
                name = lobby.getToolbarBrowserName();
                lore = lobby.getToolbarBrowserLore();
            }
            case COSMETICS -> {
                material = items.getCosmetics();
                name = lobby.getToolbarCosmeticsName();
                lore = lobby.getToolbarCosmeticsLore();
            }
            case SETTINGS -> {
                material = items.getSettings();
                name = lobby.getToolbarSettingsName();
                lore = lobby.getToolbarSettingsLore();
            }
            case SWITCHER -> {
                material = items.getSwitcher();
                name = lobby.getToolbarSwitcherName();
                lore = lobby.getToolbarSwitcherLore();
            }
            default -> {
                return null;
            }
        }
        // A null material is matched as an empty string; an unknown or air material falls back to
        // paper.
        Material type = Material.matchMaterial(material == null ? "" : material.strip());
        ItemStack stack = new ItemStack(type == null || type.isAir() ? Material.PAPER : type);
        ItemMeta meta = stack.getItemMeta();
        MessageService messages = texts.messages();
        meta.displayName(GuiTexts.name(messages, name, name));
        meta.lore(GuiTexts.lore(messages, lines(lore)));
        // The button character stored here is what toolbarButton reads back.
        meta.getPersistentDataContainer().set(deps.toolbarKey(), PersistentDataType.STRING, String.valueOf(button));
        stack.setItemMeta(meta);
        return stack;
    }

    private void refuse(Player player, String template, Map<String, String> values) {
        texts.messages().messageRaw(player, template, values);
        texts.sounds().playAngrySound(player);
    }

    /**
     * Read on every use rather than cached in a field.
     */
    private PlayerSettings.LoungeToolbar settings() {
        return deps.settings().loungeToolbar();
    }

    /** Lore text split into lines at its written {@code \n} markers. */
    private static List<String> lines(String text) {
        // Turns each written backslash-n pair into a real line break before splitting; the -1
        // limit keeps trailing empty lines, so "a\nb\n" gives "a", "b" and "".
        return text == null ? List.of() : List.of(text.replace("\\n", "\n").split("\n", -1));
    }
}
