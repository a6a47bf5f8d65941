package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.command.CommandSupport;
import com.syvolor.jmanhunt.command.ManhuntCommand;
import com.syvolor.jmanhunt.command.ModifiersCommand;
import com.syvolor.jmanhunt.command.SettingFeedback;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.SettingDescriptor;
import com.syvolor.jmanhunt.config.SettingRegistry;
import com.syvolor.jmanhunt.config.SettingType;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionGates;
import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.IconDataButtons;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.MenuLayout;
import com.syvolor.jmanhunt.gui.ScalingMenus;
import com.syvolor.jmanhunt.gui.TwinPanel;
import com.syvolor.jmanhunt.gui.TwoTray;
import com.syvolor.jmanhunt.message.ManhuntGuiMessages;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.ModifiersGuiMessages;
import com.syvolor.jmanhunt.message.UpsellMessages;
import com.syvolor.jmanhunt.modifiers.ModifierPresetStore;
import com.syvolor.jmanhunt.modifiers.ModifierStore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The menus {@code /manhunt} opens: the root menu, the settings menu over the catalogued
 * config.yml settings ({@link SettingRegistry}, named and described by the message file and
 * written through {@link ConfigService} with the replies of {@code /manhunt config}) and the
 * modifiers menu: modifier rows toggle on click and open their values ({@link ModifierConfigMenus})
 * on right-click, preset rows toggle their members, then the mod creator and the share strings,
 * locked with the upsell where the edition has neither, and on an edition with lobby overrides
 * the lobby whose values the menus edit. Settings the edition locks show as locked and answer a
 * click with the upsell.
 */
public final class ManhuntMenus {

    private final ConfigService config;
    private final ModifierConfigMenus modifierMenus;
    private final ModifierConfigMenus.ConfigTexts texts;
    private final ModifierConfigMenus.ConfigDeps deps;
    private final CommandSupport support;
    private final SettingFeedback feedback;
    private final Supplier<Set<Integer>> lobbies;
    private final IconDataButtons icons;
    private final ModifierMenus.MenusTexts lockTexts;
    private final ModifierCreatorMenus creator;
    private final ShareStringMenus shares;

    /** {@code lobbies} gives the lobby ids whose modifier values the menus can edit. */
    public ManhuntMenus(ConfigService config, ModifierConfigMenus modifierMenus,
                        ModifierConfigMenus.ConfigTexts texts, ModifierConfigMenus.ConfigDeps deps,
                        Supplier<Set<Integer>> lobbies) {
        this.config = config;
        this.modifierMenus = modifierMenus;
        this.texts = texts;
        this.deps = deps;
        this.lobbies = lobbies;
        this.support = new CommandSupport(texts.messages(), texts.sounds());
        this.feedback = new SettingFeedback(texts.messages(), texts.sounds(), config);
        this.icons = new IconDataButtons(deps.panelsLog());
        this.lockTexts = new ModifierMenus.MenusTexts(texts.messages(), texts.modifiersGui(), texts.manhuntGui(),
                texts.command(), texts.sounds());
        // The validate-commands flag is read again each time the supplier is called, and it
        // defaults to true.
        this.creator = new ModifierCreatorMenus(config.modifiers(), modifierMenus, texts, deps,
                () -> config.getBoolean("advanced.misc.modifier-editor.validate-commands", true));
        this.shares = new ShareStringMenus(config.modifiers(), lockTexts, texts.modifiers(), deps);
    }

    /** Opens the root menu for {@code player}. */
    public void openRoot(Player player) {
        // Each open builds a fresh root menu.
        deps.gui().navigate(player, root());
    }

    /** Settings on the left, modifiers on the right; the bottom button closes. */
    private Menu root() {
        ManhuntGuiMessages gui = texts.manhuntGui();
        // The one-slot array lets the buttons' back links point at the menu being built. They read
        // it only on click, after it has been set.
        Menu[] self = new Menu[1];
        self[0] = TwinPanel.menu(GuiTexts.title(texts.messages(), gui.getRootTitle()),
                EditorButtons.actionButton(texts.messages(), Material.BOOKSHELF, gui.getSettingsTitle(),
                        List.of(gui.getSettingsLore(), texts.modifiersGui().getEditorClickOpen()),
                        player -> open(player, ManhuntCommand.CONFIG_PERMISSION,
                                () -> settingsMenu(player, "", () -> self[0]))),
                EditorButtons.actionButton(texts.messages(), Material.BLAZE_POWDER, gui.getModifiersTitle(),
                        List.of(gui.getModifiersLore(), texts.modifiersGui().getEditorClickOpen()),
                        player -> open(player, ModifiersCommand.PERMISSION, () -> modifiersMenu(player, () -> self[0]))),
                deps.gui(), GuiTexts.name(texts.messages(), gui.getCancel(), "Close"), null);
        return self[0];
    }

    /**
     * The menu supplier runs only after the permission check, so a refused player causes no menu
     * to be built.
     */
    private void open(Player player, String permission, Supplier<Menu> menu) {
        if (!player.hasPermission(permission)) {
            texts.messages().messageRaw(player, texts.command().getNoPermission());
            texts.sounds().playAngrySound(player);
            return;
        }
        deps.gui().navigate(player, menu.get());
    }

    // ---------- Settings: one level of the dotted paths per menu ----------

    /** The folders under {@code folder} ("" for the top), then the settings directly in it. */
    private Menu settingsMenu(Player viewer, String folder, Supplier<Menu> parent) {
        // Returning goes through rebuild, which reads the registry and config again, so the menu
        // shows current values.
        Supplier<Menu> rebuild = () -> settingsMenu(viewer, folder, parent);
        // The top level takes its title from the message file, and a folder takes its own name.
        String title = folder.isEmpty() ? texts.manhuntGui().getSettingsTitle() : name(viewer, folder);
        return scaling(title, () -> settingButtons(viewer, folder, rebuild), parent);
    }

    private List<MenuButton> settingButtons(Player viewer, String folder, Supplier<Menu> rebuild) {
        // The trailing dot stops "game.time" from matching "game.timer.x". At the top, "" lets
        // every path through.
        String head = folder.isEmpty() ? "" : folder + ".";
        // A set gives a folder with many settings only one button, kept in the order the registry
        // first names it.
        Set<String> folders = new LinkedHashSet<>();
        List<MenuButton> settings = new ArrayList<>();
        for (SettingDescriptor descriptor : SettingRegistry.all()) {
            if (!descriptor.path().startsWith(head)) {
                continue;
            }
            // The dot search starts past the folder prefix. In folder "game", "game.timer.length"
            // yields the folder "game.timer", while "game.pvp" is a setting of this level.
            int dot = descriptor.path().indexOf('.', head.length());
            if (dot < 0) {
                settings.add(settingButton(viewer, descriptor, rebuild));
            } else {
                folders.add(descriptor.path().substring(0, dot));
            }
        }
        List<MenuButton> folderButtons = new ArrayList<>();
        for (String child : folders) {
            List<String> lore = new ArrayList<>();
            // A folder without a description gets no description line.
            String description = texts.messages().viewFor(viewer).settingDescription(child);
            if (description != null) {
                lore.add("<gray>" + description);
            }
            // A locked folder still takes clicks, and refusedLocked answers them with the upsell.
            lore.add(locked(child) ? texts.manhuntGui().getLockedGroupLore() : texts.modifiersGui().getEditorClickOpen());
            folderButtons.add(EditorButtons.actionButton(texts.messages(), deps.guiData().typeItem("FOLDER"),
                    name(viewer, child), lore, player -> {
                        if (!refusedLocked(player, child)) {
                            deps.gui().navigate(player, settingsMenu(player, child, rebuild));
                        }
                    }));
        }
        // The settings start on a fresh row below the folders.
        return TwoTray.join(folderButtons, settings, MenuLayout.COLUMNS);
    }

    /**
     * Click edits (a boolean toggles, a choice cycles, the rest is asked in chat); right-click resets.
     * The lore tells what the setting does, its allowed values, and which options need premium.
     */
    private MenuButton settingButton(Player viewer, SettingDescriptor descriptor, Supplier<Menu> rebuild) {
        String path = descriptor.path();
        MessagesConfig view = texts.messages().viewFor(viewer);
        // This value is captured when the menu is drawn. Edit, reset and the on state all work
        // from it.
        String value = ConfigService.displayValue(config.getValue(path));
        boolean choices = descriptor.type() == SettingType.OPTION || descriptor.type() == SettingType.MULTI;
        // The selected values are badged like the choices, because FieldLore marks a choice only
        // on an exact text match.
        List<String> lore = FieldLore.lines(texts.manhuntGui(), new FieldLore.Field(view.settingDescription(path),
                GuiTexts.truncate(value, 40), path, ModifierTypeWords.word(texts.manhuntGui(), descriptor.type()),
                view.getWords().bounds().phrase(descriptor, config.dynamicMax(descriptor)),
                choices ? badged(path, descriptor.options()) : null,
                choices ? Set.copyOf(badged(path, List.of(value.split(",")))) : null, descriptor.defaultValue(),
                hint(descriptor.type()), locked(path)));
        // Only a BOOL setting whose value reads true shows as on.
        return TunableButtons.row(deps.guiData().typeItem(iconType(descriptor.type())),
                GuiTexts.name(texts.messages(), name(viewer, path), path), GuiTexts.lore(texts.messages(), lore),
                descriptor.type() == SettingType.BOOL && Boolean.parseBoolean(value),
                player -> edit(player, descriptor, value, rebuild),
                player -> resetConfirm(player, descriptor, value, rebuild), null);
    }

    /** The options of the setting at {@code path}, those only premium offers marked as such. */
    private List<String> badged(String path, List<String> options) {
        List<String> shown = new ArrayList<>();
        for (String option : options) {
            shown.add(EditionGates.premiumValue(edition(), path, option) ? EditionGates.badge(option) : option);
        }
        return shown;
    }

    /**
     * Toggles a boolean, moves a choice to the next option the edition allows, or asks in chat for
     * any other type, then reopens the menu.
     */
    private void edit(Player player, SettingDescriptor descriptor, String value, Supplier<Menu> rebuild) {
        String path = descriptor.path();
        if (refusedLocked(player, path)) {
            return;
        }
        if (descriptor.type() == SettingType.BOOL) {
            write(player, path, String.valueOf(!Boolean.parseBoolean(value)));
        } else if (descriptor.type() == SettingType.OPTION) {
            // The test below ignores case, so a next option differing from the current one only in
            // case counts as no move.
            String next = EditionGates.nextFreeOption(edition(), descriptor, value);
            // When no other option is free, the others need premium.
            if (next == null || next.equalsIgnoreCase(value)) {
                refusePremium(player, path);
            } else {
                write(player, path, next);
            }
        } else {
            // The prompt has no lore lines and is seeded with the value drawn in the menu.
            deps.dialogs().prompt(player, texts.modifiersGui().getEditorPromptTitle().replace("{label}", name(player, path)),
                    value, List.of(), raw -> {
                        // A refused value is asked for again, until one is taken or the player cancels.
                        if (write(player, path, raw)) {
                            deps.gui().navigate(player, rebuild.get());
                        } else {
                            // Re-entering edit checks the lock again and seeds the new prompt with
                            // the old value, not the refused answer.
                            edit(player, descriptor, value, rebuild);
                        }
                    }, () -> deps.gui().navigate(player, rebuild.get()));
            // The prompt's own callbacks reopen the menu, so this branch must not navigate now.
            return;
        }
        // The menu reopens whether the write was taken or refused, and the feedback has already
        // told the player which.
        deps.gui().navigate(player, rebuild.get());
    }

    /** Resetting to the default is asked first; a setting at its default only says so. */
    private void resetConfirm(Player player, SettingDescriptor descriptor, String value, Supplier<Menu> rebuild) {
        String path = descriptor.path();
        if (refusedLocked(player, path)) {
            return;
        }
        String def = descriptor.defaultValue();
        TunableButtons.resetConfirm(player,
                new TunableButtons.ResetServices(deps.gui(), texts.messages(), texts.manhuntGui(), texts.sounds()),
                texts.manhuntGui().getSettingResetTitle().replace("{name}", name(player, path)),
                texts.modifiersGui().getResetLine().replace("{current}", value).replace("{target}", def),
                value.equalsIgnoreCase(def), texts.modifiersGui().getEditorAlreadyDefault(),
                done -> write(done, path, def), rebuild);
    }

    /** Writes {@code raw} as {@code /manhunt config} does and tells the player how it went; false when refused. */
    private boolean write(Player player, String path, String raw) {
        // The premium check runs before setValue, so a premium-only value never reaches the
        // config. It counts as a refusal, so a chat prompt asks again.
        if (EditionGates.premiumValue(edition(), path, raw)) {
            refusePremium(player, path);
            return false;
        }
        ConfigService.SetOutcome outcome = config.setValue(path, raw);
        if (outcome.ok()) {
            feedback.settingChanged(player, path, ConfigService.displayValue(outcome.oldValue()),
                    ConfigService.displayValue(outcome.newValue()));
        } else {
            feedback.refused(player, outcome.messageKey(), outcome.placeholders());
        }
        return outcome.ok();
    }

    private boolean locked(String path) {
        // Hidden paths count as locked too, so they show the lock line and refuse edits.
        return EditionGates.hiddenConfigPath(edition(), path) || EditionGates.lockedPath(edition(), path);
    }

    /** The upsell for a locked setting or group; false when {@code path} is not locked. */
    private boolean refusedLocked(Player player, String path) {
        if (!locked(path)) {
            return false;
        }
        UpsellMessages upsell = texts.messages().viewFor(player).getUpsell();
        // A path inside a locked group gets the group upsell with that group's blockers. Any other
        // locked path gets the single-setting upsell.
        String group = EditionGates.lockingGroup(path);
        if (group != null) {
            support.upsell(player, upsell.getSubjectSettingsGroup().replace("{group}", group),
                    EditionGates.blockersFor(group, upsell));
        } else {
            refusePremium(player, path);
        }
        return true;
    }

    private void refusePremium(Player player, String path) {
        UpsellMessages upsell = texts.messages().viewFor(player).getUpsell();
        support.upsell(player, upsell.getSubjectSetting().replace("{setting}", path),
                upsell.getBlockerNonDefaultValues());
    }

    /** The gui.yml type whose icon a setting of {@code type} shows. */
    private static String iconType(SettingType type) {
        // There is no default branch, so the switch must name every SettingType. A new type will
        // not compile until it is given an icon here.
        return switch (type) {
            case BOOL -> "BOOLEAN";
            case INT -> "INTEGER";
            case FLOAT -> "DOUBLE";
            case STRING -> "STRING";
            case OPTION -> "ENUM";
            case MULTI -> "LIST";
            case MATERIAL -> "MATERIAL";
        };
    }

    /**
     * These hints match what edit does: BOOL toggles, OPTION cycles, and every other type is asked
     * in chat.
     */
    private String hint(SettingType type) {
        return switch (type) {
            case BOOL -> texts.modifiersGui().getEditorClickToggle();
            case OPTION -> texts.modifiersGui().getEditorClickCycle();
            default -> texts.modifiersGui().getEditorClickEdit();
        };
    }

    // ---------- Modifiers: click toggles, right-click configures ----------

    private Menu modifiersMenu(Player viewer, Supplier<Menu> parent) {
        // The same one-slot array lets toggles and value menus return to this very menu.
        Menu[] self = new Menu[1];
        self[0] = scaling(texts.manhuntGui().getModifiersTitle(), () -> modifierButtons(viewer, () -> self[0]), parent);
        return self[0];
    }

    /** The modifiers, the presets on a fresh row, then the creator, the share strings and the lobby. */
    private List<MenuButton> modifierButtons(Player viewer, Supplier<Menu> self) {
        ModifierStore store = config.modifiers();
        ModifiersGuiMessages gui = texts.modifiersGui();
        List<MenuButton> modifiers = new ArrayList<>();
        for (String id : store.modifierNames()) {
            // Each row's on state and lore come from the store when the list is built.
            boolean on = store.isEnabled(id);
            List<String> lore = List.of(on ? gui.getToggleOn() : gui.getToggleOff(),
                    gui.getEditorClickToggle(), texts.manhuntGui().getModifierHintConfigure());
            // A click toggles, and a right-click opens the modifier's value menu, whose back link
            // returns here.
            modifiers.add(new MenuButton(new MenuButton.Spec(store.metaIcon(id),
                    GuiTexts.name(texts.messages(), store.metaName(id), id), GuiTexts.lore(texts.messages(), lore),
                    on, false, player -> toggle(player, id, self),
                    player -> deps.gui().navigate(player, modifierMenus.configMenu(id, self)), null,
                    MenuButton.SoundPolicy.CLICK, null)));
        }
        List<MenuButton> presets = new ArrayList<>();
        for (String id : store.presetNames()) {
            presets.add(presetButton(viewer, id, self));
        }
        List<MenuButton> tools = new ArrayList<>();
        // The unlocked creator and share buttons are only built through these suppliers, and
        // ModifierMenuLocks puts the locked form in their place where the edition lacks them.
        tools.add(ModifierMenuLocks.creatorButton(deps.gui(), lockTexts, gui.getCreatorTitle(), "Mod Creator",
                gui.getCreatorLore(), () -> EditorButtons.actionButton(texts.messages(), Material.ANVIL,
                        gui.getCreatorTitle(), List.of(gui.getCreatorLore(), gui.getEditorClickOpen()),
                        player -> deps.gui().navigate(player, creator.menu(player, self)))));
        tools.add(ModifierMenuLocks.stringIoButton(deps.gui(), lockTexts, gui.getShareTitle(), "Share strings",
                gui.getShareLore(), () -> EditorButtons.actionButton(texts.messages(), Material.BOOK,
                        gui.getShareTitle(), List.of(gui.getShareLore(), gui.getEditorClickOpen()),
                        player -> deps.gui().navigate(player, shares.menu(player, self)))));
        // The layer button exists only where the edition has lobby overrides.
        if (edition().lobbyOverrides()) {
            tools.add(layerButton(viewer, self));
        }
        // The nested joins put the presets on a fresh row below the modifiers, and the tools on a
        // fresh row below both.
        return TwoTray.join(TwoTray.join(modifiers, presets, MenuLayout.COLUMNS), tools, MenuLayout.COLUMNS);
    }

    /** A preset: its description, members (missing ones named) and nested presets; a click toggles them all. */
    private MenuButton presetButton(Player viewer, String id, Supplier<Menu> self) {
        ModifierPresetStore presets = config.modifiers().presets();
        ModifiersGuiMessages gui = texts.modifiersGui();
        boolean on = presets.presetEnabled(id);
        List<String> lore = new ArrayList<>(List.of("<gray>" + presets.presetDescription(id)));
        for (String member : presets.presetMembers(id)) {
            lore.add(gui.getPresetMember().replace("{name}", presets.memberName(member)));
        }
        for (String nested : presets.presetPresets(id)) {
            lore.add(gui.getPresetNested().replace("{name}", presets.presetName(nested)));
        }
        // Member and nested preset ids that do not resolve are listed by id rather than dropped.
        if (!presets.presetMissing(id).isEmpty()) {
            lore.add(gui.getPresetMissing().replace("{ids}", String.join(", ", presets.presetMissing(id))));
        }
        if (!presets.presetMissingNested(id).isEmpty()) {
            lore.add(gui.getPresetMissingNested().replace("{ids}", String.join(", ", presets.presetMissingNested(id))));
        }
        lore.add(on ? gui.getToggleOn() : gui.getToggleOff());
        lore.add(gui.getEditorClickToggle());
        return icons.apply(new MenuButton(new MenuButton.Spec(presets.presetIcon(id),
                GuiTexts.name(texts.messages(), presets.presetName(id), id), GuiTexts.lore(texts.messages(), lore),
                on, false, player -> toggle(player, id, self), null, null, MenuButton.SoundPolicy.CLICK, null)),
                presets.presetIconRaw(id), viewer);
    }

    /** Flips a modifier or preset through {@code /manhunt modifiers <id> toggle}, with its replies and refusals. */
    private void toggle(Player player, String id, Supplier<Menu> self) {
        // Going through the command keeps its permission checks, replies and refusals, and the
        // menu reopens whatever the outcome.
        Bukkit.dispatchCommand(player, "manhunt modifiers " + id + " toggle");
        deps.gui().navigate(player, self.get());
    }

    /** Whose modifier values the menus edit: every lobby's (the global values) or one lobby's overrides. */
    private MenuButton layerButton(Player viewer, Supplier<Menu> self) {
        // A null lobby means the global values.
        Integer lobby = deps.gui().overrideLobby(viewer);
        ModifiersGuiMessages gui = texts.modifiersGui();
        String layer = lobby == null ? gui.getLayerGlobal() : gui.getLayerLobby().replace("{lobby}", String.valueOf(lobby));
        return EditorButtons.actionButton(texts.messages(), Material.MAP, gui.getLayerTitle().replace("{layer}", layer),
                List.of(gui.getLayerLore(), gui.getEditorClickCycle()), player -> {
                    // The lobby is read again at click time, not taken from when the button was
                    // drawn.
                    deps.gui().setOverrideLobby(player, nextLobby(deps.gui().overrideLobby(player)));
                    deps.gui().navigate(player, self.get());
                });
    }

    /** The lobby after {@code current} in id order, the global values after the last. */
    private Integer nextLobby(Integer current) {
        // Ids are sorted in ascending order, and a null current starts at the lowest. Lobbies {3,
        // 1, 2} cycle global, 1, 2, 3, then global again. With no lobbies the layer stays global,
        // and if the current lobby has been removed, the next higher id follows.
        for (int id : new TreeSet<>(lobbies.get())) {
            if (current == null || id > current) {
                return id;
            }
        }
        return null;
    }

    // ---------- Shared ----------

    private Menu scaling(String title, Supplier<List<MenuButton>> content, Supplier<Menu> parent) {
        // The three fallback names show when the message file gives none.
        return ScalingMenus.menu(GuiTexts.title(texts.messages(), title), content, parent, deps.gui(),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getScrollUp(), "Scroll up"),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getBack(), "Back"),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getScrollDown(), "Scroll down"));
    }

    /** The name of a setting or folder in the viewer's language, else its last segment as words. */
    private String name(Player viewer, String path) {
        // A path without a dot is used whole, because lastIndexOf gives -1 and the substring then
        // starts at 0.
        String named = texts.messages().viewFor(viewer).settingName(path);
        return named != null ? named : SettingButtons.prettify(path.substring(path.lastIndexOf('.') + 1));
    }

    private Edition edition() {
        // The edition is asked of the gui service on every call and is not kept here.
        return deps.gui().edition();
    }
}
