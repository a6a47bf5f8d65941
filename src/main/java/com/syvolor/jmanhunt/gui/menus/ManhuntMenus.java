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
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.MenuLayout;
import com.syvolor.jmanhunt.gui.ScalingMenus;
import com.syvolor.jmanhunt.gui.TwinPanel;
import com.syvolor.jmanhunt.gui.TwoTray;
import com.syvolor.jmanhunt.message.ManhuntGuiMessages;
import com.syvolor.jmanhunt.message.UpsellMessages;
import com.syvolor.jmanhunt.modifiers.ModifierStore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The menus {@code /manhunt} opens: the root menu, the settings menu over the catalogued
 * config.yml settings ({@link SettingRegistry}, written through {@link ConfigService} with the
 * replies of {@code /manhunt config}) and the modifiers menu, whose rows toggle a modifier on
 * click and open its configuration ({@link ModifierConfigMenus}) on right-click. Settings the
 * edition locks show as locked and answer a click with the upsell.
 */
public final class ManhuntMenus {

    private final ConfigService config;
    private final ModifierConfigMenus modifierMenus;
    private final ModifierConfigMenus.ConfigTexts texts;
    private final ModifierConfigMenus.ConfigDeps deps;
    private final CommandSupport support;
    private final SettingFeedback feedback;

    public ManhuntMenus(ConfigService config, ModifierConfigMenus modifierMenus,
                        ModifierConfigMenus.ConfigTexts texts, ModifierConfigMenus.ConfigDeps deps) {
        this.config = config;
        this.modifierMenus = modifierMenus;
        this.texts = texts;
        this.deps = deps;
        this.support = new CommandSupport(texts.messages(), texts.sounds());
        this.feedback = new SettingFeedback(texts.messages(), texts.sounds(), config);
    }

    /** Opens the root menu for {@code player}. */
    public void openRoot(Player player) {
        deps.gui().navigate(player, root());
    }

    /** Settings on the left, modifiers on the right; the bottom button closes. */
    private Menu root() {
        ManhuntGuiMessages gui = texts.manhuntGui();
        Menu[] self = new Menu[1];
        self[0] = TwinPanel.menu(GuiTexts.title(texts.messages(), gui.getRootTitle()),
                EditorButtons.actionButton(texts.messages(), Material.BOOKSHELF, gui.getSettingsTitle(),
                        List.of(gui.getSettingsLore(), texts.modifiersGui().getEditorClickOpen()),
                        player -> open(player, ManhuntCommand.CONFIG_PERMISSION, () -> settingsMenu("", () -> self[0]))),
                EditorButtons.actionButton(texts.messages(), Material.BLAZE_POWDER, gui.getModifiersTitle(),
                        List.of(gui.getModifiersLore(), texts.modifiersGui().getEditorClickOpen()),
                        player -> open(player, ModifiersCommand.PERMISSION, () -> modifiersMenu(() -> self[0]))),
                deps.gui(), GuiTexts.name(texts.messages(), gui.getCancel(), "Close"), null);
        return self[0];
    }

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
    private Menu settingsMenu(String folder, Supplier<Menu> parent) {
        Supplier<Menu> rebuild = () -> settingsMenu(folder, parent);
        String title = folder.isEmpty() ? texts.manhuntGui().getSettingsTitle() : name(folder);
        return scaling(title, () -> settingButtons(folder, rebuild), parent);
    }

    private List<MenuButton> settingButtons(String folder, Supplier<Menu> rebuild) {
        String head = folder.isEmpty() ? "" : folder + ".";
        Set<String> folders = new LinkedHashSet<>();
        List<MenuButton> settings = new ArrayList<>();
        for (SettingDescriptor descriptor : SettingRegistry.all()) {
            if (!descriptor.path().startsWith(head)) {
                continue;
            }
            int dot = descriptor.path().indexOf('.', head.length());
            if (dot < 0) {
                settings.add(settingButton(descriptor, rebuild));
            } else {
                folders.add(descriptor.path().substring(0, dot));
            }
        }
        List<MenuButton> folderButtons = new ArrayList<>();
        for (String child : folders) {
            List<String> lore = List.of(locked(child) ? texts.manhuntGui().getLockedGroupLore()
                    : texts.modifiersGui().getEditorClickOpen());
            folderButtons.add(EditorButtons.actionButton(texts.messages(), deps.guiData().typeItem("FOLDER"),
                    name(child), lore, player -> {
                        if (!refusedLocked(player, child)) {
                            deps.gui().navigate(player, settingsMenu(child, rebuild));
                        }
                    }));
        }
        // The settings start on a fresh row below the folders.
        return TwoTray.join(folderButtons, settings, MenuLayout.COLUMNS);
    }

    /** Click edits (a boolean toggles, a choice cycles, the rest is asked in chat); right-click resets. */
    private MenuButton settingButton(SettingDescriptor descriptor, Supplier<Menu> rebuild) {
        String path = descriptor.path();
        String value = ConfigService.displayValue(config.getValue(path));
        boolean choices = descriptor.type() == SettingType.OPTION || descriptor.type() == SettingType.MULTI;
        List<String> lore = FieldLore.lines(texts.manhuntGui(), new FieldLore.Field(null, GuiTexts.truncate(value, 40),
                path, ModifierTypeWords.word(texts.manhuntGui(), descriptor.type()), range(descriptor), choices ? descriptor.options() : null,
                choices ? Set.copyOf(List.of(value.split(","))) : null, descriptor.defaultValue(), hint(descriptor.type()),
                locked(path)));
        return TunableButtons.row(deps.guiData().typeItem(iconType(descriptor.type())),
                GuiTexts.name(texts.messages(), name(path), path), GuiTexts.lore(texts.messages(), lore),
                descriptor.type() == SettingType.BOOL && Boolean.parseBoolean(value),
                player -> edit(player, descriptor, value, rebuild),
                player -> resetConfirm(player, descriptor, value, rebuild), null);
    }

    private void edit(Player player, SettingDescriptor descriptor, String value, Supplier<Menu> rebuild) {
        String path = descriptor.path();
        if (refusedLocked(player, path)) {
            return;
        }
        if (descriptor.type() == SettingType.BOOL) {
            write(player, path, String.valueOf(!Boolean.parseBoolean(value)));
        } else if (descriptor.type() == SettingType.OPTION) {
            String next = EditionGates.nextFreeOption(edition(), descriptor, value);
            // When no other option is free, the others need premium.
            if (next == null || next.equalsIgnoreCase(value)) {
                refusePremium(player, path);
            } else {
                write(player, path, next);
            }
        } else {
            deps.dialogs().prompt(player, texts.modifiersGui().getEditorPromptTitle().replace("{label}", name(path)),
                    value, List.of(), raw -> {
                        // A refused value is asked for again, until one is taken or the player cancels.
                        if (write(player, path, raw)) {
                            deps.gui().navigate(player, rebuild.get());
                        } else {
                            edit(player, descriptor, value, rebuild);
                        }
                    }, () -> deps.gui().navigate(player, rebuild.get()));
            return;
        }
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
                texts.manhuntGui().getSettingResetTitle().replace("{name}", name(path)),
                texts.modifiersGui().getResetLine().replace("{current}", value).replace("{target}", def),
                value.equalsIgnoreCase(def), texts.modifiersGui().getEditorAlreadyDefault(),
                done -> write(done, path, def), rebuild);
    }

    /** Writes {@code raw} as {@code /manhunt config} does and tells the player how it went; false when refused. */
    private boolean write(Player player, String path, String raw) {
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
        return EditionGates.hiddenConfigPath(edition(), path) || EditionGates.lockedPath(edition(), path);
    }

    /** The upsell for a locked setting or group; false when {@code path} is not locked. */
    private boolean refusedLocked(Player player, String path) {
        if (!locked(path)) {
            return false;
        }
        UpsellMessages upsell = texts.messages().viewFor(player).getUpsell();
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

    private String hint(SettingType type) {
        return switch (type) {
            case BOOL -> texts.modifiersGui().getEditorClickToggle();
            case OPTION -> texts.modifiersGui().getEditorClickCycle();
            default -> texts.modifiersGui().getEditorClickEdit();
        };
    }

    /** The bounds as "min to max", or null when the setting has none. */
    private String range(SettingDescriptor descriptor) {
        if (descriptor.min() == null || descriptor.max() == null) {
            return null;
        }
        return texts.modifiersGui().getRangeSpan().replace("{min}", number(descriptor.min()))
                .replace("{max}", number(descriptor.max()));
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    // ---------- Modifiers: click toggles, right-click configures ----------

    private Menu modifiersMenu(Supplier<Menu> parent) {
        Supplier<Menu> rebuild = () -> modifiersMenu(parent);
        return scaling(texts.manhuntGui().getModifiersTitle(), () -> modifierButtons(rebuild), parent);
    }

    private List<MenuButton> modifierButtons(Supplier<Menu> rebuild) {
        ModifierStore store = config.modifiers();
        List<MenuButton> buttons = new ArrayList<>();
        for (String id : store.modifierNames()) {
            boolean on = store.isEnabled(id);
            List<String> lore = List.of(on ? texts.modifiersGui().getToggleOn() : texts.modifiersGui().getToggleOff(),
                    texts.modifiersGui().getEditorClickToggle(), texts.manhuntGui().getModifierHintConfigure());
            buttons.add(new MenuButton(new MenuButton.Spec(store.metaIcon(id),
                    GuiTexts.name(texts.messages(), store.metaName(id), id), GuiTexts.lore(texts.messages(), lore),
                    on, false, player -> toggle(player, id, rebuild),
                    player -> deps.gui().navigate(player, modifierMenus.configMenu(id, rebuild)), null,
                    MenuButton.SoundPolicy.CLICK, null)));
        }
        return buttons;
    }

    /** Flips the modifier as {@code /manhunt modifiers <id> toggle} does, the edition's cap refusing an enable. */
    private void toggle(Player player, String id, Supplier<Menu> rebuild) {
        ModifierStore store = config.modifiers();
        if (!store.setEnabled(id, !store.isEnabled(id))) {
            UpsellMessages upsell = texts.messages().viewFor(player).getUpsell();
            support.upsell(player, upsell.getSubjectEnabling().replace("{name}", store.metaName(id)),
                    upsell.getBlockerFreeLimitMods().replace("{count}", String.valueOf(edition().maxModsEnabled())));
        }
        deps.gui().navigate(player, rebuild.get());
    }

    // ---------- Shared ----------

    private Menu scaling(String title, Supplier<List<MenuButton>> content, Supplier<Menu> parent) {
        return ScalingMenus.menu(GuiTexts.title(texts.messages(), title), content, parent, deps.gui(),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getScrollUp(), "Scroll up"),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getBack(), "Back"),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getScrollDown(), "Scroll down"));
    }

    /** The last segment of a dotted path, as words. */
    private static String name(String path) {
        return SettingButtons.prettify(path.substring(path.lastIndexOf('.') + 1));
    }

    private Edition edition() {
        return deps.gui().edition();
    }
}
