/*
 * Builds the inventory menus where a player with the modifiers permission views and edits one
 * modifier's settings. A two-button configuration menu leads to a scrollable settings tree and to
 * an advanced menu for exclusive group and exclusive mode. Setting rows act by type: booleans
 * toggle, enums with choices cycle, panel and sound types open ModifierPanels, bounded numbers get
 * a ranged prompt, and everything else gets a free-text prompt parsed by ModifierSettingInputs.
 * Reads and writes go through ModifierValueLayers, which targets the viewer's lobby override layer
 * when one is selected and the global store otherwise. After each write the menu is rebuilt from a
 * Supplier and re-opened, so its lore shows the new state.
 */
package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.gui.GuiConfig;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.IconDataButtons;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.TwinPanel;
import com.syvolor.jmanhunt.gui.dialog.SettingDialog;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.message.CommandMessages;
import com.syvolor.jmanhunt.message.ManhuntGuiMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.ModifiersGuiMessages;
import com.syvolor.jmanhunt.message.ModifiersMessages;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.modifiers.EditErrors;
import com.syvolor.jmanhunt.modifiers.ModifierSettingInputs;
import com.syvolor.jmanhunt.modifiers.ModifierSettingStore;
import com.syvolor.jmanhunt.modifiers.ModifierSettings;
import com.syvolor.jmanhunt.modifiers.ModifierStore;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingNode;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingType;
import com.syvolor.jmhvalidator.core.SettingCoerce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Holds no per-player state; every viewer-specific value is passed in or resolved at click time
 * through lobbyOf, so one instance can serve all players.
 */
public final class ModifierConfigMenus {
    /**
     * Message sources and the sound service, handed on as-is to the panel and definition menus so
     * all of them render with the same texts.
     */
    public record ConfigTexts(
            MessageService messages,
            ModifiersGuiMessages modifiersGui,
            ManhuntGuiMessages manhuntGui,
            ModifiersMessages modifiers,
            CommandMessages command,
            SoundService sounds
    ) {
    }

    /**
     * Services the menus navigate with, plus the dialog service for prompts, icon and type
     * configuration, the panels logger and the lobby override service.
     */
    public record ConfigDeps(
            GuiService gui,
            SettingDialog dialogs,
            GuiConfig guiData,
            Logger panelsLog,
            OverrideService overrides
    ) {
    }

    /**
     * Shared store: setting values go through store.settings(), and advanced fields are changed in
     * place through updateModifier.
     */
    private final ModifierStore store;
    private final ConfigTexts texts;
    private final ConfigDeps deps;
    /**
     * Built once here and reused for every list or sound panel this class opens.
     */
    private final ModifierPanels panels;
    /**
     * Runs the dev-mode "add setting" dialog from the settings level view.
     */
    private final ModifierSettingDefine define;
    /**
     * Applies the raw icon string to each finished button, using the viewer for rendering.
     */
    private final IconDataButtons icons;

    /** Builds configuration, settings-tree, panels and editing flows over the shared store. */
    public ModifierConfigMenus(ModifierStore store, ConfigTexts texts, ConfigDeps deps) {
        this.store = store;
        this.texts = texts;
        this.deps = deps;
        // The panels logger is the one given to the icon applier, so icon problems are logged in
        // the same place as panel messages.
        this.icons = new IconDataButtons(deps == null ? null : deps.panelsLog());
        // The panels receive the same texts and deps as this class, plus PanelChecks::knownEffect
        // and PanelChecks::knownSound as their effect and sound-name checks.
        this.panels = new ModifierPanels(store.settings(),
                new ModifierPanels.PanelTexts(texts.messages(), texts.modifiersGui(),
                        texts.manhuntGui(), texts.modifiers(), texts.command(), texts.sounds()),
                new ModifierPanels.PanelDeps(deps.gui(), deps.dialogs(), deps.guiData(),
                        PanelChecks::knownEffect, PanelChecks::knownSound,
                        deps.panelsLog(), deps.overrides()));
        // The definition helper shares this store, texts and deps, so settings it defines show up
        // in the next rebuilt level view.
        this.define = new ModifierSettingDefine(store, texts, deps);
    }

    /** Active lobby for the viewer, or null when no override service is wired/lobby unselected. */
    private Integer lobbyOf(Player viewer) {
        // Returns null when there is no viewer, no GUI service or no override service; otherwise
        // it returns the GUI service's selected lobby, which can itself be null, meaning the
        // global layer.
        return viewer == null || deps.gui() == null || deps.overrides() == null
                ? null : deps.gui().overrideLobby(viewer);
    }

    // ---------- Per-modifier submenu: Configuration / Settings / Advanced ----------

    public Menu configMenu(String id, Supplier<Menu> parent) {
        // A one-element array lets the button lambdas refer to the menu being built; they run only
        // on click, after self[0] is set, so the submenus' back button returns to this same
        // instance.
        Menu[] self = new Menu[1];
        // Settings opens at the root level (null path) with dev off, and Advanced opens the
        // exclusive-group and exclusive-mode rows.
        self[0] = TwinPanel.menu(GuiTexts.title(texts.messages(), texts.modifiersGui().getConfigurationTitle()),
                EditorButtons.actionButton(texts.messages(), Material.BOOKSHELF,
                        texts.modifiersGui().getSettingsTitle(),
                        List.of(texts.modifiersGui().getSettingsLore(),
                                texts.modifiersGui().getEditorClickOpen()),
                        player -> openSettings(player, id, null, () -> self[0], false)),
                EditorButtons.actionButton(texts.messages(), Material.SCULK_SHRIEKER,
                        texts.modifiersGui().getAdvancedTitle(),
                        List.of(texts.modifiersGui().getAdvancedLore(),
                                texts.modifiersGui().getEditorClickOpen()),
                        player -> openAdvanced(player, id, () -> self[0])),
                deps.gui(), GuiTexts.name(texts.messages(), texts.modifiersGui().getBack(), "Back"), parent);
        return self[0];
    }

    // ---------- Settings: navigable, scrollable level view ----------

    public Menu settingsMenu(Player viewer, String id, String path, Supplier<Menu> parent) {
        // Asks for dev mode, but the edition check in the full overload can still switch it off.
        return settingsMenu(viewer, id, path, parent, true);
    }

    /**
     * Level view. {@code dev} gates authoring affordances (add setting, shift-click
     * definition) and makes a typed value the file's default; the mod creator's, so only an
     * edition with {@link com.syvolor.jmanhunt.edition.Edition#modGui} offers it.
     */
    public Menu settingsMenu(Player viewer, String id, String path, Supplier<Menu> parent, boolean dev) {
        return settingsMenu(viewer, id, path, parent, dev, null);
    }

    /**
     * Lobby-scoped level view ({@code lobby} non-null then renders the lobby override layer).
     * Null keeps the global layer.
     */
    public Menu settingsMenu(Player viewer, String id, String path, Supplier<Menu> parent, boolean devAsked, Integer lobby) {
        // Dev affordances need both the caller's request and an edition whose modGui flag is on;
        // for any other edition a true request is silently downgraded.
        boolean dev = devAsked && ModifierMenuLocks.edition(deps.gui()).modGui();
        // At the root the title is the generic settings title; deeper levels use headerTitle, e.g.
        // "combat.damage" gives "Combat's Damage".
        String title = path == null || path.isBlank()
                ? texts.modifiersGui().getSettingsTitle() : headerTitle(path);
        // The content supplier rebuilds the buttons each time the scaling menu asks for them, and
        // the rebuild supplier recreates this whole menu with the same arguments, so an edit
        // re-renders with fresh values and the same parent.
        java.util.function.Supplier<java.util.List<com.syvolor.jmanhunt.gui.MenuButton>> content =
                () -> settingsButtons(viewer, id, path, () -> settingsMenu(viewer, id, path, parent, dev, lobby),
                        dev, lobby);
        // The content is scrollable with up, back and down controls; back goes to the given
        // parent.
        return com.syvolor.jmanhunt.gui.ScalingMenus.menu(
                GuiTexts.title(texts.messages(), title),
                content, parent,
                deps.gui(),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getScrollUp(), "Scroll up"),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getBack(), "Back"),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getScrollDown(), "Scroll down"));
    }

    /** Title built from the last two path segments, e.g. "Parent's Child". */
    static String headerTitle(String path) {
        // Traced: "a.b.c" gives a last dot at index 3, a parent of "a.b" whose last segment is
        // "b", and a result of "B's C"; a path with no dot such as "speed" just becomes "Speed".
        int dot = path.lastIndexOf('.');
        if (dot == -1) {
            return capitalize(path);
        }
        String parent = path.substring(0, dot);
        int parentDot = parent.lastIndexOf('.');
        String immediate = parentDot == -1 ? parent : parent.substring(parentDot + 1);
        return capitalize(immediate) + "'s " + capitalize(path.substring(dot + 1));
    }

    /**
     * Returns an empty string for null. The colour is chosen from the full raw value, but the text
     * shown is cut to 40 characters: "TRUE" renders green, and "no" or "1" render red.
     */
    static String booleanDisplay(String raw) {
        if (raw == null) {
            return "";
        }
        String text = GuiTexts.truncate(raw, 40);
        return "true".equalsIgnoreCase(raw) ? "<green>" + text + "</green>" : "<red>" + text + "</red>";
    }

    /**
     * Uppercases only the first character and leaves the rest as it is; null and empty strings
     * come back unchanged.
     */
    private static String capitalize(String segment) {
        return segment == null || segment.isEmpty()
                ? segment
                : Character.toUpperCase(segment.charAt(0)) + segment.substring(1);
    }

    /**
     * The lobby is resolved when the click happens, so the opened level shows that player's
     * current override layer.
     */
    private void openSettings(Player player, String id, String path, Supplier<Menu> self, boolean dev) {
        if (denied(player)) {
            return;
        }
        deps.gui().navigate(player, settingsMenu(player, id, path, self, dev, lobbyOf(player)));
    }

    /**
     * The given supplier becomes the advanced menu's back target.
     */
    private void openAdvanced(Player player, String id, Supplier<Menu> self) {
        if (denied(player)) {
            return;
        }
        deps.gui().navigate(player, advancedMenu(player, id, self));
    }

    /**
     * Each entry of the level becomes a folder or a setting button in the order settingLevel
     * returns them, and the dev add button always comes last.
     */
    private List<MenuButton> settingsButtons(Player viewer, String id, String path,
                                             Supplier<Menu> rebuild, boolean dev, Integer lobby) {
        List<MenuButton> buttons = new ArrayList<>();
        for (Map.Entry<String, ModifierSettingNode> entry : store.settings().settingLevel(id, path)) {
            // Builds the child's full dotted path: at the root it is just the key, under "a" the
            // key "b" becomes "a.b".
            String child = path == null || path.isBlank() ? entry.getKey() : path + "." + entry.getKey();
            ModifierSettingNode node = entry.getValue();
            // A null node is treated as a setting row, not a folder, and then falls back to the
            // STRING type in settingButton.
            buttons.add(node != null && node.isFolder()
                    ? folderButton(viewer, id, child, entry.getKey(), node, rebuild, dev)
                    : settingButton(viewer, id, child, entry.getKey(), node, rebuild, dev, lobby));
        }
        if (dev) {
            buttons.add(AddStick.button(texts.messages(),
                    texts.modifiersGui().getSettingsAdd(),
                    List.of(texts.modifiersGui().getEditorClickOpen()),
                    player -> define.defineDialog(player, id, path, rebuild)));
        }
        return buttons;
    }

    /**
     * Clicking a folder opens the next level with this level's rebuild as its parent, so back
     * returns here with fresh values; the lobby is looked up again by openSettings.
     */
    private MenuButton folderButton(Player viewer, String id, String path, String key,
                                    ModifierSettingNode node, Supplier<Menu> rebuild, boolean dev) {
        List<String> lore = new ArrayList<>(List.of(texts.modifiersGui().getEditorClickOpen()));
        if (dev) {
            lore.add(texts.modifiersGui().getSettingsDefHint());
        }
        MenuButton button = icons.apply(EditorButtons.actionButton(texts.messages(),
                settingMaterial(guiData(), node, "FOLDER"),
                ModifierSettings.displayName(node, key), lore,
                player -> openSettings(player, id, path, rebuild, dev)),
                settingIconRaw(guiData(), node, "FOLDER"), viewer);
        // In dev mode shift-click opens the folder's definition menu instead of descending into
        // it.
        return dev ? button.shiftAction(player -> openDef(player, id, path, rebuild)) : button;
    }

    /**
     * Assembles the hover lines. The description is null unless node, definition and meta all
     * exist. Allowed values are rendered only for non-cycling rows, and choices plus the current
     * selection only for cycling ones.
     */
    private List<String> settingLore(ModifierSettingNode node, String path, String typeName,
                                     String value, String fullValue, String def, Object allowed,
                                     List<String> choices, boolean cycle, boolean dev) {
        String description = node == null || node.getDef() == null || node.getDef().getMeta() == null
                ? null : node.getDef().getMeta().getDesc();
        // Boolean rows show the value in green/red.
        String display = ModifierSettingType.BOOLEAN.name().equals(typeName) ? booleanDisplay(fullValue) : value;
        List<String> lines = new ArrayList<>(FieldLore.lines(loreTexts(),
                new FieldLore.Field(description, display, "config.settings." + path, typeName,
                        cycle || allowed == null ? null : ModifierSettings.renderRaw(allowed),
                        cycle ? choices : null,
                        cycle ? Set.of(fullValue == null ? "null" : fullValue) : null,
                        def, cycle ? texts.modifiersGui().getEditorClickCycle()
                        : texts.modifiersGui().getSettingsEditHint(), false)));
        if (dev) {
            lines.add(texts.modifiersGui().getSettingsDefHint());
        }
        return lines;
    }

    private MenuButton settingButton(Player viewer, String id, String path, String key,
                                     ModifierSettingNode node, Supplier<Menu> rebuild, boolean dev, Integer lobby) {
        // A node without a type, or a null node, is rendered and edited as a STRING.
        ModifierSettingType type = ModifierSettings.typeOf(node);
        ModifierSettingType effective = type == null ? ModifierSettingType.STRING : type;
        String typeName = effective.name();
        // The full value comes from the lobby layer when a lobby is given and from the global
        // layer otherwise; the default is always the global default.
        String fullValue = ModifierValueLayers.textValue(store.settings(), deps.overrides(), lobby, id, path);
        String fullDef = store.settings().settingDefault(id, path);
        // Only the display copies are cut to 40 characters; the full strings drive the boolean
        // colour, the dirty glow and the choice selection.
        String value = GuiTexts.truncate(fullValue, 40);
        String def = GuiTexts.truncate(fullDef, 40);
        Object allowed = node == null || node.getDef() == null || node.getDef().getValue() == null
                ? null : node.getDef().getValue().getAllowed();
        // Only ENUM settings whose allowed value yields at least one string choice cycle; an ENUM
        // without choices gets the click-to-edit row.
        List<String> choices = effective == ModifierSettingType.ENUM
                ? SettingCoerce.stringChoices(allowed) : List.of();
        boolean cycle = !choices.isEmpty();
        // The default line is passed only when a default exists, so a setting without one shows no
        // default.
        List<String> lines = settingLore(node, path, typeName, value, fullValue, fullDef == null ? null : def,
                allowed, choices, cycle, dev);
        // Appends at most one marker, either the lobby override line or the global-value line.
        markLayer(lines, id, path, lobby);
        Material icon = settingMaterial(guiData(), node, typeName);
        Component name = GuiTexts.name(texts.messages(),
                ModifierSettings.displayName(node, key), key);
        List<Component> lore = GuiTexts.lore(texts.messages(), lines);
        // The row glows when ModifierValueLayers reports the shown layer as changed from what lies
        // beneath it.
        boolean glow = ModifierValueLayers.isDirty(store.settings(), deps.overrides(), lobby, id, path, node, fullValue, fullDef);
        // Without a default there is nothing to reset to, so the row gets no reset action.
        Consumer<Player> reset = fullDef == null ? null
                : player -> resetSettingConfirm(player, id, path, value, def, rebuild);
        String iconRaw = settingIconRaw(guiData(), node, typeName);
        // Type decides the row shape: BOOLEAN is checked first, then cycling enums, and everything
        // else is a click-to-edit row.
        if (effective == ModifierSettingType.BOOLEAN) {
            // Booleans toggle on click.
            return booleanSettingButton(viewer, icon, name, lore, glow, reset, iconRaw, dev, id, path, rebuild);
        }
        if (cycle) {
            // Enums cycle through their choices; the button itself is silent.
            return enumSettingButton(viewer, icon, name, lore, glow, reset, iconRaw, dev, id, path, choices, rebuild);
        }
        // Click edits the value; in dev mode shift-click opens the definition.
        return icons.apply(TunableButtons.row(icon, name, lore, glow,
                player -> editPrompt(player, id, path, rebuild, dev),
                reset, dev ? player -> openDef(player, id, path, rebuild) : null), iconRaw, viewer);
    }

    /**
     * The row is marked silent because cycleEnumValue plays its own neutral or angry sound after
     * the write.
     */
    private MenuButton enumSettingButton(Player viewer, Material icon, Component name, List<Component> lore,
                                         boolean glow, Consumer<Player> reset, String iconRaw,
                                         boolean dev, String id, String path, List<String> choices, Supplier<Menu> rebuild) {
        return icons.apply(TunableButtons.row(icon, name, lore, glow,
                player -> cycleEnumValue(player, id, path, choices, rebuild, dev), reset,
                dev ? player -> openDef(player, id, path, rebuild) : null).silent(), iconRaw, viewer);
    }

    /**
     * The toggle row gets no definition action of its own; in dev mode shift-click is added
     * afterwards to open the definition menu.
     */
    private MenuButton booleanSettingButton(Player viewer, Material icon, Component name, List<Component> lore,
                                            boolean glow, Consumer<Player> reset, String iconRaw,
                                            boolean dev, String id, String path, Supplier<Menu> rebuild) {
        MenuButton button = icons.apply(TunableButtons.toggle(icon, name, lore, glow,
                player -> toggleValue(player, id, path, rebuild, dev), reset), iconRaw, viewer);
        return dev ? button.shiftAction(player -> openDef(player, id, path, rebuild)) : button;
    }

    /**
     * Re-reads the stored value at click time instead of trusting the rendered one, so a stale
     * menu still flips the real value.
     */
    private void toggleValue(Player player, String id, String path, Supplier<Menu> rebuild, boolean dev) {
        if (denied(player)) {
            return;
        }
        Integer lobby = lobbyOf(player);
        // Anything other than case-insensitive "true" counts as off: "TRUE" becomes false, while
        // "false", "yes" or null become true.
        boolean next = !"true".equalsIgnoreCase(ModifierValueLayers.textValue(store.settings(), deps.overrides(), lobby, id, path));
        // On a failed write the player gets the save-failed message and an angry sound, and the
        // menu is not rebuilt.
        if (!ModifierValueLayers.writeValue(store.settings(), deps.overrides(), lobby, id, path, next, dev)) {
            texts.messages().messageRaw(player, texts.modifiersGui().getSaveFailed());
            texts.sounds().playAngrySound(player);
            return;
        }
        texts.messages().messageRaw(player, texts.modifiers().getSettingSet(),
                Map.of("path", path, "value", ModifierSettings.chatValue(next)));
        texts.sounds().playNeutralSound(player);
        // A successful write re-opens a freshly built menu so the new value, colour and glow are
        // shown.
        deps.gui().navigate(player, rebuild.get());
    }

    /**
     * Works like toggleValue but advances through the enum choices, again reading the current
     * value from the player's layer at click time.
     */
    private void cycleEnumValue(Player player, String id, String path, List<String> choices,
                                Supplier<Menu> rebuild, boolean dev) {
        if (denied(player)) {
            return;
        }
        Integer lobby = lobbyOf(player);
        String next = nextChoice(choices, ModifierValueLayers.textValue(store.settings(), deps.overrides(), lobby, id, path));
        if (!ModifierValueLayers.writeValue(store.settings(), deps.overrides(), lobby, id, path, next, dev)) {
            texts.messages().messageRaw(player, texts.modifiersGui().getSaveFailed());
            texts.sounds().playAngrySound(player);
            return;
        }
        texts.messages().messageRaw(player, texts.modifiers().getSettingSet(),
                Map.of("path", path, "value", ModifierSettings.chatValue(next)));
        texts.sounds().playNeutralSound(player);
        deps.gui().navigate(player, rebuild.get());
    }

    /**
     * Only reached with a non-empty choice list, since settingButton cycles only then. A value not
     * in the list gives index -1 and so the first choice. With [A, B, C], "C" gives (2 + 1) % 3 =
     * 0, which is "A", and null gives "A".
     */
    static String nextChoice(List<String> choices, String current) {
        return choices.get((choices.indexOf(current) + 1) % choices.size());
    }

    /**
     * Modified = an explicit, present value that differs from the effective default.
     * An absent key renders the built-in default and must not read as a user change.
     */
    static boolean isModified(ModifierSettingNode node, String value, String def) {
        // With value "5" and default "5" the result is false; a present "5" with no default is
        // true; a node whose value is absent is never modified, whatever it renders.
        return node != null && node.isValuePresent()
                && value != null && (def == null || !value.equals(def));
    }

    /**
     * The lobby override marker takes precedence, with {lobby} replaced by the lobby number; the
     * global marker is added only when no lobby override exists but a global value is stored.
     */
    private void markLayer(List<String> lines, String id, String path, Integer lobby) {
        if (ModifierValueLayers.hasLobby(deps.overrides(), lobby, id, path)) {
            lines.add(loreTexts().getOverrideForLobby().replace("{lobby}", String.valueOf(lobby)));
        } else if (store.settings().hasGlobalValue(id, path)) {
            lines.add(texts.modifiersGui().getSettingsGlobalMark());
        }
    }

    /** Per-setting {@code meta.icon} wins; otherwise the configured type icon. */
    static Material settingMaterial(GuiConfig guiData, ModifierSettingNode node, String typeName) {
        // The meta icon wins only if it parses to a non-AIR material; an unparsable icon or AIR
        // falls back to the configured item for the type name.
        if (node != null && node.getDef() != null && node.getDef().getMeta() != null
                && node.getDef().getMeta().getIcon() != null) {
            Material material = ModifierStore.parseIconMaterial(node.getDef().getMeta().getIcon());
            if (material != null && material != Material.AIR) {
                return material;
            }
        }
        return guiData.typeItem(typeName);
    }

    /** Raw icon string: per-setting {@code meta.icon}, otherwise the configured type icon. */
    static String settingIconRaw(GuiConfig guiData, ModifierSettingNode node, String typeName) {
        // The meta icon string is returned as-is without parsing, so the raw icon and the material
        // from settingMaterial can differ for an icon that does not parse.
        if (node != null && node.getDef() != null && node.getDef().getMeta() != null
                && node.getDef().getMeta().getIcon() != null) {
            return node.getDef().getMeta().getIcon();
        }
        return guiData.typeIconRaw(typeName);
    }

    // ---------- Click-to-edit + Shift-click dev-only Definition ----------

    private void editPrompt(Player player, String id, String path, Supplier<Menu> rebuild) {
        // Delegates with dev off.
        editPrompt(player, id, path, rebuild, false);
    }

    private void openPanel(Player player, String id, String path, ModifierSettingType type, Supplier<Menu> rebuild, boolean dev) {
        if (denied(player)) {
            return;
        }
        // The panel gets the lobby resolved at click time, plus rebuild as the menu to return to.
        deps.gui().navigate(player, panels.listPanel(id, path, type, rebuild, dev, lobbyOf(player)));
    }

    private void openSoundPanel(Player player, String id, String path, Supplier<Menu> rebuild, boolean dev) {
        if (denied(player)) {
            return;
        }
        deps.gui().navigate(player, panels.soundPanel(id, path, rebuild, dev, lobbyOf(player)));
    }

    /** Value edit in dev mode. */
    void editDevValue(Player player, String id, String path, Supplier<Menu> rebuild) {
        editPrompt(player, id, path, rebuild, true);
    }

    /**
     * The dispatch order matters: types with a list panel come first, then SOUND, and only the
     * remaining types fall through to a typed prompt.
     */
    private void editPrompt(Player player, String id, String path, Supplier<Menu> rebuild, boolean dev) {
        if (denied(player)) {
            return;
        }
        ModifierSettingNode node = store.settings().settingNode(id, path);
        ModifierSettingType type = ModifierSettings.typeOf(node);
        ModifierSettingType effective = type == null ? ModifierSettingType.STRING : type;
        // Multi-key instance settings open the typed list panel; simple types fall through to a prompt.
        if (ModifierPanels.hasPanel(effective)) {
            openPanel(player, id, path, effective, rebuild, dev);
            return;
        }
        // SOUND opens the sound panel.
        if (effective == ModifierSettingType.SOUND) {
            openSoundPanel(player, id, path, rebuild, dev);
            return;
        }
        Object allowed = node == null || node.getDef() == null || node.getDef().getValue() == null
                ? null : node.getDef().getValue().getAllowed();
        String title = texts.modifiersGui().getEditorPromptTitle().replace("{label}", path);
        // A range exists only when the allowed value is a map with two finite bounds; without one,
        // even numeric types use the free-text prompt.
        double[] range = boundedRange(allowed);
        // Only INTEGER counts as whole; DOUBLE uses the same ranged prompt with unrounded values.
        boolean whole = effective == ModifierSettingType.INTEGER;
        // The prompt is pre-filled with the value from the player's current layer.
        String current = ModifierValueLayers.textValue(store.settings(), deps.overrides(), lobbyOf(player), id, path);
        if (!(whole || effective == ModifierSettingType.DOUBLE) || range == null) {
            // The prompt passes the typed text to commitRaw, which parses, validates against
            // allowed and writes it.
            FieldPrompts.prompt(deps.dialogs(), deps.gui(), texts.messages(), texts.modifiersGui(),
                    texts.modifiers(), texts.sounds(), player, rebuild, title, current, false,
                    raw -> commitRaw(player, id, path, effective, allowed, raw, dev));
            return;
        }
        // The ranged prompt gets 1.0 for integers and 0.0 for doubles. Integer results are rounded
        // before commit, so 3.6 is committed as "4", and a double 2.5 is committed as "2.5".
        FieldPrompts.promptRanged(deps.dialogs(), deps.gui(), texts.messages(), texts.modifiersGui(),
                texts.modifiers(), texts.sounds(), player, rebuild, title, current,
                range[0], range[1], whole ? 1.0 : 0.0,
                value -> commitRaw(player, id, path, effective, allowed,
                        whole ? String.valueOf(Math.round(value)) : String.valueOf(value), dev));
    }

    /**
     * Any non-map allowed value, such as null or a choice list, yields null.
     */
    private static double[] boundedRange(Object allowed) {
        if (!(allowed instanceof Map<?, ?>)) {
            return null;
        }
        double[] range = SettingCoerce.numberRange(allowed);
        // Double.isFinite rejects infinities and NaN alike, so a range with either end open gives
        // null.
        return Double.isFinite(range[0]) && Double.isFinite(range[1]) ? range : null;
    }

    /**
     * Returns null on success and otherwise the text to show: a rendered parse error, or the
     * save-failed message when the layered write fails.
     */
    private String commitRaw(Player player, String id, String path, ModifierSettingType effective,
                             Object allowed, String raw, boolean dev) {
        ModifierSettingInputs.SettingParsed parsed = ModifierSettingInputs.parseInput(effective, raw, allowed);
        if (!parsed.ok()) {
            return EditErrors.render(texts.modifiers(), parsed.error());
        }
        // The lobby is resolved again at commit time, so the write goes to whichever layer the
        // player has selected when the prompt is submitted.
        if (!ModifierValueLayers.writeValue(store.settings(), deps.overrides(), lobbyOf(player), id, path, parsed.value(), dev)) {
            return texts.modifiersGui().getSaveFailed();
        }
        texts.messages().messageRaw(player, texts.modifiers().getSettingSet(),
                Map.of("path", path, "value", ModifierSettings.chatValue(parsed.value())));
        return null;
    }

    /** Reset, guarded by the value -> default confirmation. */
    private void resetSettingConfirm(Player player, String id, String path, String value, String def, Supplier<Menu> rebuild) {
        if (denied(player)) {
            return;
        }
        Integer lobby = lobbyOf(player);
        ModifierSettingNode node = store.settings().settingNode(id, path);
        // Under a lobby, "reset" drops that lobby's override (back to inherited); globally it's the default.
        String beneath = lobby == null ? def
                : ModifierValueLayers.textValue(store.settings(), deps.overrides(), null, id, path);
        // Globally, reset counts as done when the value is not dirty; under a lobby, only when
        // that lobby has no override for this path.
        boolean alreadyDefault = lobby == null
                ? !ModifierValueLayers.isDirty(store.settings(), deps.overrides(), null, id, path, node, value, def)
                : !ModifierValueLayers.hasLobby(deps.overrides(), lobby, id, path);
        // The confirmation receives an already-default flag; the clear action runs for the player
        // who confirms.
        TunableButtons.resetConfirm(player, new TunableButtons.ResetServices(deps.gui(), texts.messages(),
                        loreTexts(), texts.sounds()),
                loreTexts().getSettingResetTitle().replace("{name}", ModifierSettings.displayName(node, keyOf(path))),
                (value == null ? "null" : value) + " -> " + (beneath == null ? "null" : beneath),
                alreadyDefault,
                texts.modifiersGui().getEditorAlreadyDefault(),
                done -> {
                    // Clears the layer of the lobby selected at confirmation time, then reports
                    // and plays a sound; rebuild is handed to the confirmation.
                    ModifierValueLayers.clearValue(store.settings(), deps.overrides(), lobbyOf(done), id, path, false);
                    texts.messages().messageRaw(done, texts.modifiers().getSettingReset(), Map.of("path", path));
                    texts.sounds().playNeutralSound(done);
                }, rebuild);
    }

    /**
     * Returns the last path segment: "a.b.c" gives "c", and a path with no dot is returned whole.
     */
    private static String keyOf(String path) {
        int dot = path.lastIndexOf('.');
        return dot == -1 ? path : path.substring(dot + 1);
    }

    // ---------- Shift-click Definition (dev only) ----------

    private void openDef(Player player, String id, String path, Supplier<Menu> rebuild) {
        if (denied(player)) {
            return;
        }
        // The definition menu gets no override service, only the GUI, dialogs, GUI config and
        // panels logger.
        deps.gui().navigate(player, new ModifierSettingDefMenus(store, new ModifierSettingDefMenus.DefTexts(
                texts.messages(), texts.modifiersGui(), texts.manhuntGui(),
                texts.modifiers(), texts.command(), texts.sounds()),
                new ModifierSettingDefMenus.DefDeps(deps.gui(), deps.dialogs(),
                        guiData(), deps.panelsLog()))
                .defMenu(id, path, rebuild, rebuild, this::editDevValue));
    }

    // ---------- Advanced: runtime exclusive configuration ----------

    public Menu advancedMenu(Player viewer, String id, Supplier<Menu> parent) {
        Supplier<Menu> rebuild = () -> advancedMenu(viewer, id, parent);
        return TwinPanel.menu(GuiTexts.title(texts.messages(), texts.modifiersGui().getAdvancedTitle()),
                groupRow(viewer, id, rebuild), modeRow(viewer, id, rebuild), deps.gui(),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getBack(), "Back"), parent);
    }

    // Both advanced rows use the same FieldLore layout as the setting rows.
    private MenuButton groupRow(Player viewer, String id, Supplier<Menu> rebuild) {
        // The row glows whenever a group is set; both null and blank display as the unset text.
        String group = store.exclusiveGroup(id);
        List<String> lines = new ArrayList<>(FieldLore.lines(loreTexts(),
                new FieldLore.Field(texts.modifiersGui().getAdvancedLore(), orUnset(group),
                        "config.advanced.exclusive-group", "STRING", null, null, null,
                        texts.modifiersGui().getEditorUnset(), texts.modifiersGui().getEditorClickEdit(), false)));
        return icons.apply(TunableButtons.row(guiData().modifierItem("config.advanced.exclusive-group"),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getExclusiveGroupTitle(), "Exclusive Group"),
                GuiTexts.lore(texts.messages(), lines), group != null,
                player -> groupPrompt(player, id, rebuild),
                player -> resetGroup(player, id, rebuild),
                null), guiData().modifierIconRaw("config.advanced.exclusive-group"), viewer);
    }

    private MenuButton modeRow(Player viewer, String id, Supplier<Menu> rebuild) {
        // Any stored mode other than "FULL", including null, is shown and treated as BROADCAST,
        // and that state makes the row glow; FULL is listed as the default.
        String mode = store.settings().exclusiveAs(id);
        boolean broadcast = !"FULL".equals(mode);
        List<String> lines = new ArrayList<>(FieldLore.lines(loreTexts(),
                new FieldLore.Field(broadcast ? texts.modifiersGui().getExclusiveAsBroadcast()
                        : texts.modifiersGui().getExclusiveAsFull(), broadcast ? "BROADCAST" : "FULL",
                        "config.advanced.exclusive-as", "OPTION", null, List.of("FULL", "BROADCAST"), Set.of(broadcast ? "BROADCAST" : "FULL"),
                        "FULL", texts.modifiersGui().getEditorClickCycle(), false)));
        return icons.apply(TunableButtons.row(guiData().modifierItem("config.advanced.exclusive-as"),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getExclusiveAsTitle(), "Exclusive Mode"),
                GuiTexts.lore(texts.messages(), lines), broadcast,
                player -> cycleMode(player, id, rebuild),
                player -> resetMode(player, id, rebuild),
                null), guiData().modifierIconRaw("config.advanced.exclusive-as"), viewer);
    }

    /**
     * Reset clears the group by storing null through the modifier's advanced section; the
     * confirmation reports already-default when no group is stored.
     */
    private void resetGroup(Player player, String id, Supplier<Menu> rebuild) {
        if (denied(player)) {
            return;
        }
        TunableButtons.resetConfirm(player, new TunableButtons.ResetServices(deps.gui(),
                        texts.messages(), loreTexts(), texts.sounds()),
                loreTexts().getSettingResetTitle().replace("{name}", texts.modifiersGui().getExclusiveGroupTitle()),
                orUnset(store.exclusiveGroup(id)) + " -> " + texts.modifiersGui().getEditorUnset(),
                store.exclusiveGroup(id) == null, texts.modifiersGui().getEditorAlreadyDefault(), done -> {
                    store.updateModifier(id, entry -> ModifierSettingStore.ensureAdvanced(entry).setExclusiveGroup(null));
                    texts.messages().messageRaw(done, texts.modifiers().getSettingReset(),
                            Map.of("path", "config.advanced.exclusive-group"));
                    texts.sounds().playNeutralSound(done);
                }, rebuild);
    }

    /**
     * Reset stores "FULL" and announces it as a set value rather than a reset; it counts as
     * already default only when the stored mode is exactly "FULL".
     */
    private void resetMode(Player player, String id, Supplier<Menu> rebuild) {
        if (denied(player)) {
            return;
        }
        TunableButtons.resetConfirm(player, new TunableButtons.ResetServices(deps.gui(),
                        texts.messages(), loreTexts(), texts.sounds()),
                loreTexts().getSettingResetTitle().replace("{name}", texts.modifiersGui().getExclusiveAsTitle()),
                store.settings().exclusiveAs(id) + " -> FULL",
                "FULL".equals(store.settings().exclusiveAs(id)),
                texts.modifiersGui().getEditorAlreadyDefault(), done -> {
                    store.updateModifier(id, entry -> ModifierSettingStore.ensureAdvanced(entry).setExclusiveAs("FULL"));
                    texts.messages().messageRaw(done, texts.modifiers().getSettingSet(),
                            Map.of("path", "config.advanced.exclusive-as", "value", ModifierSettings.chatValue("FULL")));
                    texts.sounds().playNeutralSound(done);
                }, rebuild);
    }

    /**
     * Writes directly to the modifier entry, not through the lobby layers, so exclusive mode is
     * never lobby-scoped.
     */
    private void cycleMode(Player player, String id, Supplier<Menu> rebuild) {
        if (denied(player)) {
            return;
        }
        // Toggles between FULL and BROADCAST.
        boolean broadcast = "FULL".equals(store.settings().exclusiveAs(id));
        String mode = broadcast ? "BROADCAST" : "FULL";
        store.updateModifier(id, entry -> ModifierSettingStore.ensureAdvanced(entry).setExclusiveAs(mode));
        texts.messages().messageRaw(player, texts.modifiers().getSettingSet(),
                Map.of("path", "config.advanced.exclusive-as", "value", ModifierSettings.chatValue(mode)));
        texts.sounds().playNeutralSound(player);
        deps.gui().navigate(player, rebuild.get());
    }

    /**
     * The group text is stored unchecked, and the callback always returns null, so no input is
     * rejected; a null result is stored as null and shown in chat as an empty value.
     */
    private void groupPrompt(Player player, String id, Supplier<Menu> rebuild) {
        if (denied(player)) {
            return;
        }
        String title = texts.modifiersGui().getEditorPromptTitle()
                .replace("{label}", texts.modifiersGui().getExclusiveGroupTitle());
        FieldPrompts.prompt(deps.dialogs(), deps.gui(), texts.messages(), texts.modifiersGui(),
                texts.modifiers(), texts.sounds(), player, rebuild, title, store.exclusiveGroup(id), true,
                raw -> {
                    store.updateModifier(id, entry -> ModifierSettingStore.ensureAdvanced(entry).setExclusiveGroup(raw));
                    texts.messages().messageRaw(player, texts.modifiers().getSettingSet(),
                            Map.of("path", "config.advanced.exclusive-group",
                                    "value", ModifierSettings.chatValue(raw == null ? "" : raw)));
                    return null;
                });
    }

    /**
     * Treats null and whitespace-only groups alike as unset for display.
     */
    private String orUnset(String value) {
        return value == null || value.isBlank() ? texts.modifiersGui().getEditorUnset() : value;
    }

    /**
     * Every action checks the "jmanhunt.modifiers" permission before doing any work; a denied
     * player gets the no-permission message, no sound, and no navigation.
     */
    private boolean denied(Player player) {
        if (player.hasPermission("jmanhunt.modifiers")) {
            return false;
        }
        texts.messages().messageRaw(player, texts.command().getNoPermission());
        return true;
    }

    /**
     * Falls back to a default GuiConfig, built anew on each call, when none is wired, so the icon
     * lookups always have a config to read.
     */
    private GuiConfig guiData() {
        return deps.guiData() == null ? new GuiConfig() : deps.guiData();
    }

    /**
     * Falls back to a default ManhuntGuiMessages, built anew on each call, when none is supplied,
     * so the shared lore and reset texts always resolve.
     */
    private ManhuntGuiMessages loreTexts() {
        return texts.manhuntGui() == null ? new ManhuntGuiMessages() : texts.manhuntGui();
    }

    /**
     * Sends the setting-invalid message with the error filled in and plays the angry sound.
     */
    private void invalid(Player player, String error) {
        texts.messages().messageRaw(player, texts.modifiers().getSettingInvalid(), Map.of("error", error));
        texts.sounds().playAngrySound(player);
    }
}
