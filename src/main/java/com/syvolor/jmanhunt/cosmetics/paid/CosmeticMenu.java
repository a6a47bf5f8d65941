/*
 * Builds a three-level chest menu for equipping paid cosmetics: the root page lists categories, a
 * category page lists its slots, and a slot page lists that slot's cosmetics after a "none"
 * button. Every page goes through page(), which hands ScalingMenus a supplier of buttons and a
 * supplier of the parent page, so Back rebuilds the previous level for the same player. Clicks on
 * a slot page go to toggle or clear, which change equipment through PaidCosmetics, message the
 * player, and navigate to a newly built slot page so the lore and glow match the new state. The
 * locked-visibility supplier is read each time a list or page is built, so a change to it shows at
 * the next redraw.
 */
package com.syvolor.jmanhunt.cosmetics.paid;

import com.syvolor.jmanhunt.cosmetics.CosmeticLockedVisibility;
import com.syvolor.jmanhunt.cosmetics.CosmeticSlot;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.ScalingMenus;
import com.syvolor.jmanhunt.message.CosmeticsMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The cosmetics menu: categories, then subs, then the cosmetics of one slot with a "none" entry.
 * A click equips or unequips and redraws the page; locked cosmetics show, show marked, or hide per
 * the locked-visibility setting.
 */
final class CosmeticMenu {

    /** The permission that sees the admin wording of an empty menu. */
    private static final String ADMIN_PERMISSION = "jmanhunt.command.cosmetics";

    private final PaidCosmetics cosmetics;
    private final MessageService messages;
    private final GuiService gui;
    /**
     * Read on every build instead of being stored as a value, so each redraw uses the visibility
     * setting in force at that moment.
     */
    private final Supplier<CosmeticLockedVisibility> lockedVisibility;

    CosmeticMenu(final PaidCosmetics cosmetics, final MessageService messages, final GuiService gui,
                 final Supplier<CosmeticLockedVisibility> lockedVisibility) {
        this.cosmetics = cosmetics;
        this.messages = messages;
        this.gui = gui;
        this.lockedVisibility = lockedVisibility;
    }

    /** Opens the category page, or tells the player no cosmetic is enabled. */
    void openRoot(final Player player) {
        // Only a fully empty catalog gets the message; with HIDE visibility and nothing owned, the
        // root page still opens but with no category buttons.
        if (this.cosmetics.catalog().all().isEmpty()) {
            this.messages.messageEach(player, it -> player.hasPermission(ADMIN_PERMISSION)
                    ? it.getCosmetics().getMenuEmptyAdmin() : it.getCosmetics().getMenuEmptyPlayer(), Map.of());
            return;
        }
        this.gui.navigate(player, this.root(player));
    }

    private Menu root(final Player player) {
        final CosmeticsMessages texts = this.texts(player);
        // The root passes a null parent, which makes it the top of Back navigation.
        return this.page(texts, texts.getMenuRootTitle(), () -> {
            final List<MenuButton> buttons = new ArrayList<>();
            // A category's button gathers the shown cosmetics of all its slots, and a category
            // with none is skipped, so under HIDE a category appears only once the player owns
            // something in it.
            for (final String category : CosmeticSlot.categories()) {
                final List<CosmeticCatalog.Cosmetic> shown = new ArrayList<>();
                for (final CosmeticSlot slot : CosmeticSlot.inCategory(category)) shown.addAll(this.shown(player, slot));
                if (shown.isEmpty()) continue;
                // The handler receives the clicking player and builds the category page at click
                // time, not when the root was drawn.
                buttons.add(this.folder(player, texts, categoryIcon(category), categoryName(texts, category), shown,
                        who -> this.gui.navigate(who, this.category(who, category))));
            }
            return buttons;
        }, null);
    }

    private Menu category(final Player player, final String category) {
        final CosmeticsMessages texts = this.texts(player);
        return this.page(texts, texts.getMenuCategoryTitle().replace("{category}", categoryName(texts, category)), () -> {
            final List<MenuButton> buttons = new ArrayList<>();
            for (final CosmeticSlot slot : CosmeticSlot.inCategory(category)) {
                final List<CosmeticCatalog.Cosmetic> shown = this.shown(player, slot);
                if (shown.isEmpty()) continue;
                buttons.add(this.folder(player, texts, categoryIcon(category), subName(texts, slot), shown,
                        who -> this.gui.navigate(who, this.slot(who, slot))));
            }
            return buttons;
        }, () -> this.root(player));
    }

    private Menu slot(final Player player, final CosmeticSlot slot) {
        final CosmeticsMessages texts = this.texts(player);
        final String title = texts.getMenuSubTitle().replace("{category}", categoryName(texts, slot.category()))
                .replace("{sub}", subName(texts, slot));
        return this.page(texts, title, () -> {
            final List<MenuButton> buttons = new ArrayList<>();
            // The worn cosmetic is read once per build and used for both the "none" lore and each
            // entry's glow.
            final Optional<CosmeticCatalog.Cosmetic> worn = this.cosmetics.worn(player, slot);
            buttons.add(this.button(Material.BARRIER, texts.getNoneName(),
                    List.of(worn.isPresent() ? texts.getLoreUnequip() : texts.getLoreNothingEquipped()), false,
                    who -> this.clear(who, slot)));
            // Only SHOW_LOCKED changes names; HIDE is applied inside shown(), and any other
            // setting shows locked cosmetics under their plain name.
            final boolean marked = this.lockedVisibility.get() == CosmeticLockedVisibility.SHOW_LOCKED;
            for (final CosmeticCatalog.Cosmetic cosmetic : this.shown(player, slot)) {
                final boolean owned = this.cosmetics.owns(player, cosmetic);
                // Compared by id, so the worn entry is recognised even when the catalog returns a
                // different instance; this flag also makes the button glow.
                final boolean on = worn.isPresent() && worn.get().id().equals(cosmetic.id());
                final String name = this.cosmetics.displayName(cosmetic, this.config(player));
                final List<String> lore = new ArrayList<>();
                final String description = PaidCosmetics.locale(cosmetic, this.config(player)).getLore();
                // A null or blank localized lore adds no description line.
                if (description != null && !description.isBlank()) lore.add(description);
                // Order matters: a worn cosmetic always reads as disable, even if the player no
                // longer owns it; only unworn, unowned entries get the two locked lines.
                if (on) lore.add(texts.getLoreDisable());
                else if (owned) lore.add(texts.getLoreEnable());
                else {
                    lore.add(texts.getLoreLocked());
                    lore.add(texts.getLoreLockedHint());
                }
                // The peaceful-mob note depends on the world the player is in when the page is
                // built.
                if (CosmeticFx.peacefulBlocks(cosmetic, player.getWorld())) lore.add(texts.getLoreMobPeaceful());
                buttons.add(this.button(icon(cosmetic), !owned && marked ? texts.getLockedNameFormat().replace("{name}", name) : name,
                        lore, on, who -> this.toggle(who, cosmetic)));
            }
            return buttons;
        }, () -> this.category(player, slot.category()));
    }

    /** Equips an owned cosmetic, or takes it off when it is the one worn; a locked one only says so. */
    private void toggle(final Player player, final CosmeticCatalog.Cosmetic cosmetic) {
        final String name = this.cosmetics.displayName(cosmetic, this.config(player));
        if (!this.cosmetics.owns(player, cosmetic)) {
            this.messages.messageEach(player, it -> it.getCosmetics().getEquipLockedSelf(), Map.of("name", name));
        } else if (this.cosmetics.worn(player, cosmetic.slot()).map(it -> it.id().equals(cosmetic.id())).orElse(false)) {
            this.cosmetics.unequip(player.getUniqueId(), cosmetic.slot());
            this.messages.messageEach(player, it -> it.getCosmetics().getUnequipSelf(), Map.of("name", name));
        } else {
            this.cosmetics.equip(player, cosmetic.id().format());
            this.messages.messageEach(player, it -> it.getCosmetics().getEquipSelf(), Map.of("name", name));
        }
        this.gui.navigate(player, this.slot(player, cosmetic.slot()));
    }

    /**
     * Unlike toggle, this works from the slot alone and needs no cosmetic.
     */
    private void clear(final Player player, final CosmeticSlot slot) {
        final Optional<CosmeticCatalog.Cosmetic> worn = this.cosmetics.worn(player, slot);
        if (worn.isPresent()) {
            this.cosmetics.unequip(player.getUniqueId(), slot);
            // The worn entry was captured before unequip, so its display name is still available
            // for the message.
            final String name = this.cosmetics.displayName(worn.get(), this.config(player));
            this.messages.messageEach(player, it -> it.getCosmetics().getUnequipSelf(), Map.of("name", name));
        } else {
            // The placeholder is resolved per recipient, so each language gets its own slot name.
            this.messages.messageEach(player, it -> it.getCosmetics().getNoneNothing(),
                    it -> Map.of("category", subName(it.getCosmetics(), slot)));
        }
        this.gui.navigate(player, this.slot(player, slot));
    }

    /** The slot's cosmetics this player sees: all of them, or only the owned ones when locked ones hide. */
    private List<CosmeticCatalog.Cosmetic> shown(final Player player, final CosmeticSlot slot) {
        final boolean hide = this.lockedVisibility.get() == CosmeticLockedVisibility.HIDE;
        final List<CosmeticCatalog.Cosmetic> shown = new ArrayList<>();
        // Entries keep the order in which the catalog returns them for the slot.
        for (final CosmeticCatalog.Cosmetic cosmetic : this.cosmetics.catalog().inSlot(slot)) {
            if (!hide || this.cosmetics.owns(player, cosmetic)) shown.add(cosmetic);
        }
        return shown;
    }

    /** A browse button whose count line reads owned out of obtainable. */
    private MenuButton folder(final Player player, final CosmeticsMessages texts, final Material icon, final String name,
                              final List<CosmeticCatalog.Cosmetic> shown, final Consumer<Player> open) {
        // Both counters run separately, so an owned cosmetic that is not obtainable raises owned
        // but not count; with three shown, two owned and one obtainable, the line reads 2 and 1.
        int owned = 0;
        int count = 0;
        for (final CosmeticCatalog.Cosmetic cosmetic : shown) {
            if (this.cosmetics.owns(player, cosmetic)) owned++;
            if (this.cosmetics.obtainable(player, cosmetic)) count++;
        }
        return this.button(icon, name, List.of(texts.getLoreBrowse(), texts.getLoreCount()
                .replace("{owned}", String.valueOf(owned)).replace("{count}", String.valueOf(count))), false, open);
    }

    private MenuButton button(final Material icon, final String name, final List<String> lore, final boolean glow,
                              final Consumer<Player> click) {
        // Every button uses the CLICK sound policy; glow is true only for the worn cosmetic on a
        // slot page.
        return new MenuButton(new MenuButton.Spec(icon, GuiTexts.name(this.messages, name, ""),
                GuiTexts.lore(this.messages, lore), glow, false, click, null, null, MenuButton.SoundPolicy.CLICK, null));
    }

    private Menu page(final CosmeticsMessages texts, final String title, final Supplier<List<MenuButton>> content,
                      final Supplier<Menu> parent) {
        // The title and the three control labels come from the texts of the player the page was
        // built for.
        return ScalingMenus.menu(GuiTexts.title(this.messages, title), content, parent, this.gui,
                GuiTexts.name(this.messages, texts.getScrollUp(), "Scroll up"),
                GuiTexts.name(this.messages, texts.getBack(), "Back"),
                GuiTexts.name(this.messages, texts.getScrollDown(), "Scroll down"));
    }

    private MessagesConfig config(final Player player) {
        // Resolved per player, so every text on a page is in that player's message set.
        return this.messages.configFor(player);
    }

    private CosmeticsMessages texts(final Player player) {
        return this.config(player).getCosmetics();
    }

    /** The configured icon's material, the text before any icon data; paper when it names none. */
    private static Material icon(final CosmeticCatalog.Cosmetic cosmetic) {
        // A cosmetic with no meta block, or no icon in it, falls back to paper.
        final String raw = cosmetic.entry().getMeta() == null ? null : cosmetic.entry().getMeta().getIcon();
        if (raw == null || raw.isBlank()) return Material.PAPER;
        // Keeps only the text before the first whitespace, '{' or '[', so
        // "diamond_sword{Enchanted:1}" is looked up as "diamond_sword".
        final Material material = Material.matchMaterial(raw.strip().split("[\\s{\\[]", 2)[0]);
        // A name that is unknown or that matches a block with no item form also falls back to
        // paper.
        return material == null || !material.isItem() ? Material.PAPER : material;
    }

    private static Material categoryIcon(final String category) {
        // Any category other than the three named ones gets blaze powder, matching the highlights
        // name in categoryName.
        return switch (category) {
            case "lobby" -> Material.NETHER_STAR;
            case "compass" -> Material.COMPASS;
            case "footsteps" -> Material.LEATHER_BOOTS;
            default -> Material.BLAZE_POWDER;
        };
    }

    private static String categoryName(final CosmeticsMessages texts, final String category) {
        return switch (category) {
            case "lobby" -> texts.getCategoryLobby();
            case "compass" -> texts.getCategoryCompass();
            case "footsteps" -> texts.getCategoryFootsteps();
            default -> texts.getCategoryHighlights();
        };
    }

    private static String subName(final CosmeticsMessages texts, final CosmeticSlot slot) {
        // A switch expression on the enum with no default, so adding a CosmeticSlot constant fails
        // to compile until it gets a name here.
        return switch (slot) {
            case FLOOR -> texts.getSubFloor();
            case AURA -> texts.getSubAura();
            case WINGS -> texts.getSubWings();
            case COMPASS_REFRESH -> texts.getSubRefresh();
            case COMPASS_HAND -> texts.getSubInHand();
            case COMPASS_ANALYSIS -> texts.getSubAnalysis();
            case COMPASS_BADSIGNAL -> texts.getSubBadSignal();
            case FOOTSTEPS -> texts.getSubTrail();
            case KILL -> texts.getSubKill();
            case FINAL_KILL -> texts.getSubFinalKill();
            case MOURN -> texts.getSubMourn();
            case WIN -> texts.getSubWin();
            case CELEBRATION -> texts.getSubCelebration();
        };
    }
}
