/*
 * Builds the menu editor for one modifier setting definition. It has a root menu with meta, value
 * and delete buttons, a meta submenu for name, description and icon, a value submenu for type,
 * live value, default and allowed scope, and a two-part panel for numeric defaults. Each menu is
 * rebuilt through a Supplier that calls its own builder again, so after an edit the player is
 * navigated to a copy read fresh from the ModifierStore. Most click handlers first check the
 * jmanhunt.modifiers permission, then write through store.settings() and report success or a
 * save-failed text. Text prompts hand the raw input to a patch function that returns null on
 * success or an error message to show, and editing of the live value is delegated to the caller's
 * DevEdit callback.
 */
package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.gui.ConfirmMenu;
import com.syvolor.jmanhunt.gui.GuiConfig;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.IconDataButtons;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.PanelResolutionService;
import com.syvolor.jmanhunt.gui.TwinPanel;
import com.syvolor.jmanhunt.gui.dialog.SettingDialog;
import com.syvolor.jmanhunt.message.CommandMessages;
import com.syvolor.jmanhunt.message.ManhuntGuiMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.ModifiersGuiMessages;
import com.syvolor.jmanhunt.message.ModifiersMessages;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.modifiers.EditErrors;
import com.syvolor.jmanhunt.modifiers.ModifierFieldEdits;
import com.syvolor.jmanhunt.modifiers.ModifierSettingInputs;
import com.syvolor.jmanhunt.modifiers.ModifierSettings;
import com.syvolor.jmanhunt.modifiers.ModifierStore;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingMeta;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingNode;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingSpec;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingType;
import com.syvolor.jmhvalidator.core.SettingCoerce;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** Builds the definition/meta/value editor subtree for one ModifierSettingDef. */
public final class ModifierSettingDefMenus {

	/**
	 * Source of setting nodes, defaults and values; every read and write in this class goes
	 * through store.settings().
	 */
	private final ModifierStore store;
	private final DefTexts texts;
	private final DefDeps deps;
	/**
	 * Icon and material config. The constructor falls back to a default GuiConfig when the deps
	 * carry none, so the material and icon lookups below always have a config.
	 */
	private final GuiConfig guiData;
	/**
	 * Lays a configured raw icon over a row button for the viewing player.
	 */
	private final IconDataButtons icons;

	/**
	 * Message bundles and the sound service used for labels, lore, chat feedback and click sounds.
	 */
	public record DefTexts(MessageService messages, ModifiersGuiMessages modifiersGui, ManhuntGuiMessages manhuntGui, ModifiersMessages modifiers, CommandMessages command, SoundService sounds) {
	}

	/**
	 * Services the menus need: navigation, text-entry dialogs, icon config and the logger handed
	 * to panel building.
	 */
	public record DefDeps(GuiService gui, SettingDialog dialogs, GuiConfig guiData, Logger panelsLog) {
	}

	/**
	 * Callback the owner supplies for editing a setting's live value. It receives the rebuild
	 * supplier so it can return the player to a fresh copy of the calling menu.
	 */
	public interface DevEdit {
		void edit(Player player, String id, String path, Supplier<Menu> rebuild);
	}

	public ModifierSettingDefMenus(ModifierStore store, DefTexts texts, DefDeps deps) {
		this.store = store;
		this.texts = texts;
		this.deps = deps;
		this.guiData = deps.guiData() == null ? new GuiConfig() : deps.guiData();
		this.icons = new IconDataButtons(deps == null ? null : deps.panelsLog());
	}

	public Menu defMenu(String id, String path, Supplier<Menu> parent, Supplier<Menu> afterDelete, DevEdit devEdit) {
		// Calling this method again with the same arguments gives a menu built from current store
		// state. The supplier is passed down as the parent of the submenus, so their Back button
		// lands on a refreshed root.
		Supplier<Menu> rebuild = () -> defMenu(id, path, parent, afterDelete, devEdit);
		ModifierSettingNode node = store.settings().settingNode(id, path);
		// The display name falls back to the last path segment; for example, "combat.speed" gives
		// "speed".
		String name = ModifierSettings.displayName(node, keyOf(path));
		List<MenuButton> buttons = new ArrayList<>();
		buttons.add(metaButton(id, path, rebuild, devEdit));
		// A null node is treated like a plain setting and still gets the value button.
		if (node == null || !node.isFolder()) { // folders have no own value spec
			buttons.add(valueButton(id, path, rebuild, devEdit));
		}
		// Delete goes through a confirmation menu instead of removing the setting at once.
		buttons.add(EditorButtons.actionButton(texts.messages(), Material.TNT, texts.modifiersGui().getSettingsDefDelete(), List.of(texts.modifiersGui().getEditorClickDelete()), player ->
				deleteConfirm(player, id, path, rebuild, afterDelete)));
		return PanelResolutionService.menu(GuiTexts.title(texts.messages(), shortTitle(name)), buttons,
				deps.gui(), GuiTexts.name(texts.messages(), texts.modifiersGui().getBack(), "Back"), parent, deps.panelsLog());
	}

	private Menu metaMenu(Player viewer, String id, String path, Supplier<Menu> parent, DevEdit devEdit) {
		Supplier<Menu> rebuild = () -> metaMenu(viewer, id, path, parent, devEdit);
		ModifierSettingNode node = store.settings().settingNode(id, path);
		String name = ModifierSettings.displayName(node, keyOf(path));
		// Rows read the node when the menu is built, which is why edits navigate to rebuild rather
		// than refreshing this instance.
		return PanelResolutionService.menu(GuiTexts.title(texts.messages(), shortTitle(name) + " meta"), List.of(
				nameRow(id, path, rebuild),
				descriptionRow(id, path, rebuild),
				iconRow(viewer, id, path, rebuild)), deps.gui(), GuiTexts.name(texts.messages(), texts.modifiersGui().getBack(), "Back"), parent, deps.panelsLog());
	}

	private Menu valueMenu(Player viewer, String id, String path, Supplier<Menu> parent, DevEdit devEdit) {
		Supplier<Menu> rebuild = () -> valueMenu(viewer, id, path, parent, devEdit);
		ModifierSettingNode node = store.settings().settingNode(id, path);
		String name = ModifierSettings.displayName(node, keyOf(path));
		// defaultRow receives rebuild both as its back target and as its rebuild target, so Back
		// on the numeric panel also returns to a fresh value menu.
		return PanelResolutionService.menu(GuiTexts.title(texts.messages(), shortTitle(name) + " value"), List.of(
				typeRow(id, path, rebuild),
				valueRow(viewer, id, path, rebuild, devEdit),
				defaultRow(viewer, id, path, rebuild, rebuild, devEdit),
				allowedRow(id, path, rebuild)), deps.gui(), GuiTexts.name(texts.messages(), texts.modifiersGui().getBack(), "Back"), parent, deps.panelsLog());
	}

	private MenuButton metaButton(String id, String path, Supplier<Menu> rebuild, DevEdit devEdit) {
		return EditorButtons.actionButton(texts.messages(), Material.NAME_TAG, texts.modifiersGui().getMetaTitle(),
				List.of(texts.modifiersGui().getDefMetaLore(), texts.modifiersGui().getEditorClickOpen()),
				player -> {
					// Permission is checked at click time, so a menu left open after the
					// permission is lost still refuses.
					if (denied(player)) {
						return;
					}
					// rebuild, a fresh root menu, becomes the meta menu's parent.
					deps.gui().navigate(player, metaMenu(player, id, path, rebuild, devEdit));
				});
	}

	private MenuButton valueButton(String id, String path, Supplier<Menu> rebuild, DevEdit devEdit) {
		return EditorButtons.actionButton(texts.messages(), Material.CHEST, texts.modifiersGui().getDefValueTitle(),
				List.of(texts.modifiersGui().getDefValueLore(), texts.modifiersGui().getEditorClickOpen()),
				player -> {
					if (denied(player)) {
						return;
					}
					// The value menu is also given the fresh root as its parent.
					deps.gui().navigate(player, valueMenu(player, id, path, rebuild, devEdit));
				});
	}

	private static String shortTitle(String name) {
		// Keeps titles to at most three words; for example, "Max Hunter Speed Bonus" becomes "Max
		// Hunter Speed". Names of three words or fewer are only trimmed, and their inner spacing
		// is kept.
		String[] words = name.trim().split("\\s+");
		return words.length <= 3 ? name.trim() : words[0] + " " + words[1] + " " + words[2];
	}

	private static String keyOf(String path) {
		// "combat.speed.max" yields "max", and a path without dots is its own key.
		int dot = path.lastIndexOf('.');
		return dot == -1 ? path : path.substring(dot + 1);
	}

	private ManhuntGuiMessages loreTexts() {
		// Falls back to a default-constructed bundle when no manhunt GUI texts were supplied.
		return texts.manhuntGui() == null ? new ManhuntGuiMessages() : texts.manhuntGui();
	}

	/** FieldLore.lines minus the settings-only reset hint when there is no default to reset. */
	private List<String> defLines(FieldLore.Field field, boolean hasDefault) {
		// The lines are copied into a mutable list because the last line may be removed.
		List<String> lines = new ArrayList<>(FieldLore.lines(loreTexts(), field));
		String resetHint = loreTexts().getSettingHintReset();
		// Only the final line is checked. With no default, a trailing reset hint would offer an
		// action that has nothing to restore.
		if (!hasDefault && !lines.isEmpty() && lines.get(lines.size() - 1).equals(resetHint)) {
			lines.remove(lines.size() - 1);
		}
		return lines;
	}

	/** One tunable row for the def menus: icon, label, and the standard focus-panel lore. */
	private MenuButton loreRow(Material icon, String label, String value, String path, String type, String allowed, String def, boolean hasDefault, java.util.function.Consumer<Player> edit) {
		// A null value or default is shown as the literal text "null".
		List<String> lines = defLines(new FieldLore.Field(null, value == null ? "null" : value, path, type, allowed, null, null, def == null ? "null" : def, texts.modifiersGui().getEditorClickEdit(), false), hasDefault);
		return TunableButtons.row(icon, GuiTexts.name(texts.messages(), label, label), GuiTexts.lore(texts.messages(), lines), false, edit, null, null);
	}

	private MenuButton nameRow(String id, String path, Supplier<Menu> rebuild) {
		ModifierSettingNode node = store.settings().settingNode(id, path);
		// The current name comes from the node fetched when the row was built, not at click time.
		// patchMeta with name=true writes meta.name.
		return loreRow(Material.NAME_TAG, texts.modifiersGui().getSettingNameTitle(), defName(node), "config.settings." + path + ".def.meta.name", ModifierTypeWords.word(loreTexts(), ModifierSettingType.STRING), null, null, false, player ->
				promptRow(player, rebuild, texts.modifiersGui().getSettingNameTitle(), defName(node), false, false, raw -> patchMeta(id, path, defName(node), raw, true)));
	}

	private MenuButton descriptionRow(String id, String path, Supplier<Menu> rebuild) {
		ModifierSettingNode node = store.settings().settingNode(id, path);
		return loreRow(Material.BOOK, texts.modifiersGui().getSettingDescTitle(), defDesc(node), "config.settings." + path + ".def.meta.desc", ModifierTypeWords.word(loreTexts(), ModifierSettingType.STRING), null, null, false, player ->
				promptRow(player, rebuild, texts.modifiersGui().getSettingDescTitle(), defDesc(node), false, false, raw -> patchMeta(id, path, defDesc(node), raw, false)));
	}

	private MenuButton typeRow(String id, String path, Supplier<Menu> rebuild) {
		ModifierSettingNode node = store.settings().settingNode(id, path);
		ModifierSettingType type = ModifierSettings.typeOf(node);
		// A node without a recognised type is displayed as STRING.
		ModifierSettingType effective = type == null ? ModifierSettingType.STRING : type;
		String typeCode = effective.name();
		String typeWord = ModifierTypeWords.word(loreTexts(), effective);
		List<String> bullets = new ArrayList<>();
		// The bullets name every type in enum order, the same order cycleType walks.
		for (ModifierSettingType option : ModifierSettingType.values()) {
			bullets.add(ModifierTypeWords.word(loreTexts(), option));
		}
		List<String> lines = defLines(new FieldLore.Field(null, typeWord, "config.settings." + path + ".def.value.type", loreTexts().getTypeChoice(), null, bullets, java.util.Set.of(typeWord), typeWord, texts.modifiersGui().getEditorClickCycle(), false), false);
		// Clicking cycles to the next type instead of opening a prompt.
		return TunableButtons.row(guiData.typeItem(typeCode), GuiTexts.name(texts.messages(), texts.modifiersGui().getLabelType(), "Type"),
				GuiTexts.lore(texts.messages(), lines), false, player -> cycleType(player, id, path, rebuild), null, null);
	}

	private MenuButton valueRow(Player viewer, String id, String path, Supplier<Menu> rebuild, DevEdit devEdit) {
		ModifierSettingNode node = store.settings().settingNode(id, path);
		ModifierSettingType type = ModifierSettings.typeOf(node);
		ModifierSettingType effective = type == null ? ModifierSettingType.STRING : type;
		String typeName = effective.name();
		String def = store.settings().settingDefault(id, path);
		// hasDefault is true only when a default exists, which keeps the reset hint in the lore.
		MenuButton row = loreRow(ModifierConfigMenus.settingMaterial(guiData, node, typeName), texts.modifiersGui().getLabelValue(), store.settings().settingValue(id, path),
				"config.settings." + path, ModifierTypeWords.word(loreTexts(), effective), null, def, def != null, player -> {
			if (denied(player)) {
				return;
			}
			// The value is not edited here: the owner's DevEdit opens its own editor and returns
			// through rebuild.
			devEdit.edit(player, id, path, rebuild);
		});
		return icons.apply(row, ModifierConfigMenus.settingIconRaw(guiData, node, typeName), viewer);
	}

	private MenuButton defaultRow(Player viewer, String id, String path, Supplier<Menu> back, Supplier<Menu> rebuild, DevEdit devEdit) {
		ModifierSettingNode node = store.settings().settingNode(id, path);
		ModifierSettingType type = ModifierSettings.typeOf(node);
		ModifierSettingType effective = type == null ? ModifierSettingType.STRING : type;
		Material icon = ModifierConfigMenus.settingMaterial(guiData, node, effective.name());
		String defPath = "config.settings." + path + ".def.value.default";
		String def = store.settings().settingDefault(id, path);
		String title = texts.modifiersGui().getSettingDefaultTitle();
		String word = ModifierTypeWords.word(loreTexts(), effective);
		net.kyori.adventure.text.Component name = GuiTexts.name(texts.messages(), title, title);
		List<net.kyori.adventure.text.Component> lore = GuiTexts.lore(texts.messages(), defaultLines(defPath, def, word));
		// Number types get lore in which {type} in the range template is replaced by the type
		// word.
		List<net.kyori.adventure.text.Component> numberLore = GuiTexts.lore(texts.messages(), defaultLines(defPath, def, texts.modifiersGui().getTypeNumberRange().replace("{type}", word)));
		MenuButton row;
		// The editing style is chosen by type. BOOLEAN toggles, ENUM cycles through the allowed
		// choices, DOUBLE and INTEGER open the panel where default and range sit side by side, and
		// every other type hands off to DevEdit.
		switch (effective) {
			case BOOLEAN -> row = TunableButtons.toggle(icon, name, lore, false, player -> toggleDefault(player, id, path, rebuild), null);
			case ENUM -> row = TunableButtons.row(icon, name, lore, false, player -> cycleDefault(player, id, path, rebuild, devEdit), null, null);
			// back, not a rebuild of this row, is passed so that Back on the numeric panel returns
			// to the value menu.
			case DOUBLE, INTEGER -> row = TunableButtons.row(icon, name, numberLore, false, player -> openDefaultTwin(player, id, path, back, devEdit), null, null);
			default -> row = loreRow(icon, title, def, defPath, word, null, def, def != null, player -> {
				if (denied(player)) {
					return;
				}
				devEdit.edit(player, id, path, rebuild);
			});
		}
		return icons.apply(row, ModifierConfigMenus.settingIconRaw(guiData, node, effective.name()), viewer);
	}

	private List<String> defaultLines(String path, String def, String type) {
		// The reset hint is kept only when a default exists.
		return defLines(new FieldLore.Field(null, def == null ? "null" : def, path, type, null, null, null, def == null ? "null" : def, texts.modifiersGui().getEditorClickEdit(), false), def != null);
	}

	private MenuButton allowedRow(String id, String path, Supplier<Menu> rebuild) {
		ModifierSettingNode node = store.settings().settingNode(id, path);
		// The prompt is clearable: blank input makes parseAllowed return null, which removes the
		// allowed scope.
		return loreRow(Material.OAK_FENCE, texts.modifiersGui().getSettingAllowedTitle(), renderAllowed(node), "config.settings." + path + ".def.value.allowed", ModifierTypeWords.word(loreTexts(), ModifierSettingType.STRING), null, null, false, player ->
				promptRow(player, rebuild, texts.modifiersGui().getSettingAllowedTitle(), renderAllowed(node), true, false, raw -> patchAllowed(id, path, raw)));
	}

	private MenuButton iconRow(Player viewer, String id, String path, Supplier<Menu> rebuild) {
		ModifierSettingNode node = store.settings().settingNode(id, path);
		ModifierSettingType iconType = ModifierSettings.typeOf(node);
		Material current = ModifierConfigMenus.settingMaterial(guiData, node, iconType == null ? "STRING" : iconType.name());
		// STONE is shown as the default, but hasDefault is false, so the reset hint is dropped.
		MenuButton row = loreRow(current, texts.modifiersGui().getLabelIcon(), defIcon(node), "config.settings." + path + ".def.meta.icon", ModifierTypeWords.word(loreTexts(), ModifierSettingType.MATERIAL), null, Material.STONE.name(), false, player ->
				promptRow(player, rebuild, texts.modifiersGui().getLabelIcon(), defIcon(node), false, true, raw -> patchIcon(id, path, raw)));
		// The node's stored icon, or PAPER when there is none, is laid over the row for the
		// viewer.
		return icons.apply(row, defIcon(node), viewer);
	}

	// ----- prompts + patches --------------------------------------------------------

	private void promptRow(Player player, Supplier<Menu> rebuild, String label, String current, boolean clearable, boolean withIcon, Function<String, String> patch) {
		if (denied(player)) {
			return;
		}
		String title = texts.modifiersGui().getEditorPromptTitle().replace("{label}", label);
		// withIcon selects the prompt variant used for the icon field; other rows use the plain
		// text prompt. In both cases the patch function returns null on success or the message to
		// show.
		if (withIcon) {
			FieldPrompts.promptWithIcon(deps.dialogs(), deps.gui(), texts.messages(), texts.modifiersGui(), texts.modifiers(), texts.sounds(), player, rebuild, title, current, clearable, raw -> patch.apply(raw));
		} else {
			FieldPrompts.prompt(deps.dialogs(), deps.gui(), texts.messages(), texts.modifiersGui(), texts.modifiers(), texts.sounds(), player, rebuild, title, current, clearable, raw -> patch.apply(raw));
		}
	}

	private void openDefaultTwin(Player player, String id, String path, Supplier<Menu> back, DevEdit devEdit) {
		if (denied(player)) {
			return;
		}
		deps.gui().navigate(player, defaultTwin(player, id, path, back, devEdit));
	}

	private Menu defaultTwin(Player viewer, String id, String path, Supplier<Menu> back, DevEdit devEdit) {
		// fresh rebuilds this panel, so edits made from either half come back here rather than to
		// the value menu.
		Supplier<Menu> fresh = () -> defaultTwin(viewer, id, path, back, devEdit);
		ModifierSettingNode node = store.settings().settingNode(id, path);
		String name = ModifierSettings.displayName(node, keyOf(path));
		String twinDef = store.settings().settingDefault(id, path);
		// Value half: a click goes straight to DevEdit with fresh as the return target. The type
		// lookup is repeated inline, with STRING as the fallback.
		MenuButton value = icons.apply(loreRow(ModifierConfigMenus.settingMaterial(guiData, node, ModifierSettings.typeOf(node) == null ? "STRING" : ModifierSettings.typeOf(node).name()), texts.modifiersGui().getSettingDefaultTitle(), twinDef, "config.settings." + path + ".def.value.default", loreTexts().getTypeNumber(), null, twinDef, twinDef != null, player -> devEdit.edit(player, id, path, fresh)),
				ModifierConfigMenus.settingIconRaw(guiData, node, ModifierSettings.typeOf(node) == null ? "STRING" : ModifierSettings.typeOf(node).name()), viewer);
		// Range half: the same allowed-scope prompt as the value menu, labelled with the range
		// wording.
		MenuButton allowed = loreRow(Material.OAK_FENCE, texts.modifiersGui().getSettingAllowedTitle(), renderAllowed(node), "config.settings." + path + ".def.value.allowed", texts.modifiersGui().getLabelRange(), null, null, false, player ->
				promptRow(player, fresh, texts.modifiersGui().getSettingAllowedTitle(), renderAllowed(node), true, false, raw -> patchAllowed(id, path, raw)));
		return TwinPanel.menu(GuiTexts.title(texts.messages(), texts.modifiersGui().getTwinRangeTitle().replace("{name}", shortTitle(name))), value, allowed,
				deps.gui(), GuiTexts.name(texts.messages(), texts.modifiersGui().getBack(), "Back"), back);
	}

	private void toggleDefault(Player player, String id, String path, Supplier<Menu> rebuild) {
		if (denied(player)) {
			return;
		}
		// Anything other than a case-insensitive "true", including a missing default, flips to
		// true; for example, "TRUE" flips to false.
		boolean next = !"true".equalsIgnoreCase(store.settings().settingDefault(id, path));
		// On a failed save the player stays on the current menu and only sees the failure text.
		if (!store.settings().setDefault(id, path, next)) {
			texts.messages().messageRaw(player, texts.modifiersGui().getSaveFailed());
			return;
		}
		texts.messages().messageRaw(player, texts.modifiers().getSettingSet(), java.util.Map.of("path", path, "value", ModifierSettings.chatValue(next)));
		texts.sounds().playNeutralSound(player);
		deps.gui().navigate(player, rebuild.get());
	}

	private void cycleDefault(Player player, String id, String path, Supplier<Menu> rebuild, DevEdit devEdit) {
		if (denied(player)) {
			return;
		}
		ModifierSettingNode node = store.settings().settingNode(id, path);
		// The allowed scope is read link by link, and any missing link yields no choices.
		Object allowed = node == null || node.getDef() == null || node.getDef().getValue() == null ? null : node.getDef().getValue().getAllowed();
		// Only a List scope counts as choices; a numeric range map or any other value leaves the
		// list empty.
		List<String> choices = allowed instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
		// With no choices there is nothing to cycle, so the click falls back to DevEdit.
		if (choices.isEmpty()) {
			devEdit.edit(player, id, path, rebuild);
			return;
		}
		String current = store.settings().settingDefault(id, path);
		// indexOf is -1 when the current default is not one of the choices, so (-1+1) % n picks
		// the first choice. With choices [a, b, c] and current "c", (2+1) % 3 = 0 gives "a".
		String next = choices.get((choices.indexOf(current) + 1) % choices.size());
		if (!store.settings().setDefault(id, path, next)) {
			texts.messages().messageRaw(player, texts.modifiersGui().getSaveFailed());
			return;
		}
		texts.messages().messageRaw(player, texts.modifiers().getSettingSet(), java.util.Map.of("path", path, "value", ModifierSettings.chatValue(next)));
		texts.sounds().playNeutralSound(player);
		deps.gui().navigate(player, rebuild.get());
	}

	private void cycleType(Player player, String id, String path, Supplier<Menu> rebuild) {
		if (denied(player)) {
			return;
		}
		ModifierSettingNode node = store.settings().settingNode(id, path);
		ModifierSettingType current = ModifierSettings.typeOf(node);
		ModifierSettingType[] order = ModifierSettingType.values();
		// Types are walked in enum order and wrap from the last to the first; a missing type
		// starts at index 0. With n types, index n-1 goes to (n-1+1) % n = 0.
		int next = current == null ? 0 : (List.of(order).indexOf(current) + 1) % order.length;
		String raw = order[next].name();
		// patchType also resets the default, allowed scope and live value, so each click here
		// discards them.
		String error = patchType(id, path, raw);
		if (error != null) {
			texts.messages().messageRaw(player, error);
			return;
		}
		// The chat message names the type field's config path, not the setting path.
		texts.messages().messageRaw(player, texts.modifiers().getSettingSet(), java.util.Map.of("path", "config.settings." + path + ".def.value.type", "value", ModifierSettings.chatValue(raw)));
		texts.sounds().playNeutralSound(player);
		deps.gui().navigate(player, rebuild.get());
	}

	private String patchMeta(String id, String path, String current, String raw, boolean name) {
		// Input is trimmed, and an empty result stores null, so the name or description is cleared
		// instead of being saved blank.
		String value = (raw == null ? "" : raw).trim();
		boolean changed = store.settings().updateSettingDef(id, path, def -> {
			// Meta is created on demand so a def without one can still be named.
			if (def.getMeta() == null) {
				def.setMeta(new ModifierSettingMeta());
			}
			if (name) {
				def.getMeta().setName(value.isEmpty() ? null : value);
			} else {
				def.getMeta().setDesc(value.isEmpty() ? null : value);
			}
		});
		// Null means success to the prompt; any other result is shown as the error.
		return changed ? null : texts.modifiersGui().getSaveFailed();
	}

	private String patchIcon(String id, String path, String raw) {
		// Input is parsed and validated before the store is touched. A parse error is rendered as
		// the translated message and nothing is saved.
		ModifierFieldEdits.Parsed<String> parsed = ModifierFieldEdits.icon(raw, texts.modifiersGui().getLabelIcon());
		if (!parsed.ok()) {
			return EditErrors.render(texts.modifiers(), parsed.error());
		}
		boolean changed = store.settings().updateSettingDef(id, path, def -> ModifierSettings.ensureMeta(def).setIcon(parsed.value()));
		return changed ? null : texts.modifiersGui().getSaveFailed();
	}

	private String patchType(String id, String path, String raw) {
		ModifierSettingType type = ModifierSettingType.parse(raw);
		if (type == null) {
			// Shows the trimmed input back to the player in the unknown-type message.
			return texts.modifiersGui().getUnknownType().replace("{input}", raw.trim());
		}
		boolean changed = store.settings().updateSettingDef(id, path, def -> {
			ModifierSettingSpec spec = def.getValue();
			if (spec == null) {
				spec = new ModifierSettingSpec();
				def.setValue(spec);
			}
			spec.setType(type.name());
			// A type change resets the default to the new type's zero value and clears the allowed
			// scope, because both were written for the old type.
			spec.setDefaultValue(ModifierSettingInputs.zero(type));
			spec.setAllowed(null);
		});
		// The live value is reset only after the def was saved, so a failed save leaves the value
		// untouched.
		if (changed) {
			store.settings().resetSettingValue(id, path);
		}
		return changed ? null : texts.modifiersGui().getSaveFailed();
	}

	private String patchAllowed(String id, String path, String raw) {
		ModifierSettingNode node = store.settings().settingNode(id, path);
		ModifierSettingType type = ModifierSettings.typeOf(node);
		ModifierSettingType effective = type == null ? ModifierSettingType.STRING : type;
		Object allowed;
		try {
			// Parse errors carry the translated message in the exception, and that message becomes
			// the prompt's error text.
			allowed = parseAllowed(texts.modifiersGui(), effective, raw);
		} catch (IllegalArgumentException invalid) {
			return invalid.getMessage();
		}
		boolean changed = store.settings().updateSettingDef(id, path, def -> {
			ModifierSettingSpec spec = def.getValue();
			// A def without a value spec gets one typed with the effective type, which is STRING
			// when none was set.
			if (spec == null) {
				spec = new ModifierSettingSpec();
				spec.setType(effective.name());
				def.setValue(spec);
			}
			spec.setAllowed(allowed);
		});
		return changed ? null : texts.modifiersGui().getSaveFailed();
	}

	/** Each type's own allowed scope from one text field. Throws with the translated error. */
	static Object parseAllowed(ModifiersGuiMessages gui, ModifierSettingType type, String raw) {
		// Blank input returns null, which clears the scope.
		String text = raw == null ? "" : raw.trim();
		if (text.isEmpty()) {
			return null;
		}
		if (type == ModifierSettingType.INTEGER || type == ModifierSettingType.DOUBLE) {
			// The limit of -1 keeps trailing empty parts, so "5," splits into two parts and means
			// min 5 with no max. The input must contain exactly one comma.
			String[] bounds = text.split(",", -1);
			if (bounds.length != 2) {
				throw new IllegalArgumentException(gui.getAllowedNumbers());
			}
			// The LinkedHashMap keeps min before max in the stored map. Both bounds are stored as
			// Double, including for INTEGER.
			Map<String, Object> range = new LinkedHashMap<>();
			Double min = parseBound(gui, bounds[0].trim());
			Double max = parseBound(gui, bounds[1].trim());
			if (min != null) {
				range.put("min", min);
			}
			if (max != null) {
				range.put("max", max);
			}
			// Rejects "," (both sides blank leave an empty range) and any min above max. Examples:
			// "1,10" gives {min=1.0, max=10.0}, ",10" gives {max=10.0}, and "10,1" throws.
			if (range.isEmpty() || (min != null && max != null && min > max)) {
				throw new IllegalArgumentException(gui.getAllowedNumbers());
			}
			return range;
		}
		if (type == ModifierSettingType.ENUM || type == ModifierSettingType.LIST) {
			List<String> choices = new ArrayList<>();
			// Blank parts are skipped, and the list stops growing at SettingCoerce.MAX_LIST,
			// dropping the rest without an error. "a, b,,c" yields [a, b, c], and duplicates are
			// kept.
			for (String part : text.split(",")) {
				String choice = part.trim();
				if (!choice.isEmpty() && choices.size() < SettingCoerce.MAX_LIST) {
					choices.add(choice);
				}
			}
			if (choices.isEmpty()) {
				throw new IllegalArgumentException(gui.getAllowedChoices());
			}
			return choices;
		}
		// Other types have no allowed scope, so any non-blank input is an error.
		throw new IllegalArgumentException(gui.getAllowedScope());
	}

	/** Blank bound = unbounded on that side; a present one must parse. */
	private static Double parseBound(ModifiersGuiMessages gui, String text) {
		if (text.isEmpty()) {
			return null;
		}
		try {
			// The caller has already trimmed the text; Double.parseDouble also accepts forms such
			// as "1e3".
			return Double.parseDouble(text);
		} catch (NumberFormatException invalid) {
			// The parse failure is rethrown with the same numbers-format message the range checks
			// use.
			throw new IllegalArgumentException(gui.getAllowedNumbers());
		}
	}

	private void deleteConfirm(Player player, String id, String path, Supplier<Menu> rebuild, Supplier<Menu> afterDelete) {
		if (denied(player)) {
			return;
		}
		// The title shows the full path. Cancel returns to a rebuilt def menu. Confirm removes the
		// setting, plays the destructive sound and navigates to afterDelete, because the def menu
		// would have no node left to show.
		Menu confirm = ConfirmMenu.create(GuiTexts.title(texts.messages(), texts.modifiersGui().getEditorDeleteTitle().replace("{name}", path)), Material.TNT, null,
				GuiTexts.lore(texts.messages(), texts.modifiersGui().getEditorDeleteConfirm()), GuiTexts.name(texts.messages(), texts.modifiersGui().getCancel(), "Cancel"),
				back -> deps.gui().navigate(back, rebuild.get()), GuiTexts.name(texts.messages(), texts.modifiersGui().getConfirm(), "Confirm"), done -> {
					store.settings().removeSetting(id, path);
					texts.sounds().playDestructiveSound(done);
					deps.gui().navigate(done, afterDelete.get());
				}, rebuild);
		deps.gui().navigate(player, confirm);
	}

	private String defName(ModifierSettingNode node) {
		// Returns an empty string when any link in node, def, meta or name is missing, so the
		// prompt starts blank.
		return node != null && node.getDef() != null && node.getDef().getMeta() != null && node.getDef().getMeta().getName() != null
				? node.getDef().getMeta().getName() : "";
	}

	private String defDesc(ModifierSettingNode node) {
		return node != null && node.getDef() != null && node.getDef().getMeta() != null && node.getDef().getMeta().getDesc() != null
				? node.getDef().getMeta().getDesc() : "";
	}

	private String defIcon(ModifierSettingNode node) {
		// The PAPER material name is the fallback icon.
		return node != null && node.getDef() != null && node.getDef().getMeta() != null && node.getDef().getMeta().getIcon() != null
				? node.getDef().getMeta().getIcon() : Material.PAPER.name();
	}

	private String renderAllowed(ModifierSettingNode node) {
		// Returns null when there is no value spec, which loreRow shows as "null".
		if (node == null || node.getDef() == null || node.getDef().getValue() == null) {
			return null;
		}
		return ModifierSettings.renderRaw(node.getDef().getValue().getAllowed());
	}

	/** A no-permission viewer must never reach def authoring. */
	private boolean denied(Player player) {
		// Sends the no-permission text itself, so callers only need to return when this yields
		// true.
		if (player.hasPermission("jmanhunt.modifiers")) {
			return false;
		}
		texts.messages().messageRaw(player, texts.command().getNoPermission());
		return true;
	}
}
