/*
 * Builds the chest-menu editors for list-valued modifier settings: an entry list of item or effect
 * triples, a drill-in per entry with head, range and delete buttons, and a confirmation step
 * before any deletion. Every read goes through ModifierValueLayers.rawValue for the viewer's
 * override lobby, where null means the global layer. Every change rebuilds the whole list and
 * writes it back in writeEntries. Menus are passed as Supplier<Menu> so each action can reopen a
 * freshly built panel after a write. Weighted item lists and sound lists are delegated to
 * ModifierPairPanels and ModifierSoundPanels, which receive this instance; helpers such as
 * deleteConfirm, writeEntries and denied are package-private for them.
 */
package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.gui.ConfirmMenu;
import com.syvolor.jmanhunt.gui.GuiConfig;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.ScalingMenus;
import com.syvolor.jmanhunt.gui.TripletPanel;
import com.syvolor.jmanhunt.gui.dialog.SettingDialog;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.message.CommandMessages;
import com.syvolor.jmanhunt.message.ManhuntGuiMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.ModifiersGuiMessages;
import com.syvolor.jmanhunt.message.ModifiersMessages;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.modifiers.ModifierSettingInputs;
import com.syvolor.jmanhunt.modifiers.ModifierSettingStore;
import com.syvolor.jmanhunt.modifiers.ModifierSettings;
import com.syvolor.jmanhunt.modifiers.ModifierStore;
import com.syvolor.jmanhunt.modifiers.RangeInt;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingNode;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingType;
import com.syvolor.jmhvalidator.core.SettingCoerce;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The modifier setting panels: the entry list for item and effect lists, the
 * triplet drill-in with edit and delete, the sound panel, and the edit/delete
 * confirmations they share.
 *
 * <p>This is a thin facade: the entry list and its shared writes stay here, and
 * the weighted item pairs and the sound lists each live in their own panels
 * class behind this one.</p>
 */
public final class ModifierPanels {

    /** Shared name and lore texts for the modifier panels. */
    public record PanelTexts(
        MessageService messages,
        ModifiersGuiMessages modifiersGui,
        ManhuntGuiMessages manhuntGui,
        ModifiersMessages modifiers,
        CommandMessages command,
        SoundService sounds
    ) {}

    /** Shared collaborators of the modifier panels. */
    public record PanelDeps(
        GuiService gui,
        SettingDialog dialogs,
        GuiConfig guiData,
        Predicate<String> effectKnown,
        Predicate<String> soundKnown,
        Logger panelsLog,
        OverrideService overrides
    ) {}

    /** One three-column entry, read from a nested entry list. */
    public record Triple(String head, long first, long second) {}

    /**
     * Supplies setting nodes (type, display name, declared default) and is the store
     * ModifierValueLayers reads from and writes to.
     */
    private final ModifierSettingStore settings;
    private final PanelTexts texts;
    private final PanelDeps deps;
    /**
     * Handles WEIGHTED_ITEM lists wherever listPanel, tripletPanel and deleteConfirm meet that
     * type.
     */
    private final ModifierPairPanels pairs;
    private final ModifierSoundPanels sounds;

    public ModifierPanels(ModifierSettingStore settings, PanelTexts texts, PanelDeps deps) {
        this.settings = settings;
        this.texts = texts;
        this.deps = deps;
        // Both sub-panels are built after the shared fields are assigned and are handed this
        // facade as their owner.
        this.pairs = new ModifierPairPanels(this, settings, texts, deps);
        this.sounds = new ModifierSoundPanels(this, settings, texts, deps);
    }

    ModifierSoundPanels sounds() {
        return sounds;
    }

    /** The setting types that reach the editor through a panel. */
    public static boolean hasPanel(ModifierSettingType type) {
        // Only these three types count; panelType falls back to ITEMS for any other type.
        return type == ModifierSettingType.ITEMS
            || type == ModifierSettingType.EFFECTS
            || type == ModifierSettingType.WEIGHTED_ITEM;
    }

    /**
     * The panel listing an entry-list setting's entries.
     *
     * @param id      the modifier id
     * @param path    the setting key
     * @param type    the setting type
     * @param parent  the menu to return to
     * @param dev     whether the lobby is in dev mode
     * @param lobby   the lobby whose view backs the listing, or null for the global layer
     * @return the panel menu
     */
    public Menu listPanel(
        String id, String path, ModifierSettingType type,
        Supplier<Menu> parent, boolean dev, Integer lobby
    ) {
        // A missing node still yields a title from the last dot segment of the path; for example,
        // 'loot.drops' gives 'drops'.
        ModifierSettingNode node = settings.settingNode(id, path);
        String name = node == null ? keyOf(path) : ModifierSettings.displayName(node, keyOf(path));
        // rebuild re-runs this method with the same arguments, so coming back re-reads the stored
        // value and shows edits made since.
        Supplier<Menu> rebuild = () -> listPanel(id, path, type, parent, dev, lobby);
        // Weighted item lists get pair rows from the pair panels. Items and effects get triple
        // rows from entryButtons.
        Supplier<List<MenuButton>> content = type == ModifierSettingType.WEIGHTED_ITEM
            ? () -> pairs.pairEntryButtons(id, path, rebuild, dev, lobby)
            : () -> entryButtons(id, path, type, rebuild, dev, lobby);
        return ScalingMenus.menu(
            GuiTexts.title(texts.messages(), name),
            content,
            parent,
            deps.gui(),
            GuiTexts.name(texts.messages(), texts.modifiersGui().getScrollUp(), "Scroll up"),
            GuiTexts.name(texts.messages(), texts.modifiersGui().getBack(), "Back"),
            GuiTexts.name(texts.messages(), texts.modifiersGui().getScrollDown(), "Scroll down"));
    }

    /** The override lobby of a player, or null for the global layer. */
    Integer lobbyOf(Player viewer) {
        // Falls back to the global layer when there is no viewer, no GUI service or no override
        // service, so reads and writes then target the global value.
        return viewer == null || deps.gui() == null || deps.overrides() == null
            ? null : deps.gui().overrideLobby(viewer);
    }

    /**
     * The panel editing a sound list's entries.
     *
     * @param id     the modifier id
     * @param path   the setting key
     * @param parent the menu to return to
     * @param dev    whether the lobby is in dev mode
     * @param lobby  the lobby whose view backs the listing, or null for the global layer
     * @return the panel menu
     */
    public Menu soundPanel(
        String id, String path, Supplier<Menu> parent, boolean dev, Integer lobby
    ) {
        return sounds.soundPanel(id, path, parent, dev, lobby);
    }

    /**
     * The triplet drill-in panel showing one entry with its three columns, edit
     * and delete buttons.
     *
     * @param id     the modifier id
     * @param path   the setting key
     * @param type   the setting type
     * @param index  the entry position
     * @param parent the menu to return to
     * @param dev    whether the lobby is in dev mode
     * @param lobby  the lobby whose view backs the panel, or null for the global layer
     * @return the panel menu
     */
    public Menu tripletPanel(
        String id, String path, ModifierSettingType type, int index,
        Supplier<Menu> parent, boolean dev, Integer lobby
    ) {
        // Weighted item entries are pairs rather than triples, so their drill-in comes from the
        // pair panels.
        if (type == ModifierSettingType.WEIGHTED_ITEM) {
            return pairs.twinPanel(id, path, index, parent, dev, lobby);
        }
        // Rows are re-read each time this panel is built, so index refers to the list as currently
        // stored.
        List<RawEntry> rows = rawTriples(id, path, type, lobby);
        // A stale index, such as an entry deleted meanwhile, or an entry that no longer coerces
        // sends the player back to parent instead of showing a broken panel.
        if (index < 0 || index >= rows.size() || rows.get(index).triple() == null) {
            return parent.get();
        }
        Supplier<Menu> rebuild = () -> tripletPanel(id, path, type, index, parent, dev, lobby);
        Triple triple = rows.get(index).triple();
        String pretty = entryPretty(type, triple);
        // The path shown in lore: setting 'drops' at index 2 gives 'config.settings.drops[2]'.
        String entryPath = "config.settings." + path + "[" + index + "]";
        // Fixed three-button layout. The delete button returns to parent because this entry is
        // gone after deletion.
        List<MenuButton> buttons = List.of(
            headButton(id, path, type, index, triple, entryPath, rebuild, parent, dev),
            pairButton(id, path, type, index, triple, entryPath, rebuild, dev),
            deleteButton(id, path, index, pretty, parent, dev));
        return TripletPanel.menu(
            GuiTexts.title(texts.messages(), pretty),
            buttons,
            deps.gui(),
            GuiTexts.name(texts.messages(), texts.modifiersGui().getBack(), "Back"),
            parent);
    }

    private List<MenuButton> entryButtons(
        String id, String path, ModifierSettingType type,
        Supplier<Menu> rebuild, boolean dev, Integer lobby
    ) {
        // Every stored entry gets a row, invalid ones included, so row positions match stored
        // indices one-to-one.
        List<MenuButton> buttons = new ArrayList<>();
        List<RawEntry> rows = rawTriples(id, path, type, lobby);
        for (int index = 0; index < rows.size(); index++) {
            buttons.add(entryRow(id, path, type, rows, index, rebuild, dev));
        }
        // The add button always comes after the entries. Its prompt appends to the end of the
        // list.
        buttons.add(AddStick.button(texts.messages(), texts.modifiersGui().getEntryAdd(),
            List.of(texts.modifiersGui().getEditorClickOpen()),
            player -> appendPrompt(player, id, path, type, rebuild, dev)));
        return buttons;
    }

    private MenuButton entryRow(
        String id, String path, ModifierSettingType type, List<RawEntry> rows,
        int index, Supplier<Menu> rebuild, boolean dev
    ) {
        RawEntry row = rows.get(index);
        String entryPath = "config.settings." + path + "[" + index + "]";
        // An entry that failed coercion shows its raw text and path. Its first action only
        // explains, and its second opens the delete confirmation, since it cannot be edited here.
        if (row.triple() == null) {
            List<String> lines = List.of(
                String.valueOf(row.raw()), entryPath,
                texts.modifiers().getEditInvalidDeleteFresh());
            return TunableButtons.row(Material.PAPER,
                GuiTexts.name(texts.messages(), texts.modifiersGui().getEntryInvalid(), "Invalid entry"),
                GuiTexts.lore(texts.messages(), lines), false,
                player -> invalidHint(player, rebuild),
                player -> deleteConfirm(player, id, path, index,
                    texts.modifiersGui().getEntryInvalid(), rebuild, dev),
                null);
        }
        Triple triple = row.triple();
        String pretty = entryPretty(type, triple);
        // The lore shows the current value, its config path, the type word and the default entry
        // at the same index for comparison.
        List<String> lines = new ArrayList<>(FieldLore.lines(texts.manhuntGui(),
            new FieldLore.Field(null, pretty, entryPath,
                ModifierTypeWords.word(texts.manhuntGui(), type), null, null, null,
                defaultPretty(id, path, type, index), null, false)));
        lines.add(texts.modifiersGui().getEditorClickOpen());
        lines.add(texts.modifiersGui().getLinesDeleteHint());
        // The icon is the item's material, or a potion for effects. The first action drills in and
        // the second asks to delete.
        return TunableButtons.row(headIcon(type, triple.head()),
            GuiTexts.name(texts.messages(), pretty, pretty),
            GuiTexts.lore(texts.messages(), lines), false,
            player -> openTriplet(player, id, path, type, index, rebuild, dev),
            player -> deleteConfirm(player, id, path, index, entryPretty(type, triple),
                rebuild, dev),
            null);
    }

    private MenuButton headButton(
        String id, String path, ModifierSettingType type, int index, Triple triple,
        String entryPath, Supplier<Menu> rebuild, Supplier<Menu> parent, boolean dev
    ) {
        // The head cell is a material name for items and an effect key otherwise; the label and
        // the lore type word follow that split.
        boolean items = type == ModifierSettingType.ITEMS;
        String label = items
            ? texts.modifiersGui().getLabelItem() : texts.modifiersGui().getLabelEffect();
        List<String> lines = new ArrayList<>(FieldLore.lines(texts.manhuntGui(),
            new FieldLore.Field(null, prettyHead(triple.head()), entryPath,
                items ? ModifierTypeWords.word(texts.manhuntGui(), ModifierSettingType.MATERIAL)
                    : texts.modifiersGui().getLabelEffect(), null, null, null,
                defaultHead(id, path, type, index), null, false)));
        lines.add(texts.modifiersGui().getEditorClickEdit());
        lines.add(texts.modifiersGui().getLinesDeleteHint());
        // Deleting from the drill-in returns to parent, the entry list, rather than rebuilding a
        // panel whose entry no longer exists.
        return TunableButtons.row(headIcon(type, triple.head()),
            GuiTexts.name(texts.messages(), label, items ? "Item" : "Effect"),
            GuiTexts.lore(texts.messages(), lines), false,
            player -> headPrompt(player, id, path, type, index, triple, rebuild, dev),
            player -> deleteConfirm(player, id, path, index, entryPretty(type, triple),
                parent, dev),
            null);
    }

    private MenuButton pairButton(
        String id, String path, ModifierSettingType type, int index, Triple triple,
        String entryPath, Supplier<Menu> rebuild, boolean dev
    ) {
        // Both numeric cells go through RangeInt. For items they are min and max; for effects
        // pairPretty reads min as the amplifier and max as the duration in seconds.
        RangeInt range = new RangeInt(triple.first(), triple.second());
        String pairType = type == ModifierSettingType.ITEMS
            ? texts.modifiersGui().getPairTypeItems()
            : texts.modifiersGui().getPairTypeEffect();
        List<String> lines = new ArrayList<>(FieldLore.lines(texts.manhuntGui(),
            new FieldLore.Field(null, pairPretty(type, range), entryPath,
                pairType, null, null, null, defaultPretty(id, path, type, index), null, false)));
        lines.add(texts.modifiersGui().getEditorClickEdit());
        // There is only one action, because the range cannot be deleted on its own; removal goes
        // through the whole entry.
        return TunableButtons.row(pairIcon(),
            GuiTexts.name(texts.messages(), texts.modifiersGui().getLabelRange(), "Range"),
            GuiTexts.lore(texts.messages(), lines), false,
            player -> pairPrompt(player, id, path, type, index, triple, rebuild, dev),
            null, null);
    }

    MenuButton deleteButton(
        String id, String path, int index, String pretty, Supplier<Menu> parent, boolean dev
    ) {
        // This button only opens the confirmation; nothing is removed until Confirm is pressed
        // there.
        return EditorButtons.actionButton(texts.messages(), Material.TNT,
            texts.modifiersGui().getEntryDelete(),
            List.of(pretty, texts.modifiersGui().getEditorClickDelete()),
            player -> deleteConfirm(player, id, path, index, pretty, parent, dev));
    }

    private void openTriplet(
        Player player, String id, String path, ModifierSettingType type, int index,
        Supplier<Menu> rebuild, boolean dev
    ) {
        // Permission is checked at click time, not when the menu was built.
        if (denied(player)) {
            return;
        }
        // The lobby is resolved from the clicking player now, not taken from the list panel that
        // was built earlier.
        deps.gui().navigate(player, tripletPanel(id, path, type, index, rebuild, dev,
            lobbyOf(player)));
    }

    void invalidHint(Player player, Supplier<Menu> rebuild) {
        if (denied(player)) {
            return;
        }
        // Explains that the entry must be deleted and made fresh, then plays the angry sound and
        // reopens the list unchanged.
        texts.messages().messageRaw(player, texts.modifiers().getEditInvalid(),
            Map.of("error", texts.modifiers().getEditInvalidDeleteFresh()));
        texts.sounds().playAngrySound(player);
        deps.gui().navigate(player, rebuild.get());
    }

    private void headPrompt(
        Player player, String id, String path, ModifierSettingType type, int index,
        Triple triple, Supplier<Menu> rebuild, boolean dev
    ) {
        if (denied(player)) {
            return;
        }
        boolean items = type == ModifierSettingType.ITEMS;
        // The prompt is seeded with the current head. The answer is trimmed, and null becomes
        // empty, which headError rejects. The numbers are kept. replaceTriple's result, an error
        // text or null, goes back to FieldPrompts.
        FieldPrompts.prompt(deps.dialogs(), deps.gui(),
            texts.messages(), texts.modifiersGui(), texts.modifiers(), texts.sounds(),
            player, rebuild,
            items ? texts.modifiersGui().getLabelItem()
                : texts.modifiersGui().getLabelEffect(),
            triple.head(), false,
            raw -> replaceTriple(player, id, path, type, index,
                raw == null ? "" : raw.trim(), triple.first(), triple.second(), dev));
    }

    private void pairPrompt(
        Player player, String id, String path, ModifierSettingType type, int index,
        Triple triple, Supplier<Menu> rebuild, boolean dev
    ) {
        if (denied(player)) {
            return;
        }
        // The prompt is seeded as 'first,second'; for example, an item range 1 to 3 shows '1,3'.
        FieldPrompts.prompt(deps.dialogs(), deps.gui(),
            texts.messages(), texts.modifiersGui(), texts.modifiers(), texts.sounds(),
            player, rebuild, texts.modifiersGui().getLabelRange(),
            triple.first() + "," + triple.second(), false,
            raw -> {
                // Validating first means pairCells' orElseThrow only runs on text that pairError
                // already parsed and accepted.
                String error = pairError(type, raw);
                if (error != null) {
                    return error;
                }
                long[] pair = pairCells(type, raw.trim());
                return replaceTriple(player, id, path, type, index, triple.head(),
                    pair[0], pair[1], dev);
            });
    }

    private void appendPrompt(
        Player player, String id, String path, ModifierSettingType type,
        Supplier<Menu> rebuild, boolean dev
    ) {
        if (denied(player)) {
            return;
        }
        boolean items = type == ModifierSettingType.ITEMS;
        // This uses the bare dialog rather than FieldPrompts, so error messages, sounds and
        // navigation are done by hand below.
        deps.dialogs().prompt(player,
            items ? texts.modifiersGui().getLabelItem()
                : texts.modifiersGui().getLabelEffect(),
            "", List.of(texts.modifiersGui().getEditorClickEdit()),
            raw -> {
                // Only the head is asked for. The new entry starts with 0 and 0 as its numbers, to
                // be set in the drill-in that opens on success.
                String head = raw == null ? "" : raw.trim();
                String error = headError(type, head);
                if (error != null) {
                    texts.messages().messageRaw(player, texts.modifiers().getEditInvalid(),
                        Map.of("error", error));
                    texts.sounds().playAngrySound(player);
                    deps.gui().navigate(player, rebuild.get());
                    return;
                }
                // The list is re-read when the answer arrives, so entries changed while the dialog
                // was open are kept.
                List<List<Object>> kept = rawValues(id, path, type, lobbyOf(player));
                kept.add(new ArrayList<>(List.of(head, 0L, 0L)));
                String failure = writeEntries(player, id, path, kept, dev);
                if (failure != null) {
                    texts.messages().messageRaw(player, failure);
                    texts.sounds().playAngrySound(player);
                    deps.gui().navigate(player, rebuild.get());
                    return;
                }
                texts.sounds().playNeutralSound(player);
                // The appended entry sits at kept.size() - 1; for example, three existing entries
                // put the new one at index 3.
                deps.gui().navigate(player, tripletPanel(id, path, type, kept.size() - 1,
                    rebuild, dev, lobbyOf(player)));
            },
            () -> deps.gui().navigate(player, rebuild.get()));
    }

    void deleteConfirm(
        Player player, String id, String path, int index, String pretty,
        Supplier<Menu> caller, boolean dev
    ) {
        if (denied(player)) {
            return;
        }
        // The type comes from the setting node, not the caller, so one confirmation serves both
        // triple lists and weighted pair lists.
        ModifierSettingType type = panelType(id, path);
        Menu confirm = ConfirmMenu.create(
            GuiTexts.title(texts.messages(), texts.modifiersGui().getLinesDeleteTitle()),
            Material.TNT, null,
            GuiTexts.lore(texts.messages(), List.of(pretty)),
            GuiTexts.name(texts.messages(), texts.modifiersGui().getCancel(), "Cancel"),
            back -> deps.gui().navigate(back, caller.get()),
            GuiTexts.name(texts.messages(), texts.modifiersGui().getConfirm(), "Confirm"),
            done -> {
                // The lobby and the list are read when Confirm is pressed, from the player who
                // confirms.
                Integer lobby = lobbyOf(done);
                List<List<Object>> kept = type == ModifierSettingType.WEIGHTED_ITEM
                    ? pairs.rawPairValues(id, path, lobby)
                    : rawValues(id, path, type, lobby);
                // An index past the end, when the list shrank meanwhile, removes nothing; the list
                // is still written as read.
                if (index < kept.size()) {
                    kept.remove(index);
                }
                String error = writeEntries(done, id, path, kept, dev);
                if (error != null) {
                    texts.messages().messageRaw(done, error);
                    texts.sounds().playAngrySound(done);
                } else {
                    texts.sounds().playNeutralSound(done);
                }
                // Cancel and both outcomes of Confirm return to a freshly built caller menu.
                deps.gui().navigate(done, caller.get());
            },
            caller);
        deps.gui().navigate(player, confirm);
    }

    private String replaceTriple(
        Player player, String id, String path, ModifierSettingType type, int index,
        String head, long first, long second, boolean dev
    ) {
        // Both cells are rechecked even when only one changed; a head edit re-validates the kept
        // numbers as 'first,second'.
        String error = headError(type, head);
        if (error == null) {
            error = pairError(type, first + "," + second);
        }
        if (error != null) {
            return error;
        }
        List<List<Object>> kept = rawValues(id, path, type, lobbyOf(player));
        // If the entry vanished after the panel was built, the player is told instead of a write
        // at a wrong index.
        if (index >= kept.size()) {
            return texts.modifiersGui().getEntryGone();
        }
        // Only this slot is replaced. Every other entry, valid or not, is written back in the raw
        // form rawValues copied.
        kept.set(index, new ArrayList<>(List.of(head, first, second)));
        return writeEntries(player, id, path, kept, dev);
    }

    /**
     * Write a replaced entry list through the value layers and report the new
     * value to the player.
     *
     * @param id     the modifier id
     * @param path   the setting key
     * @param kept   the replaced list
     * @param dev    whether the lobby is in dev mode
     * @return the error message to show, or null on success
     */
    String writeEntries(Player player, String id, String path, List<List<Object>> kept, boolean dev) {
        // The player's current override lobby chooses which layer receives the write.
        List<Object> value = new ArrayList<>(kept);
        boolean saved = ModifierValueLayers.writeValue(settings, deps.overrides(),
            lobbyOf(player), id, path, value, dev);
        if (!saved) {
            return texts.modifiersGui().getSaveFailed();
        }
        // On success the player sees the whole new list in chat form under its setting path.
        texts.messages().messageRaw(player, texts.modifiers().getSettingSet(),
            Map.of("path", path, "value", ModifierSettings.chatValue(value)));
        return null;
    }

    /**
     * The triples an entry-list setting holds, keeping every entry paired with
     * its coerced form or null when it is invalid.
     */
    private List<RawEntry> rawTriples(String id, String path, ModifierSettingType type, Integer lobby) {
        // A missing value gives no rows, so the list panel shows only the add button.
        Object value = ModifierValueLayers.rawValue(settings, deps.overrides(), lobby, id, path);
        List<RawEntry> rows = new ArrayList<>();
        if (value == null) {
            return rows;
        }
        for (Object entry : SettingCoerce.asList(value)) {
            // Each entry is coerced on its own so one bad entry cannot shift or drop the others.
            // The item flag and the live material set are passed along, and an empty result marks
            // the entry invalid.
            List<Object> kept = SettingCoerce.coerceTriples(List.of(entry), 3,
                type == ModifierSettingType.ITEMS, ModifierSettingInputs.liveMaterials());
            Triple triple = kept.isEmpty() ? null : tripleOf(kept.get(0));
            // The raw entry is copied into a new list, so later list operations on rows leave the
            // stored list as it was.
            rows.add(new RawEntry(copyOf(entry), triple));
        }
        return rows;
    }

    /** All raw entries of an entry-list setting, valid or not, as mutable value lists. */
    private List<List<Object>> rawValues(String id, String path, ModifierSettingType type, Integer lobby) {
        List<List<Object>> kept = new ArrayList<>();
        for (RawEntry row : rawTriples(id, path, type, lobby)) {
            kept.add(copyOf(row.raw()));
        }
        return kept;
    }

    /** A mutable copy of one stored triple; a bare value is wrapped in a one-element list. */
    static List<Object> copyOf(Object entry) {
        // For example, a stored bare 'DIAMOND' becomes the one-element list ['DIAMOND'].
        return entry instanceof List<?> list ? new ArrayList<>(list) : new ArrayList<>(List.of(entry));
    }

    private static Triple tripleOf(Object coerced) {
        // Relies on coerced entries being lists whose first cell is the head and whose second and
        // third cells are Numbers.
        List<?> parts = (List<?>) coerced;
        return new Triple(String.valueOf(parts.get(0)),
            ((Number) parts.get(1)).longValue(), ((Number) parts.get(2)).longValue());
    }

    /**
     * An empty head gets its own message. Items are matched after uppercasing, so 'diamond' is
     * checked as DIAMOND, and effects go to effectKnown as typed.
     */
    private String headError(ModifierSettingType type, String head) {
        if (head.isEmpty()) {
            return type == ModifierSettingType.ITEMS
                ? texts.modifiersGui().getItemEmpty()
                : texts.modifiersGui().getEffectEmpty();
        }
        if (type == ModifierSettingType.ITEMS) {
            return ModifierStore.parseMaterial(head.toUpperCase(Locale.ROOT)) == null
                ? texts.modifiers().getUnknownItem().replace("{input}", head) : null;
        }
        return deps.effectKnown().test(head)
            ? null : texts.modifiersGui().getUnknownEffect().replace("{input}", head);
    }

    /**
     * Items need a parseable range whose min is not negative. Effects need an amplifier from 0 to
     * 255 and seconds of -1 or more, so '2,-1' passes and '256,10' fails.
     */
    private String pairError(ModifierSettingType type, String raw) {
        String text = raw == null ? "" : raw.trim();
        if (type == ModifierSettingType.ITEMS) {
            Optional<RangeInt> range = RangeInt.parse(text);
            if (range.isEmpty()) {
                return texts.modifiersGui().getRangeShape();
            }
            return range.get().min() < 0
                ? texts.modifiersGui().getRangeNegative() : null;
        }
        Optional<long[]> pair = RangeInt.parsePair(text);
        if (pair.isEmpty()) {
            return texts.modifiersGui().getPairShape();
        }
        long amplifier = pair.get()[0];
        long seconds = pair.get()[1];
        return amplifier < 0 || amplifier > 255 || seconds < -1
            ? texts.modifiersGui().getPairBounds() : null;
    }

    private ModifierSettingType panelType(String id, String path) {
        ModifierSettingNode node = settings.settingNode(id, path);
        // A setting whose type has no panel is treated as ITEMS, so coercion and deletion still
        // have a type to work with.
        ModifierSettingType type = ModifierSettings.typeOf(node);
        return hasPanel(type) ? type : ModifierSettingType.ITEMS;
    }

    private String defaultPretty(
        String id, String path, ModifierSettingType type, int index
    ) {
        // Coerces the declared default list and formats the entry at the same index. It gives
        // 'null' when there is no default or the default is shorter.
        ModifierSettingNode node = settings.settingNode(id, path);
        if (node == null || node.getDef() == null || node.getDef().getValue() == null) {
            return "null";
        }
        List<Object> kept = SettingCoerce.coerceTriples(
            node.getDef().getValue().getDefaultValue(), 3,
            type == ModifierSettingType.ITEMS, ModifierSettingInputs.liveMaterials());
        if (index >= kept.size()) {
            return "null";
        }
        return entryPretty(type, tripleOf(kept.get(index)));
    }

    private String defaultHead(String id, String path, ModifierSettingType type, int index) {
        // The same default lookup as defaultPretty, but it shows only the head cell, prettified.
        ModifierSettingNode node = settings.settingNode(id, path);
        if (node == null || node.getDef() == null || node.getDef().getValue() == null) {
            return "null";
        }
        List<Object> kept = SettingCoerce.coerceTriples(
            node.getDef().getValue().getDefaultValue(), 3,
            type == ModifierSettingType.ITEMS, ModifierSettingInputs.liveMaterials());
        if (index >= kept.size()) {
            return "null";
        }
        return prettyHead(String.valueOf(((List<?>) kept.get(index)).get(0)));
    }

    Material headIcon(ModifierSettingType type, String head) {
        if (type == ModifierSettingType.ITEMS) {
            // Uppercasing matches stored lowercase names; an unknown material falls back to paper
            // so the row still has an icon.
            Material material = ModifierStore.parseMaterial(head.toUpperCase(Locale.ROOT));
            return material == null ? Material.PAPER : material;
        }
        return Material.POTION;
    }

    private Material pairIcon() {
        // Uses the configured icon for INTEGER settings when GUI config is present, and paper
        // otherwise.
        return deps.guiData() == null
            ? Material.PAPER : deps.guiData().typeItem(ModifierSettingType.INTEGER.name());
    }

    boolean denied(Player player) {
        // Requires the jmanhunt.modifiers permission. On refusal the player is told, and callers
        // must stop when this returns true.
        if (player.hasPermission("jmanhunt.modifiers")) {
            return false;
        }
        texts.messages().messageRaw(player, texts.command().getNoPermission());
        return true;
    }

    /**
     * An item reads as 'head, span'. An effect fills the triplet template with head, amplifier and
     * duration.
     */
    private String entryPretty(ModifierSettingType type, Triple triple) {
        if (type == ModifierSettingType.ITEMS) {
            return prettyHead(triple.head()) + ", " + rangeSpan(triple.first(), triple.second());
        }
        return texts.modifiersGui().getTripletEffect()
            .replace("{head}", prettyHead(triple.head()))
            .replace("{amplifier}", String.valueOf(triple.first()))
            .replace("{duration}", durationText(triple.second()));
    }

    private String pairPretty(ModifierSettingType type, RangeInt range) {
        if (type == ModifierSettingType.ITEMS) {
            return rangeSpan(range.min(), range.max());
        }
        // The effect form reads range.min as the amplifier and range.max as the seconds, matching
        // how pairPrompt stores them.
        return texts.modifiersGui().getPairEffect()
            .replace("{amplifier}", String.valueOf(range.min()))
            .replace("{duration}", durationText(range.max()));
    }

    private String rangeSpan(long min, long max) {
        // Fills the span template; for example, min 1 and max 3 replace {min} with 1 and {max}
        // with 3.
        return texts.modifiersGui().getRangeSpan()
            .replace("{min}", String.valueOf(min))
            .replace("{max}", String.valueOf(max));
    }

    private String durationText(long seconds) {
        // -1 is shown as the forever text. Any other value fills {seconds}; for example, 30
        // becomes the seconds text with 30.
        return seconds == -1
            ? texts.modifiersGui().getDurationForever()
            : texts.modifiersGui().getDurationSeconds()
                .replace("{seconds}", String.valueOf(seconds));
    }

    /**
     * Items parse as a range and effects as a plain pair. Callers run pairError on the same text
     * first, so rejected text never reaches orElseThrow.
     */
    private static long[] pairCells(ModifierSettingType type, String text) {
        if (type == ModifierSettingType.ITEMS) {
            RangeInt range = RangeInt.parse(text).orElseThrow();
            return new long[] {range.min(), range.max()};
        }
        return RangeInt.parsePair(text).orElseThrow();
    }

    static String prettyHead(String head) {
        // Underscores become hyphens before prettify, so 'FIRE_RESISTANCE' is passed on as
        // 'FIRE-RESISTANCE'.
        return SettingButtons.prettify(head.replace('_', '-'));
    }

    static String keyOf(String path) {
        // A path without a dot is its own key; 'a.b.c' gives 'c'.
        int dot = path.lastIndexOf('.');
        return dot == -1 ? path : path.substring(dot + 1);
    }

    /** One nested entry: its raw stored value and its triple when the entry is valid. */
    private record RawEntry(Object raw, Triple triple) {
    }
}
