/*
 * Builds the in-game share menu and turns entries into share strings and back. Export buttons read
 * a modifier or preset file with ShareYaml, encode it with ShareCodec and post the string in chat.
 * Import buttons go through ModifierMenuLocks.importAction, which gets this object as its Toggles
 * and calls importEntry with the pasted text. importEntry decodes that text, checks its kind,
 * rewrites it as YAML and loads it into a new ModifierPreset or ModifierEntry before the store
 * adds it.
 */
package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.MenuLayout;
import com.syvolor.jmanhunt.gui.ScalingMenus;
import com.syvolor.jmanhunt.gui.TwoTray;
import com.syvolor.jmanhunt.message.ModifiersGuiMessages;
import com.syvolor.jmanhunt.message.ModifiersMessages;
import com.syvolor.jmanhunt.modifiers.ModifierSettings;
import com.syvolor.jmanhunt.modifiers.ModifierStore;
import com.syvolor.jmanhunt.modifiers.config.ModifierEntry;
import com.syvolor.jmanhunt.modifiers.config.ModifierPreset;
import com.syvolor.jmhvalidator.adapters.files.ShareYaml;
import com.syvolor.jmhvalidator.adapters.files.ShareYamlException;
import com.syvolor.jmhvalidator.core.ports.ShareMaterials;
import com.syvolor.jmhvalidator.core.share.ShareCodec;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Share strings in game (premium, opened through {@link ModifierMenuLocks#stringIoButton}): a
 * modifier or preset file exported as the validator's share string in chat, and a pasted share
 * string imported as a new modifier or preset, as the validator's {@code export} and
 * {@code import} do with files.
 */
public final class ShareStringMenus implements ModifierMenus.Toggles {

    /**
     * Type tags passed to import actions and shown in export lore; only PRESET is compared, so any
     * other value is handled as a modifier.
     */
    static final String MODIFIER = "modifier";
    static final String PRESET = "preset";

    private final ModifierStore store;
    private final ModifierMenus.MenusTexts texts;
    private final ModifiersMessages modifiers;
    private final ModifierMenus.MenusDeps deps;
    private final Logger log;

    public ShareStringMenus(ModifierStore store, ModifierMenus.MenusTexts texts, ModifiersMessages modifiers,
                            ModifierConfigMenus.ConfigDeps configDeps) {
        this.store = store;
        this.texts = texts;
        this.modifiers = modifiers;
        // Passing this as the Toggles is what routes import actions back to importEntry.
        this.deps = new ModifierMenus.MenusDeps(configDeps.gui(), configDeps.dialogs(), this);
        this.log = configDeps.panelsLog();
    }

    /** Import a modifier, import a preset, then every modifier and preset to export. */
    public Menu menu(Player viewer, Supplier<Menu> parent) {
        ModifiersGuiMessages gui = texts.modifiersGui();
        // A one-slot array lets the button lambda and the import actions hold the menu before
        // ScalingMenus.menu returns; self[0] stays null until then.
        Menu[] self = new Menu[1];
        self[0] = ScalingMenus.menu(GuiTexts.title(texts.messages(), gui.getShareTitle()), () -> {
            List<MenuButton> imports = List.of(
                    AddStick.button(texts.messages(), gui.getShareImportModifier(), List.of(gui.getImportPrompt()),
                            ModifierMenuLocks.importAction(texts, deps, self, MODIFIER, gui.getShareImportModifier())),
                    AddStick.button(texts.messages(), gui.getShareImportPreset(), List.of(gui.getImportPrompt()),
                            ModifierMenuLocks.importAction(texts, deps, self, PRESET, gui.getShareImportPreset())));
            List<MenuButton> exports = new ArrayList<>();
            // The store's entries are read each time the supplier runs, not once when the menu is
            // made.
            for (String id : store.modifierNames()) {
                exports.add(exportButton(store.metaIcon(id), store.metaName(id), MODIFIER, id));
            }
            for (String id : store.presetNames()) {
                exports.add(exportButton(store.presetIcon(id), store.presetName(id), PRESET, id));
            }
            return TwoTray.join(imports, exports, MenuLayout.COLUMNS);
        }, parent, deps.gui(), GuiTexts.name(texts.messages(), gui.getScrollUp(), "Scroll up"),
                GuiTexts.name(texts.messages(), gui.getBack(), "Back"),
                GuiTexts.name(texts.messages(), gui.getScrollDown(), "Scroll down"));
        return self[0];
    }

    /**
     * The lore's first line shows type and id, e.g. "modifier speed", above the export hint.
     */
    private MenuButton exportButton(Material icon, String name, String type, String id) {
        return EditorButtons.actionButton(texts.messages(), icon, name,
                List.of("<dark_gray>" + type + " " + id, texts.modifiersGui().getShareExportHint()),
                player -> export(player, name, type, id));
    }

    /** Sends the share string of the entry's file, or why it cannot be shared. */
    void export(Player player, String name, String type, String id) {
        try {
            // The file path follows the type argument, but the encoder below follows the kind
            // ShareYaml parsed from the file.
            ShareYaml.Parsed parsed = ShareYaml.parse(PRESET.equals(type)
                    ? store.presets().presetPath(id) : store.modifierPath(id));
            String string = parsed.kind() == ShareCodec.Kind.PRESET
                    ? ShareCodec.exportPreset(id, parsed.preset()) : ShareCodec.exportModifier(id, parsed.modifier());
            texts.messages().messageRaw(player, modifiers.getShareExported(), Map.of("name", name, "string", string));
        } catch (ShareYamlException | IllegalArgumentException failed) {
            texts.messages().messageRaw(player, modifiers.getShareUnreadable(),
                    Map.of("name", name, "reason", String.valueOf(failed.getMessage())));
            // Only a failure plays the angry sound; a successful export plays none.
            texts.sounds().playAngrySound(player);
        }
    }

    /**
     * Adds the entry a share string of {@code type} holds, under its own id or, when that is taken,
     * a free one. False when the text is no share string of that type.
     */
    @Override
    public boolean importEntry(Player player, String type, String payload) {
        // Any type other than "preset" expects a modifier string.
        ShareCodec.Kind kind = PRESET.equals(type) ? ShareCodec.Kind.PRESET : ShareCodec.Kind.MODIFIER;
        // Strip drops whitespace around pasted text; lenient materials let decoding go on past
        // materials that would otherwise fail it.
        Optional<ShareCodec.Imported> decoded = ShareCodec.decode(payload.strip(), ShareMaterials.lenient());
        // A string of the other kind is refused too, e.g. a preset string pasted under "import
        // modifier" reports invalid and returns false.
        if (decoded.isEmpty() || decoded.get().kind() != kind) {
            texts.messages().messageRaw(player, modifiers.getShareInvalid(), Map.of("kind", type));
            return false;
        }
        ShareCodec.Imported imported = decoded.get();
        String id;
        if (kind == ShareCodec.Kind.PRESET) {
            ModifierPreset preset = new ModifierPreset();
            // Going through YAML makes the preset load exactly as one read from its file would.
            preset.load(yaml(ShareYaml.writePreset(imported.preset())));
            id = store.presets().addPreset(imported.id(), preset);
        } else {
            ModifierEntry entry = new ModifierEntry();
            entry.load(yaml(ShareYaml.writeModifier(imported.modifier())));
            // Normalizing happens before the entry is added, so the store never holds unnormalized
            // settings; problems go to the panels log as warnings.
            ModifierSettings.normalize(entry, imported.id(), log::warning);
            // The returned id can differ from imported.id() when that one is taken; the message
            // reports the id actually used.
            id = store.addModifier(imported.id(), entry);
        }
        texts.messages().messageRaw(player, modifiers.getShareImported(), Map.of("id", id));
        texts.sounds().playNeutralSound(player);
        return true;
    }

    /**
     * Serializes the map to YAML text and wraps its UTF-8 bytes in memory for the load methods.
     */
    private static ByteArrayInputStream yaml(Map<String, Object> data) {
        return new ByteArrayInputStream(ShareYaml.dump(data).getBytes(StandardCharsets.UTF_8));
    }
}
