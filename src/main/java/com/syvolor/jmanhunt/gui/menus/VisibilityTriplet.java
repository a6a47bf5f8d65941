/*
 * Builds the three-button editor for a modifier's or preset's visibility: icon, broadcast flag and
 * color. Both public entry points pick a store-backed target and hand it to one panel builder, so
 * every button reads and writes through the same target interface whichever kind of entry is
 * edited. Buttons capture current values when the panel is built, so after any change the panel is
 * rebuilt through a self-supplier to show fresh state. Each edit, toggle or reset checks the
 * viewer's permission at click time, not when the panel is drawn.
 */
package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.gui.GuiConfig;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.IconDataButtons;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.TripletPanel;
import com.syvolor.jmanhunt.gui.dialog.SettingDialog;
import com.syvolor.jmanhunt.message.CommandMessages;
import com.syvolor.jmanhunt.message.ManhuntGuiMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.ModifiersGuiMessages;
import com.syvolor.jmanhunt.message.ModifiersMessages;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.modifiers.EditErrors;
import com.syvolor.jmanhunt.modifiers.ModifierFieldEdits;
import com.syvolor.jmanhunt.modifiers.ModifierPresetStore;
import com.syvolor.jmanhunt.modifiers.ModifierSettingStore;
import com.syvolor.jmanhunt.modifiers.ModifierStore;
import com.syvolor.jmanhunt.modifiers.config.ModifierEntry;
import com.syvolor.jmanhunt.modifiers.config.ModifierMeta;
import com.syvolor.jmanhunt.modifiers.config.ModifierPreset;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingType;
import com.syvolor.jmanhunt.modifiers.config.ModifierVisibility;
import com.syvolor.jmhvalidator.core.share.HexColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The icon+broadcast+color editor shared by modifiers and presets. A {@link VisibilityTarget}
 * adapts the modifier- and preset-specific store accessors, leaving one implementation of the
 * editor buttons.
 */
public final class VisibilityTriplet {

    /** The message service, message views and sound service the triplet uses. */
    public record VisibilityTexts(MessageService messages, ModifiersGuiMessages modifiersGui,
                                  ManhuntGuiMessages manhuntGui, ModifiersMessages modifiers,
                                  CommandMessages command, SoundService sounds) {
    }

    private final ModifierStore store;
    private final VisibilityTexts texts;
    private final GuiService gui;
    private final SettingDialog dialogs;
    private final GuiConfig guiData;

    /**
     * Wraps each finished button with its icon data, keyed by a raw icon id and the viewing
     * player.
     */
    private final IconDataButtons icons = new IconDataButtons(null);

    public VisibilityTriplet(ModifierStore store, VisibilityTexts texts, GuiService gui,
                             SettingDialog dialogs, GuiConfig guiData) {
        this.store = store;
        this.texts = texts;
        this.gui = gui;
        this.dialogs = dialogs;
        // Falls back to an empty GuiConfig so the item and raw-icon lookups for the broadcast and
        // color buttons never run on null.
        this.guiData = guiData == null ? new GuiConfig() : guiData;
    }

    public Menu menu(Player viewer, String key, Supplier<Menu> parent) {
        // The self-supplier calls this method again rather than reusing this Menu, so each rebuild
        // re-reads the store and shows the edited values.
        return triplet(viewer, modifierTarget(key), () -> menu(viewer, key, parent), parent);
    }

    public Menu presetMenu(Player viewer, String key, Supplier<Menu> parent) {
        // Same rebuild pattern as menu, but bound to the preset accessors.
        return triplet(viewer, presetTarget(key), () -> presetMenu(viewer, key, parent), parent);
    }

    private Menu triplet(Player viewer, VisibilityTarget target, Supplier<Menu> self,
                         Supplier<Menu> parent) {
        // Buttons are laid out in a fixed order (icon, broadcast, color), and the back button
        // returns to the given parent.
        return TripletPanel.menu(
                GuiTexts.title(texts.messages(), texts.modifiersGui().getVisibilityTitle()),
                List.of(iconButton(viewer, target, self), broadcastButton(viewer, target, self),
                        colorButton(viewer, target, self)),
                gui, GuiTexts.name(texts.messages(), texts.modifiersGui().getBack(), "Back"),
                parent);
    }

    private VisibilityTarget modifierTarget(String key) {
        // Reads go through the store's resolved accessors, while the raw meta supplier feeds the
        // modified checks and the raw icon id; writes run inside updateModifier, applying the
        // mutation to the visibility object that ensureVisibility returns.
        return new StoreVisibilityTarget(
                () -> store.metaIcon(key),
                () -> store.settings().metaBroadcast(key),
                () -> store.settings().metaColor(key),
                mutate -> store.updateModifier(key,
                        modifier -> mutate.accept(ModifierSettingStore.ensureVisibility(modifier))),
                () -> metaOf(store.modifierEntry(key)));
    }

    private VisibilityTarget presetTarget(String key) {
        // Mirrors modifierTarget with the preset accessors, and patches through updatePreset and
        // ensurePresetVisibility.
        return new StoreVisibilityTarget(
                () -> store.presetIcon(key),
                () -> store.presetBroadcast(key),
                () -> store.presetColor(key),
                mutate -> store.updatePreset(key,
                        preset -> mutate.accept(ModifierPresetStore.ensurePresetVisibility(preset))),
                () -> metaOf(store.presetEntry(key)));
    }

    /** A triplet target: reads plus writes that patch the stored visibility. */
    public interface VisibilityTarget {
        Material icon();
        String iconRaw();
        boolean broadcast();
        String color();
        void patchIcon(String iconId);
        void patchBroadcast(boolean value);
        void patchColor(String color);
        String iconDefault();
        boolean iconModified();
        void resetIcon();
        boolean colorModified();
        void resetColor();
    }

    /** Store-backed accessors; the patch delegate writes through the store on each call. */
    private static final class StoreVisibilityTarget implements VisibilityTarget {
        /**
         * Each supplier is evaluated on every call, so values always reflect the store at the
         * moment of the read and are never cached here.
         */
        private final Supplier<Material> icon;
        private final BooleanSupplier broadcast;
        private final Supplier<String> color;
        /**
         * Receives a visibility mutation and runs it through the store update for one key.
         */
        private final Consumer<Consumer<ModifierVisibility>> patch;
        private final Supplier<ModifierMeta> meta;

        StoreVisibilityTarget(Supplier<Material> icon, BooleanSupplier broadcast,
                              Supplier<String> color,
                              Consumer<Consumer<ModifierVisibility>> patch,
                              Supplier<ModifierMeta> meta) {
            this.icon = icon;
            this.broadcast = broadcast;
            this.color = color;
            this.patch = patch;
            this.meta = meta;
        }

        public Material icon() { return icon.get(); }
        /**
         * Returns the icon string stored in meta, or an empty string when meta, its visibility or
         * its icon is absent; this is what the edit prompt shows and what icon data is keyed on.
         */
        public String iconRaw() { String raw = visibilityIconOf(meta.get()); return raw == null ? "" : raw; }
        public boolean broadcast() { return broadcast.getAsBoolean(); }
        public String color() { return color.get(); }
        public void patchIcon(String id) { patch.accept(visibility -> visibility.setIcon(id)); }
        public void patchBroadcast(boolean value) { patch.accept(visibility -> visibility.setBroadcast(value)); }
        public void patchColor(String color) { patch.accept(visibility -> visibility.setColor(color)); }
        /**
         * Fixed default that both the modified check and the icon reset use.
         */
        public String iconDefault() { return org.bukkit.Material.STONE.name(); }
        public boolean iconModified() {
            String raw = visibilityIconOf(meta.get());
            // An absent stored icon counts as unmodified; for example "STONE" is unmodified and
            // "DIAMOND" is modified.
            return raw != null && !raw.equals(iconDefault());
        }
        /**
         * Resets by writing the default name explicitly rather than clearing the field.
         */
        public void resetIcon() { patch.accept(visibility -> visibility.setIcon(iconDefault())); }
        /**
         * Any stored color counts as modified, so reset clears it to null rather than writing a
         * value.
         */
        public boolean colorModified() { return visibilityColorOf(meta.get()) != null; }
        public void resetColor() { patch.accept(visibility -> visibility.setColor(null)); }
    }

    /** A boolean value rendered green/red for the editor lore. */
    private String stateWord(boolean value) {
        // Wraps the configured on/off words in green or red tags for the lore.
        return value
                ? "<green>" + texts.modifiersGui().getStateWordOn() + "</green>"
                : "<red>" + texts.modifiersGui().getStateWordOff() + "</red>";
    }

    /**
     * Overloads for entries and presets let each target build its meta supplier from a possibly
     * null store result.
     */
    private static ModifierMeta metaOf(ModifierEntry entry) {
        return entry == null ? null : entry.getMeta();
    }

    private static ModifierMeta metaOf(ModifierPreset preset) {
        return preset == null ? null : preset.getMeta();
    }

    private static String visibilityIconOf(ModifierMeta meta) {
        // Either a missing meta or a missing visibility yields null, which the callers read as not
        // set.
        ModifierVisibility visibility = meta == null ? null : meta.getVisibility();
        return visibility == null ? null : visibility.getIcon();
    }

    private static String visibilityColorOf(ModifierMeta meta) {
        ModifierVisibility visibility = meta == null ? null : meta.getVisibility();
        return visibility == null ? null : visibility.getColor();
    }

    private MenuButton iconButton(Player viewer, VisibilityTarget target, Supplier<Menu> self) {
        // The lore shows the resolved material name as the current value and the fixed default
        // name as the default.
        List<String> extra = new ArrayList<>(FieldLore.lines(loreTexts(),
                new FieldLore.Field(null, target.icon().name(), "meta.visibility.icon",
                        ModifierTypeWords.word(loreTexts(), ModifierSettingType.MATERIAL),
                        null, null,
                        null, target.iconDefault(),
                        texts.modifiersGui().getEditorClickEdit(), false)));
        // The button glows when the icon differs from the default; its click opens the icon prompt
        // and its reset action opens the reset confirmation.
        return icons.apply(TunableButtons.row(
                target.icon(), GuiTexts.name(texts.messages(), texts.modifiersGui().getLabelIcon(), "Icon"),
                GuiTexts.lore(texts.messages(), extra), target.iconModified(),
                clicker -> fieldPrompt(clicker, self, texts.modifiersGui().getLabelIcon(),
                        target.iconRaw(), false, true,
                        value -> {
                            // Parses the typed text; on failure the rendered error is returned to
                            // the prompt, and on success the icon is stored, confirmed with the
                            // material name, and null is returned.
                            ModifierFieldEdits.Parsed<String> icon = ModifierFieldEdits.icon(value,
                                    texts.modifiersGui().getLabelIcon());
                            if (!icon.ok()) return EditErrors.render(texts.modifiers(), icon.error());
                            target.patchIcon(icon.value());
                            texts.messages().messageRaw(clicker, texts.modifiers().getEditIconSet(),
                                    Map.of("material", icon.value()));
                            return null;
                        }),
                clicker -> resetRow(clicker, self, "meta.visibility.icon",
                        texts.modifiersGui().getResetLine().replace("{current}", target.icon().name())
                                .replace("{target}", target.iconDefault()),
                        !target.iconModified(), done -> target.resetIcon()),
                null),
                target.iconRaw(), viewer);
    }

    private MenuButton broadcastButton(Player viewer, VisibilityTarget target, Supplier<Menu> self) {
        // The state is captured once so the lore, glow and reset text of this build all agree.
        boolean on = target.broadcast();
        List<String> extra = new ArrayList<>(FieldLore.lines(loreTexts(),
                new FieldLore.Field(on ? texts.modifiersGui().getBroadcastOn() : texts.modifiersGui().getBroadcastOff(),
                        stateWord(on), "meta.visibility.broadcast",
                        ModifierTypeWords.word(loreTexts(), ModifierSettingType.BOOLEAN),
                        null, null,
                        null, texts.modifiersGui().getStateWordOn(),
                        texts.modifiersGui().getEditorClickToggle(), false)));
        // The button glows when broadcast is off, the state that differs from the on default.
        return icons.apply(TunableButtons.toggle(
                guiData.modifierItem("meta.visibility.broadcast"),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getBroadcastLabel(),
                        "Broadcast"),
                GuiTexts.lore(texts.messages(), extra),
                !on, clicker -> toggleBroadcast(clicker, target, self),
                clicker -> resetRow(clicker, self, "meta.visibility.broadcast",
                        texts.modifiersGui().getResetLine()
                                .replace("{current}", on ? texts.modifiersGui().getStateWordOn() : texts.modifiersGui().getStateWordOff())
                                .replace("{target}", texts.modifiersGui().getStateWordOn()),
                        on, done -> target.patchBroadcast(true))),
                guiData.modifierIconRaw("meta.visibility.broadcast"), viewer);
    }

    private void toggleBroadcast(Player player, VisibilityTarget target, Supplier<Menu> self) {
        // Checked on click, since the button itself is shown to every viewer.
        if (denied(player)) return;
        // Reads the live value rather than the captured one, so a stale panel still flips the
        // current stored state.
        boolean now = !target.broadcast();
        target.patchBroadcast(now);
        texts.messages().messageRaw(player, texts.modifiers().getVisibilitySet(), Map.of(
                "field", texts.modifiersGui().getVisibilityField(),
                "value", now ? texts.modifiersGui().getStateWordOn() : texts.modifiersGui().getStateWordOff()));
        texts.sounds().playNeutralSound(player);
        // Rebuilds the panel so the lore, glow and reset text show the new state.
        gui.navigate(player, self.get());
    }

    private MenuButton colorButton(Player viewer, VisibilityTarget target, Supplier<Menu> self) {
        // The current stored color and the fixed hex are both drawn as swatches; the fixed hex
        // appears as the default in the lore.
        List<String> extra = new ArrayList<>(FieldLore.lines(loreTexts(),
                new FieldLore.Field(null, swatch(target.color()), "meta.visibility.color",
                        ModifierTypeWords.word(loreTexts(), ModifierSettingType.COLOR), null, null,
                        null, swatch("de7766"),
                        texts.modifiersGui().getEditorClickEdit(), false)));
        // Glows only when a color is stored; the prompt is opened without the icon picker.
        return icons.apply(TunableButtons.row(
                guiData.modifierItem("meta.visibility.color"),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getColorLabel(), "Color"),
                GuiTexts.lore(texts.messages(), extra), target.colorModified(),
                clicker -> fieldPrompt(clicker, self, texts.modifiersGui().getColorLabel(),
                        target.color(), false, false,
                        value -> {
                            // An empty result rejects the input and returns the color prompt text
                            // as the error; otherwise the normalized form is stored and shown as a
                            // swatch.
                            Optional<String> normalized = HexColors.normalize(value);
                            if (normalized.isEmpty()) return texts.modifiersGui().getColorPrompt();
                            target.patchColor(normalized.get());
                            texts.messages().messageRaw(clicker, texts.modifiers().getEditColorSet(),
                                    Map.of("color", swatch(normalized.get())));
                            return null;
                        }),
                clicker -> resetRow(clicker, self, "meta.visibility.color",
                        texts.modifiersGui().getResetLine().replace("{current}", swatch(target.color()))
                                .replace("{target}", swatch("de7766")),
                        !target.colorModified(), done -> target.resetColor()),
                null),
                guiData.modifierIconRaw("meta.visibility.color"), viewer);
    }

    /** Shared reset confirmation after a permission check. */
    private void resetRow(Player player, Supplier<Menu> caller, String path, String detail,
                          boolean already, Consumer<Player> commit) {
        // Denied players get the no-permission message and no confirmation.
        if (denied(player)) return;
        // The title fills {name} with the setting path; when the value is already default,
        // resetConfirm only sends the already-default message.
        TunableButtons.resetConfirm(player,
                new TunableButtons.ResetServices(gui, texts.messages(), loreTexts(), texts.sounds()),
                loreTexts().getSettingResetTitle().replace("{name}", path), detail,
                already, texts.modifiersGui().getEditorAlreadyDefault(), done -> {
                    // Applies the target's reset first, then confirms with the path and a neutral
                    // sound; resetConfirm then navigates back to the caller.
                    commit.accept(done);
                    texts.messages().messageRaw(done, texts.modifiers().getSettingReset(),
                            Map.of("path", path));
                    texts.sounds().playNeutralSound(done);
                }, caller);
    }

    private ManhuntGuiMessages loreTexts() {
        // Builds a new default message set on each call while the configured one is null, so lore
        // and reset titles still have text.
        return texts.manhuntGui() == null ? new ManhuntGuiMessages() : texts.manhuntGui();
    }

    /** A hex color rendered in its own color, followed by the raw hex in parentheses. */
    static String swatch(String color) {
        // For example, "ff0000" gives "<#ff0000>#ff0000</#ff0000> (#ff0000)"; the input must come
        // without a leading '#'.
        return "<#" + color + ">#" + color + "</#" + color + "> (#" + color + ")";
    }

    // ── Inline editors ──────────────────────────────────────────────────────

    /** Opens the shared field prompt after a permission check, with or without the icon picker. */
    private void fieldPrompt(Player player, Supplier<Menu> reopen, String label, String current,
                             boolean clearable, boolean iconField, FieldPrompts.Submit submit) {
        if (denied(player)) return;
        // The label fills the {label} placeholder in the configured prompt title.
        String title = texts.modifiersGui().getEditorPromptTitle().replace("{label}", label);
        // Only the icon field uses the prompt with the icon picker; both paths pass the same
        // reopen supplier and submit callback.
        if (iconField) {
            FieldPrompts.promptWithIcon(dialogs, gui, texts.messages(), texts.modifiersGui(),
                    texts.modifiers(), texts.sounds(), player, reopen, title, current, clearable, submit);
        } else {
            FieldPrompts.prompt(dialogs, gui, texts.messages(), texts.modifiersGui(),
                    texts.modifiers(), texts.sounds(), player, reopen, title, current, clearable, submit);
        }
    }

    private boolean denied(Player player) {
        // Returns false for holders of the modifiers permission; otherwise it sends the
        // no-permission message and returns true so the caller stops.
        if (player.hasPermission("jmanhunt.modifiers")) return false;
        texts.messages().messageRaw(player, texts.command().getNoPermission());
        return true;
    }
}
