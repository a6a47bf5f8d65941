package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionUpsell;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Edition gates for the mod-creator entry and the string import/export entries: when the
 * edition does not allow them they render as locked entries, and a click is refused with
 * an angry sound and the shared upsell.
 */
public final class ModifierMenuLocks {

    private ModifierMenuLocks() {
    }

    /** The edition the panels gate with, paid when none is available. */
    public static Edition edition(final GuiService gui) {
        // If there is no gui or no edition, the full paid feature set is shown, not the locked
        // one.
        return gui == null || gui.edition() == null ? Edition.PAID : gui.edition();
    }

    /** The open button when the edition allows the mod creator, otherwise a locked entry. */
    public static MenuButton creatorButton(final GuiService gui, final ModifierMenus.MenusTexts texts,
            final String key, final String meaning, final String body, final Supplier<MenuButton> paid) {
        // The paid supplier runs only when the feature is allowed, so the real button is never
        // built for a locked edition.
        return edition(gui).modGui()
            ? paid.get()
            : lockedButton(texts, key, meaning, body, p -> refuseCreator(texts, p));
    }

    /** The open button when the edition allows string import/export, otherwise a locked entry. */
    public static MenuButton stringIoButton(final GuiService gui, final ModifierMenus.MenusTexts texts,
            final String key, final String meaning, final String body, final Supplier<MenuButton> paid) {
        return edition(gui).modStringIO()
            ? paid.get()
            : lockedButton(texts, key, meaning, body, p -> refuseStringIo(texts, p));
    }

    /** The mod-creator refusal: angry sound plus the mod-creation upsell. */
    public static void refuseCreator(final ModifierMenus.MenusTexts texts, final Player player) {
        texts.sounds().playAngrySound(player);
        texts.messages().messageRaw(player, new EditionUpsell(texts.messages().upsell()).refusal(
            texts.messages().upsell().getSubjectModCreatorGui(),
            texts.messages().upsell().getBlockerGuiModCreation()));
    }

    /** The string import/export refusal: angry sound plus the sharing upsell. */
    public static void refuseStringIo(final ModifierMenus.MenusTexts texts, final Player player) {
        texts.sounds().playAngrySound(player);
        texts.messages().messageRaw(player, new EditionUpsell(texts.messages().upsell()).refusal(
            texts.messages().upsell().getSubjectStringImportExport(),
            texts.messages().upsell().getBlockerShareStrings()));
    }

    /**
     * The shared import flow: checks the modifiers permission, asks the dialog for the
     * exported string, imports it as the given entry type (angry sound on failure), and
     * reopens {@code self[0]} either way, also on cancel.
     */
    public static Consumer<Player> importAction(final ModifierMenus.MenusTexts texts,
            final ModifierMenus.MenusDeps deps, final Menu[] self, final String type,
            final String prompt) {
        return player -> {
            // The permission check runs on every click, before any prompt opens.
            if (!player.hasPermission("jmanhunt.modifiers")) {
                texts.messages().messageRaw(player, texts.command().getNoPermission());
                return;
            }
            deps.dialogs().prompt(player, prompt, List.of(
                texts.modifiersGui().getImportPrompt()), payload -> {
                    // A failed import only plays the angry sound; the menu still reopens below.
                    if (!deps.toggles().importEntry(player, type, payload)) {
                        texts.sounds().playAngrySound(player);
                    }
                    // self[0] is read when the callback runs, so the array has to be filled before
                    // any click can happen.
                    deps.gui().navigate(player, self[0]);
                }, () -> deps.gui().navigate(player, self[0]));
        };
    }

    /** The locked entry: a silent barrier whose click runs {@code refuse}. */
    private static MenuButton lockedButton(final ModifierMenus.MenusTexts texts,
            final String key, final String meaning, final String body, final Consumer<Player> refuse) {
        final List<String> loreRaw = new ArrayList<>();
        // A null or blank body is left out, so the locked lore line is always present and may be
        // the only line.
        if (body != null && !body.isBlank()) {
            loreRaw.add(body);
        }
        loreRaw.add(texts.manhuntGui().getLockedGroupLore());
        // SILENT together with silent() means the click makes no default sound; the refuse action
        // plays the angry sound itself.
        return new MenuButton(new MenuButton.Spec(Material.BARRIER,
            GuiTexts.name(texts.messages(), key, meaning),
            GuiTexts.lore(texts.messages(), loreRaw), false, false, refuse, null, null,
            MenuButton.SoundPolicy.SILENT, null)).silent();
    }
}
