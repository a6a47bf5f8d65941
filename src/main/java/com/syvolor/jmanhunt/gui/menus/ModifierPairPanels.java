package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.TripletPanel;
import com.syvolor.jmanhunt.modifiers.ModifierSettingStore;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingNode;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingType;
import com.syvolor.jmhvalidator.core.SettingCoerce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** Weighted-pair (item) entry panels: the per-entry twin panel and the row set of a weighted item list, with prompts to edit, add and delete entries. */
public final class ModifierPairPanels {

	private final ModifierPanels panels;
	private final ModifierSettingStore settings;
	private final ModifierPanels.PanelTexts texts;
	private final ModifierPanels.PanelDeps deps;

	/** One weighted item: its weight and item reference. */
	public record Pair(double weight, String item) {
		/** Rendered as "weight x item". */
		public String pretty() {
			return weight + " x " + ModifierPanels.prettyHead(item);
		}
	}

	/** One stored entry: its raw value and the coerced pair, or a null pair when the entry can't be coerced. */
	private record PairEntry(Object raw, Pair pair) {}

	public ModifierPairPanels(ModifierPanels panels, ModifierSettingStore settings, ModifierPanels.PanelTexts texts, ModifierPanels.PanelDeps deps) {
		this.panels = panels;
		this.settings = settings;
		this.texts = texts;
		this.deps = deps;
	}

	/** The panel for one entry: weight and item buttons plus delete; falls back to the parent when the entry is missing or invalid. */
	public Menu twinPanel(String id, String path, int index, Supplier<Menu> parent, boolean dev, Integer lobby) {
		List<PairEntry> rows = rawPairs(id, path, lobby);
		// An out-of-range index, or an entry that no longer coerces, for instance after another
		// edit shrank or changed the list, falls back to the parent menu instead of opening the
		// panel.
		if (index < 0 || index >= rows.size() || rows.get(index).pair() == null) return parent.get();
		// Rebuilding re-enters this method, so the panel always shows the stored state after each
		// edit.
		Supplier<Menu> rebuild = () -> twinPanel(id, path, index, parent, dev, lobby);
		Pair pair = rows.get(index).pair();
		String entryPath = "config.settings." + path + "[" + index + "]";
		return TripletPanel.menu(GuiTexts.title(texts.messages(), pair.pretty()), List.of(weightButton(id, path, index, pair, entryPath, rebuild, dev), itemButton(id, path, index, pair, entryPath, rebuild, parent, dev), panels.deleteButton(id, path, index, pair.pretty(), parent, dev)), deps.gui(), GuiTexts.name(texts.messages(), texts.modifiersGui().getBack(), "Back"), parent);
	}

	/** The weighted list's row set: one button per stored entry, then an add button at the end. */
	List<MenuButton> pairEntryButtons(String id, String path, Supplier<Menu> rebuild, boolean dev, Integer lobby) {
		List<MenuButton> buttons = new ArrayList<>();
		List<PairEntry> rows = rawPairs(id, path, lobby);
		for (int i = 0; i < rows.size(); i++) buttons.add(pairEntryRow(id, path, rows, i, rebuild, dev));
		// The add button always comes after the entry rows, so entry i stays at button position i.
		buttons.add(AddStick.button(texts.messages(), texts.modifiersGui().getEntryAdd(), List.of(texts.modifiersGui().getEditorClickOpen()), player -> appendPairPrompt(player, id, path, rebuild, dev)));
		return buttons;
	}

	/** One entry row: valid entries open the twin panel, invalid ones show their raw value; both can be deleted. */
	private MenuButton pairEntryRow(String id, String path, List<PairEntry> rows, int index, Supplier<Menu> rebuild, boolean dev) {
		PairEntry row = rows.get(index);
		String entryPath = "config.settings." + path + "[" + index + "]";
		// An entry that fails coercion cannot open the twin panel, so its row is a plain paper
		// icon that only shows a hint or deletes.
		if (row.pair() == null) {
			// Invalid entry: shows the raw value and offers deletion.
			List<String> lines = List.of(String.valueOf(row.raw()), entryPath, texts.modifiers().getEditInvalidDeleteFresh());
			return TunableButtons.row(Material.PAPER, GuiTexts.name(texts.messages(), texts.modifiersGui().getEntryInvalid(), "Invalid entry"), GuiTexts.lore(texts.messages(), lines), false, player -> panels.invalidHint(player, rebuild), player -> panels.deleteConfirm(player, id, path, index, texts.modifiersGui().getEntryInvalid(), rebuild, dev), null);
		}
		Pair pair = row.pair();
		String pretty = pair.pretty();
		List<String> lines = new ArrayList<>(FieldLore.lines(texts.manhuntGui(), new FieldLore.Field(null, pretty, entryPath, ModifierTypeWords.word(texts.manhuntGui(), ModifierSettingType.WEIGHTED_ITEM), null, null, null, defaultPairPretty(id, path, index), null, false)));
		lines.add(texts.modifiersGui().getEditorClickOpen());
		lines.add(texts.modifiersGui().getLinesDeleteHint());
		return TunableButtons.row(panels.headIcon(ModifierSettingType.ITEMS, pair.item()), GuiTexts.name(texts.messages(), pretty, pretty), GuiTexts.lore(texts.messages(), lines), false, player -> openTwin(player, id, path, index, rebuild, dev), player -> panels.deleteConfirm(player, id, path, index, pair.pretty(), rebuild, dev), null);
	}

	/** The weight row: click prompts a new finite weight. */
	private MenuButton weightButton(String id, String path, int index, Pair pair, String entryPath, Supplier<Menu> rebuild, boolean dev) {
		List<String> lines = new ArrayList<>(FieldLore.lines(texts.manhuntGui(), new FieldLore.Field(null, String.valueOf(pair.weight()), entryPath, ModifierTypeWords.word(texts.manhuntGui(), ModifierSettingType.DOUBLE), null, null, null, defaultWeight(id, path, index), null, false)));
		lines.add(texts.modifiersGui().getEditorClickEdit());
		return TunableButtons.row(weightIcon(), GuiTexts.name(texts.messages(), texts.modifiersGui().getLabelWeight(), "Weight"), GuiTexts.lore(texts.messages(), lines), false, player -> weightPrompt(player, id, path, index, pair, rebuild, dev), null, null);
	}

	/** The item row: click prompts a new item; deleting returns to the parent. */
	private MenuButton itemButton(String id, String path, int index, Pair pair, String entryPath, Supplier<Menu> rebuild, Supplier<Menu> parent, boolean dev) {
		List<String> lines = new ArrayList<>(FieldLore.lines(texts.manhuntGui(), new FieldLore.Field(null, ModifierPanels.prettyHead(pair.item()), entryPath, ModifierTypeWords.word(texts.manhuntGui(), ModifierSettingType.STRING), null, null, null, defaultPairItem(id, path, index), null, false)));
		lines.add(texts.modifiersGui().getEditorClickEdit());
		lines.add(texts.modifiersGui().getLinesDeleteHint());
		// Icon is the item's head.
		return TunableButtons.row(panels.headIcon(ModifierSettingType.ITEMS, pair.item()), GuiTexts.name(texts.messages(), texts.modifiersGui().getLabelItem(), "Item"), GuiTexts.lore(texts.messages(), lines), false, player -> itemPrompt(player, id, path, index, pair, rebuild, dev), player -> panels.deleteConfirm(player, id, path, index, pair.pretty(), parent, dev), null);
	}

	/** Opens the twin panel for one entry. */
	private void openTwin(Player player, String id, String path, int index, Supplier<Menu> rebuild, boolean dev) {
		if (panels.denied(player)) return;
		deps.gui().navigate(player, twinPanel(id, path, index, rebuild, dev, lobbyOf(player)));
	}

	/** The lobby whose overrides the viewer edits, or null when there is none. */
	private Integer lobbyOf(Player viewer) {
		// Without a viewer, GUI or override source there is no lobby layer, and reads fall back to
		// the base settings.
		return viewer != null && deps.gui() != null && deps.overrides() != null ? deps.gui().overrideLobby(viewer) : null;
	}

	/** Prompts for a new weight; the item is kept. */
	private void weightPrompt(Player player, String id, String path, int index, Pair pair, Supplier<Menu> rebuild, boolean dev) {
		if (panels.denied(player)) return;
		FieldPrompts.prompt(deps.dialogs(), deps.gui(), texts.messages(), texts.modifiersGui(), texts.modifiers(), texts.sounds(), player, rebuild, texts.modifiersGui().getLabelWeight(), String.valueOf(pair.weight()), false, raw -> {
			String error = weightError(raw);
			if (error != null) return error;
			// weightError has already accepted this trimmed text, so the parse cannot throw here.
			return replacePair(player, id, path, index, Double.parseDouble(raw.trim()), pair.item(), dev);
		});
	}

	/** Prompts for a new item; the weight is kept and a blank item is rejected. */
	private void itemPrompt(Player player, String id, String path, int index, Pair pair, Supplier<Menu> rebuild, boolean dev) {
		if (panels.denied(player)) return;
		// A null reply becomes an empty item, which replacePair rejects as empty rather than
		// writing it.
		FieldPrompts.prompt(deps.dialogs(), deps.gui(), texts.messages(), texts.modifiersGui(), texts.modifiers(), texts.sounds(), player, rebuild, texts.modifiersGui().getLabelItem(), pair.item(), false, raw -> replacePair(player, id, path, index, pair.weight(), raw == null ? "" : raw.trim(), dev));
	}

	/** Prompts for an item and appends it with weight 1, then opens the new entry's panel. */
	private void appendPairPrompt(Player player, String id, String path, Supplier<Menu> rebuild, boolean dev) {
		if (panels.denied(player)) return;
		deps.dialogs().prompt(player, texts.modifiersGui().getLabelItem(), "", List.of(texts.modifiersGui().getEditorClickEdit()), raw -> {
			String item = raw == null ? "" : raw.trim();
			String error = pairItemError(item);
			// On a rejected item nothing is written; the viewer is told, hears the angry sound and
			// goes back to the list.
			if (error != null) {
				texts.messages().messageRaw(player, texts.modifiers().getEditInvalid(), Map.of("error", error));
				texts.sounds().playAngrySound(player);
				deps.gui().navigate(player, rebuild.get());
				return;
			}
			List<List<Object>> kept = rawPairValues(id, path, lobbyOf(player));
			// A new entry always starts with weight 1.0; the weight is edited afterwards in the
			// entry's own panel.
			kept.add(new ArrayList<>(List.of(1.0, item)));
			String failure = panels.writeEntries(player, id, path, kept, dev);
			if (failure != null) {
				texts.messages().messageRaw(player, failure);
				texts.sounds().playAngrySound(player);
				deps.gui().navigate(player, rebuild.get());
			} else {
				texts.sounds().playNeutralSound(player);
				// The appended entry is last, so its index is the new size minus one; the lobby is
				// read again for the viewer at this point.
				deps.gui().navigate(player, twinPanel(id, path, kept.size() - 1, rebuild, dev, lobbyOf(player)));
			}
		}, () -> deps.gui().navigate(player, rebuild.get()));
	}

	/** Validates and writes one replaced entry; returns an error message, or the write's result. */
	private String replacePair(Player player, String id, String path, int index, double weight, String item, boolean dev) {
		// Weights reaching here as doubles are checked again through their text form, which
		// rejects NaN and infinity the same way as typed input.
		String error = weightError(String.valueOf(weight));
		if (error == null) error = pairItemError(item);
		if (error != null) return error;
		List<List<Object>> kept = rawPairValues(id, path, lobbyOf(player));
		// The list is re-read at write time rather than taken from the open panel, so an entry
		// removed meanwhile is reported as gone instead of writing past the end.
		if (index >= kept.size()) return texts.modifiersGui().getEntryGone();
		// Only the edited index is replaced; every other entry is written back from its raw copy,
		// so invalid neighbours survive the write.
		kept.set(index, new ArrayList<>(List.of(weight, item)));
		return panels.writeEntries(player, id, path, kept, dev);
	}

	/** The effective stored list as rows; each entry is coerced on its own so raw value and pair stay aligned. */
	private List<PairEntry> rawPairs(String id, String path, Integer lobby) {
		Object value = ModifierValueLayers.rawValue(settings, deps.overrides(), lobby, id, path);
		List<PairEntry> rows = new ArrayList<>();
		if (value == null) return rows;
		for (Object entry : SettingCoerce.asList(value)) {
			// Coercing one entry at a time keeps rows index-aligned with the stored list: an entry
			// that fails coercion yields an empty result and a null pair instead of being dropped,
			// so row i always edits and deletes stored entry i.
			List<Object> kept = SettingCoerce.coerceWeighted(List.of(entry));
			Pair pair = kept.isEmpty() ? null : pairOf(kept.get(0));
			// The raw value is kept even for invalid entries so that writing the list back keeps
			// every entry the user has not touched.
			rows.add(new PairEntry(ModifierPanels.copyOf(entry), pair));
		}
		return rows;
	}

	/** Copies of the raw stored entries, for editing and writing back. */
	List<List<Object>> rawPairValues(String id, String path, Integer lobby) {
		List<List<Object>> kept = new ArrayList<>();
		for (PairEntry row : rawPairs(id, path, lobby)) kept.add(ModifierPanels.copyOf(row.raw()));
		return kept;
	}

	/** Reads one coerced [weight, item] row. */
	private static Pair pairOf(Object coerced) {
		// Expects the [weight, item] shape that coerceWeighted produces, with a Number first;
		// other shapes throw.
		List<?> parts = (List<?>) coerced;
		return new Pair(((Number) parts.get(0)).doubleValue(), String.valueOf(parts.get(1)));
	}

	/** Error message unless the text is a finite number. */
	private String weightError(String raw) {
		// Null is treated as empty text, so it fails parsing and gets the finite-weight message.
		String text = raw == null ? "" : raw.trim();
		try {
			// Accepts any finite double, negatives and zero included; "NaN" and "Infinity" parse
			// but are rejected.
			double weight = Double.parseDouble(text);
			return Double.isFinite(weight) ? null : texts.modifiersGui().getWeightFinite();
		} catch (NumberFormatException invalid) {
			return texts.modifiersGui().getWeightFinite();
		}
	}

	/** Error message when the item is empty. */
	private String pairItemError(String item) {
		// The item has already been trimmed by the callers, so whitespace-only input counts as
		// empty here.
		return item.isEmpty() ? texts.modifiersGui().getItemEmpty() : null;
	}

	/** The default entry rendered "weight x item", or "null" when there is none. */
	private String defaultPairPretty(String id, String path, int index) {
		Pair pair = defaultPair(id, path, index);
		// The literal text "null" marks an entry with no default, not a missing value.
		return pair == null ? "null" : pair.pretty();
	}

	/** The default entry's weight, or "null" when there is none. */
	private String defaultWeight(String id, String path, int index) {
		Pair pair = defaultPair(id, path, index);
		return pair == null ? "null" : String.valueOf(pair.weight());
	}

	/** The default entry's item, or "null" when there is none. */
	private String defaultPairItem(String id, String path, int index) {
		Pair pair = defaultPair(id, path, index);
		return pair == null ? "null" : ModifierPanels.prettyHead(pair.item());
	}

	/** The coerced default entry at index, or null when there is none. */
	private Pair defaultPair(String id, String path, int index) {
		ModifierSettingNode node = settings.settingNode(id, path);
		// Any missing link in the definition chain means no default, shown as "null" in the lore.
		if (node == null || node.getDef() == null || node.getDef().getValue() == null) return null;
		List<Object> defaults = SettingCoerce.coerceWeighted(node.getDef().getValue().getDefaultValue());
		// Defaults shorter than the stored list give no default for the extra entries.
		if (index >= defaults.size()) return null;
		return pairOf(defaults.get(index));
	}

	/** Icon for the weight row; PAPER without GUI data. */
	private Material weightIcon() {
		// The weight row uses the icon for the DOUBLE type, matching the type word shown in its
		// lore.
		return deps.guiData() == null ? Material.PAPER : deps.guiData().typeItem(ModifierSettingType.DOUBLE.name());
	}

}
