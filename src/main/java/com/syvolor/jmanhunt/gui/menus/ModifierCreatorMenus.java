/*
 * Builds the creator's menu tree: a top list of create sticks followed by every modifier and
 * preset, each opening its own menu with buttons for settings, visibility, behaviors, preset
 * members or nested presets, renaming and deletion. The list menus are built through list, and
 * each hands a supplier of itself down as the parent of the menus it opens, so back and reopen
 * rebuild from the store with current data. Edits go to ModifierStore and its preset store,
 * behavior lines to ModifierBehaviorLines and visibility to VisibilityTriplet. Names and ids are
 * collected through the shared text prompt, whose submit returns null to accept or a message to
 * refuse.
 */
package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.gui.ConfirmMenu;
import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.MenuLayout;
import com.syvolor.jmanhunt.gui.ScalingMenus;
import com.syvolor.jmanhunt.gui.TwoTray;
import com.syvolor.jmanhunt.message.ModifiersGuiMessages;
import com.syvolor.jmanhunt.modifiers.EditError;
import com.syvolor.jmanhunt.modifiers.EditErrors;
import com.syvolor.jmanhunt.modifiers.ModifierPresetStore;
import com.syvolor.jmanhunt.modifiers.ModifierStore;
import com.syvolor.jmanhunt.modifiers.config.ModifierBehavior;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The mod creator (premium, opened through {@link ModifierMenuLocks#creatorButton}): new modifiers
 * and presets, and for each one its settings in dev mode (a typed value becomes the file's
 * default), its icon, broadcast and color ({@link VisibilityTriplet}), a modifier's behaviors and
 * the command lines they run ({@link ModifierBehaviorLines}), a preset's members and nested
 * presets, a new id and deletion.
 */
public final class ModifierCreatorMenus {

    /**
     * Whole-string pattern for a new id: one or more lowercase letters, digits or hyphens, so
     * "speed-2" passes while "Speed_2" or an empty id is refused.
     */
    private static final String ID_SHAPE = "[a-z0-9-]+";

    private final ModifierStore store;
    private final ModifierConfigMenus configMenus;
    private final ModifierConfigMenus.ConfigTexts texts;
    private final ModifierConfigMenus.ConfigDeps deps;
    private final VisibilityTriplet visibility;
    private final ModifierBehaviorLines lines;

    /** {@code validateCommands} reads whether new command lines are checked (advanced.misc.modifier-editor). */
    public ModifierCreatorMenus(ModifierStore store, ModifierConfigMenus configMenus,
                                ModifierConfigMenus.ConfigTexts texts, ModifierConfigMenus.ConfigDeps deps,
                                BooleanSupplier validateCommands) {
        this.store = store;
        this.configMenus = configMenus;
        this.texts = texts;
        this.deps = deps;
        // The visibility menus get the same texts repackaged into their own record, and the
        // behavior-line menus share this store, so both edit the same modifiers.
        this.visibility = new VisibilityTriplet(store, new VisibilityTriplet.VisibilityTexts(texts.messages(),
                texts.modifiersGui(), texts.manhuntGui(), texts.modifiers(), texts.command(), texts.sounds()),
                deps.gui(), deps.dialogs(), deps.guiData());
        this.lines = new ModifierBehaviorLines(store, texts, deps, validateCommands);
    }

    /** New modifier and new preset, then every modifier and every preset to edit. */
    public Menu menu(Player viewer, Supplier<Menu> parent) {
        // Passed down as the parent, so going back from an entry rebuilds this list with any
        // entries created or renamed since.
        Supplier<Menu> self = () -> menu(viewer, parent);
        ModifiersGuiMessages gui = texts.modifiersGui();
        return list(gui.getCreatorTitle(), parent, () -> {
            // Both sticks prompt for a name; the modifier stick creates through createModifier and
            // the preset stick through the preset store.
            List<MenuButton> create = List.of(
                    AddStick.button(texts.messages(), gui.getCreatorNewModifier(), List.of(gui.getEditorClickEdit()),
                            player -> askName(player, self, store::createModifier)),
                    AddStick.button(texts.messages(), gui.getCreatorNewPreset(), List.of(gui.getEditorClickEdit()),
                            player -> askName(player, self, store.presets()::createPreset)));
            List<MenuButton> entries = new ArrayList<>();
            // Modifiers come before presets; each button shows the entry's name and icon with its
            // id in dark gray, and opens that entry's menu with this list as parent.
            for (String id : store.modifierNames()) {
                entries.add(button(store.metaIcon(id), store.metaName(id), List.of("<dark_gray>" + id,
                        gui.getEditorClickOpen()), player -> deps.gui().navigate(player, modifierMenu(player, id, self))));
            }
            for (String id : store.presetNames()) {
                entries.add(button(store.presetIcon(id), store.presetName(id), List.of("<dark_gray>" + id,
                        gui.getEditorClickOpen()), player -> deps.gui().navigate(player, presetMenu(player, id, self))));
            }
            return TwoTray.join(create, entries, MenuLayout.COLUMNS);
        });
    }

    /** One modifier: settings in dev mode, visibility, behaviors, rename, delete. */
    private Menu modifierMenu(Player viewer, String id, Supplier<Menu> parent) {
        // Keeps the id, so sub-menus opened from here rebuild this modifier's menu when they go
        // back.
        Supplier<Menu> self = () -> modifierMenu(viewer, id, parent);
        ModifiersGuiMessages gui = texts.modifiersGui();
        // The rename button gets parent rather than self, together with this::modifierMenu, so
        // after a rename the menu is rebuilt under the new id with the same parent.
        return list(store.metaName(id), parent, () -> List.of(
                button(Material.BOOKSHELF, gui.getSettingsTitle(), List.of(gui.getSettingsLore(), gui.getEditorClickOpen()),
                        player -> deps.gui().navigate(player, configMenus.settingsMenu(player, id, null, self, true))),
                button(Material.PAPER, gui.getVisibilityTitle(), List.of(gui.getEditorClickOpen()),
                        player -> deps.gui().navigate(player, visibility.menu(player, id, self))),
                button(Material.COMPASS, gui.getCreatorBehaviors(), List.of(gui.getCreatorBehaviorsLore(),
                        gui.getEditorClickOpen()), player -> deps.gui().navigate(player, behaviorsMenu(id, self))),
                renameButton(id, parent, store::hasModifier, store::renameModifier, this::modifierMenu),
                deleteButton(id, store.metaName(id), parent, store::removeModifier)));
    }

    /** One preset: visibility, members, nested presets, rename, delete. */
    private Menu presetMenu(Player viewer, String id, Supplier<Menu> parent) {
        Supplier<Menu> self = () -> presetMenu(viewer, id, parent);
        ModifierPresetStore presets = store.presets();
        ModifiersGuiMessages gui = texts.modifiersGui();
        // Members offer every modifier id, copied at click time; nested presets offer every other
        // preset, never this one. In both, flip removes an id that is already in and adds one that
        // is not, and its boolean tells pickMenu whether the change was taken.
        return list(presets.presetName(id), parent, () -> List.of(
                button(Material.PAPER, gui.getVisibilityTitle(), List.of(gui.getEditorClickOpen()),
                        player -> deps.gui().navigate(player, visibility.presetMenu(player, id, self))),
                button(Material.CHEST, gui.getCreatorMembers(), List.of(gui.getCreatorMembersLore(), gui.getEditorClickOpen()),
                        player -> deps.gui().navigate(player, pickMenu(gui.getCreatorMembers(), self,
                                List.copyOf(store.modifierNames()), store::metaName, store::metaIcon,
                                member -> presets.presetMembers(id).contains(member),
                                (member, in) -> in ? presets.memberRemove(id, member) : presets.memberAdd(id, member)))),
                button(Material.BOOK, gui.getCreatorNested(), List.of(gui.getCreatorNestedLore(), gui.getEditorClickOpen()),
                        player -> deps.gui().navigate(player, pickMenu(gui.getCreatorNested(), self,
                                presets.presetNames().stream().filter(other -> !other.equals(id)).toList(),
                                presets::presetName, presets::presetIcon,
                                nested -> presets.presetPresets(id).contains(nested),
                                (nested, in) -> in ? presets.nestedRemove(id, nested) : presets.nestedAdd(id, nested)))),
                renameButton(id, parent, presets::hasPreset, presets::renamePreset, this::presetMenu),
                deleteButton(id, presets.presetName(id), parent, presets::removePreset)));
    }

    /**
     * The entries to pick from, those in the preset glowing; a click adds or removes one. A refused
     * change (such as a nesting that would loop) plays the angry sound.
     */
    private Menu pickMenu(String title, Supplier<Menu> parent, List<String> ids, Function<String, String> name,
                          Function<String, Material> icon, Predicate<String> in,
                          BiPredicate<String, Boolean> flip) {
        ModifiersGuiMessages gui = texts.modifiersGui();
        // One-element holder for the menu being built: the click handler must reopen this very
        // menu, and a lambda cannot read a local that is still being assigned; it is set before
        // the menu is returned, so before any click.
        Menu[] self = new Menu[1];
        self[0] = list(title, parent, () -> {
            List<MenuButton> buttons = new ArrayList<>();
            for (String id : ids) {
                // Read when the buttons are built; it chooses the in or out lore and the glow that
                // marks members.
                boolean member = in.test(id);
                buttons.add(new MenuButton(new MenuButton.Spec(icon.apply(id), GuiTexts.name(texts.messages(), name.apply(id), id),
                        GuiTexts.lore(texts.messages(), List.of(member ? gui.getCreatorMemberIn() : gui.getCreatorMemberOut(),
                                gui.getEditorClickToggle())), member, false, player -> {
                            // Membership is tested again at click time instead of reusing member,
                            // so the toggle follows the store's current state; the menu is
                            // reopened whether or not flip took the change.
                            if (!flip.test(id, in.test(id))) {
                                texts.sounds().playAngrySound(player);
                            }
                            deps.gui().navigate(player, self[0]);
                        }, null, null, MenuButton.SoundPolicy.CLICK, null)));
            }
            return buttons;
        });
        return self[0];
    }

    /** The behaviors: a click opens one, right-click deletes it; the stick adds one. */
    private Menu behaviorsMenu(String id, Supplier<Menu> parent) {
        Supplier<Menu> self = () -> behaviorsMenu(id, parent);
        ModifiersGuiMessages gui = texts.modifiersGui();
        return list(gui.getCreatorBehaviors(), parent, () -> {
            List<MenuButton> buttons = new ArrayList<>();
            // The trigger list is read null-safely, so a behavior without triggers shows an empty
            // list in its lore.
            for (String behavior : store.behaviors().behaviorIds(id)) {
                ModifierBehavior block = store.behavior(id, behavior);
                List<String> runsOn = block == null || block.getRunsOn() == null ? List.of() : block.getRunsOn();
                buttons.add(new MenuButton(new MenuButton.Spec(Material.COMPASS,
                        GuiTexts.name(texts.messages(), gui.getCreatorBehavior().replace("{id}", behavior), behavior),
                        GuiTexts.lore(texts.messages(), List.of(gui.getCreatorRunsOn().replace("{triggers}", String.join(", ", runsOn)),
                                gui.getEditorClickOpen(), gui.getEditorClickDelete())), false, false,
                        player -> deps.gui().navigate(player, lines.menu(id, behavior, self)),
                        player -> {
                            // Right-click deletes at once with no confirmation, then reports the
                            // behavior id and rebuilds the list.
                            store.behaviors().removeBehavior(id, behavior);
                            removed(player, behavior);
                            deps.gui().navigate(player, self.get());
                        }, null, MenuButton.SoundPolicy.CLICK, null)));
            }
            buttons.add(AddStick.button(texts.messages(), gui.getCreatorBehaviorAdd(), List.of(), player -> {
                // addBehavior supplies the new behavior's id, which is reported before the list is
                // reopened to show the new entry.
                created(player, store.behaviors().addBehavior(id));
                deps.gui().navigate(player, self.get());
            }));
            return buttons;
        });
    }

    /** Asks for a name and creates the entry under the id it gives. */
    private void askName(Player player, Supplier<Menu> reopen, BiFunction<String, String, String> create) {
        // Blank or whitespace-only input is refused with FIELD_EMPTY; otherwise the stripped name
        // and the player's name go to create, which returns the id that created announces.
        prompt(player, reopen, texts.modifiersGui().getCreatorNameLabel(), "", raw -> {
            if (raw.isBlank()) {
                return EditErrors.render(texts.modifiers(), new EditError(EditError.FIELD_EMPTY,
                        Map.of("label", texts.modifiersGui().getCreatorNameLabel())));
            }
            created(player, create.apply(raw.strip(), player.getName()));
            return null;
        });
    }

    /** Asks for a new id; a taken or badly shaped id is asked for again. */
    private MenuButton renameButton(String id, Supplier<Menu> parent, Predicate<String> taken,
                                    BiPredicate<String, String> rename, RenamedMenu reopen) {
        ModifiersGuiMessages gui = texts.modifiersGui();
        // Holds the entry's current id: the reopen supplier runs after submit and builds the menu
        // under the new id. The prompt's starting text and the rename's source stay the id this
        // button was built with.
        String[] now = {id};
        return button(Material.NAME_TAG, gui.getCreatorRename(), List.of(gui.getCreatorRenameLore().replace("{id}", id),
                gui.getEditorClickEdit()), player -> prompt(player,
                () -> reopen.menu(player, now[0], parent), gui.getCreatorIdLabel(), id, raw -> {
                    String fresh = raw.strip();
                    if (!fresh.matches(ID_SHAPE)) {
                        return EditErrors.render(texts.modifiers(), new EditError(EditError.ID_SHAPE, Map.of()));
                    }
                    // && binds before ||, so an id held by another entry is refused without
                    // calling rename. rename is called in every other case, including an unchanged
                    // id, and a false from it is also reported as ID_TAKEN.
                    if (!fresh.equals(id) && taken.test(fresh) || !rename.test(id, fresh)) {
                        return EditErrors.render(texts.modifiers(), new EditError(EditError.ID_TAKEN, Map.of("id", fresh)));
                    }
                    // Updated only on success, so reopening after a refusal keeps the old id.
                    now[0] = fresh;
                    texts.messages().messageRaw(player, texts.modifiers().getCreatorRenamed(), Map.of("old", id, "id", fresh));
                    return null;
                }));
    }

    /** Deletes the entry and its file after a confirmation. */
    private MenuButton deleteButton(String id, String name, Supplier<Menu> parent, Predicate<String> remove) {
        ModifiersGuiMessages gui = texts.modifiersGui();
        // Opens a ConfirmMenu: cancel returns to a rebuilt parent with nothing changed, and only
        // the confirm button deletes.
        return button(Material.BARRIER, gui.getCreatorDelete(), List.of(gui.getEditorClickOpen()), player ->
                deps.gui().navigate(player, ConfirmMenu.create(
                        GuiTexts.title(texts.messages(), gui.getEditorDeleteTitle().replace("{name}", name)),
                        Material.BARRIER, null, List.of(), GuiTexts.name(texts.messages(), gui.getCancel(), "Cancel"),
                        back -> deps.gui().navigate(back, parent.get()),
                        GuiTexts.name(texts.messages(), gui.getEditorDeleteConfirm(), "Delete"), done -> {
                            // The result of remove is ignored: the removal is reported by id, not
                            // by display name, and the parent is reopened even if nothing was
                            // removed.
                            remove.test(id);
                            removed(done, id);
                            deps.gui().navigate(done, parent.get());
                        }, parent)));
    }

    /** Builds an entry's menu under its (new) id. */
    @FunctionalInterface
    private interface RenamedMenu {
        /**
         * Matches modifierMenu and presetMenu, letting renameButton rebuild either one under an id
         * known only once the rename succeeds.
         */
        Menu menu(Player viewer, String id, Supplier<Menu> parent);
    }

    private void created(Player player, String id) {
        // String.valueOf turns a null id into text, since Map.of rejects null values.
        texts.messages().messageRaw(player, texts.modifiers().getCreatorCreated(), Map.of("id", String.valueOf(id)));
    }

    private void removed(Player player, String id) {
        // Used for both behavior and entry deletion: reports the id and plays the neutral sound.
        texts.messages().messageRaw(player, texts.modifiers().getCreatorRemoved(), Map.of("id", id));
        texts.sounds().playNeutralSound(player);
    }

    private void prompt(Player player, Supplier<Menu> reopen, String label, String current, FieldPrompts.Submit submit) {
        // The label fills the prompt's title and current is the starting text; submit returns null
        // to accept or a message to refuse.
        FieldPrompts.prompt(deps.dialogs(), deps.gui(), texts.messages(), texts.modifiersGui(), texts.modifiers(),
                texts.sounds(), player, reopen, texts.modifiersGui().getEditorPromptTitle().replace("{label}", label),
                current, false, submit);
    }

    private MenuButton button(Material icon, String name, List<String> lore, Consumer<Player> click) {
        // Left-click action buttons built by EditorButtons; no right-click handler is given.
        return EditorButtons.actionButton(texts.messages(), icon, name, lore, click);
    }

    private Menu list(String title, Supplier<Menu> parent, Supplier<List<MenuButton>> content) {
        // Backs each list menu in this class: a scaling page of content whose back button leads to
        // parent, with "Scroll up", "Back" and "Scroll down" as the default labels.
        return ScalingMenus.menu(GuiTexts.title(texts.messages(), title), content, parent, deps.gui(),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getScrollUp(), "Scroll up"),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getBack(), "Back"),
                GuiTexts.name(texts.messages(), texts.modifiersGui().getScrollDown(), "Scroll down"));
    }
}
