package com.syvolor.jmanhunt.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A chest menu: a title, a {@link MenuLayout}, the fixed buttons placed by slot, the
 * content buttons that fill the layout's content slots in order, and the menu that back
 * returns to. Both button sources are suppliers, read again on every draw, so a menu
 * that is opened again shows the current state.
 */
public final class Menu {

    private final Component title;
    private final MenuLayout layout;
    private final Supplier<Map<Integer, MenuButton>> fixed;
    private final Supplier<List<MenuButton>> content;
    private final Supplier<Menu> parent;

    /**
     * @param title   the chest title
     * @param layout  the slot plan
     * @param fixed   the fixed buttons by slot; they win over content and filler
     * @param content the content buttons, a null entry leaving its slot empty
     * @param parent  the menu back returns to, or null when back closes
     */
    public Menu(final Component title, final MenuLayout layout, final Supplier<Map<Integer, MenuButton>> fixed,
        final Supplier<List<MenuButton>> content, final Supplier<Menu> parent) {
        this.title = title;
        this.layout = layout;
        this.fixed = fixed;
        this.content = content;
        this.parent = parent;
    }

    /** The menu back returns to, or null when back closes. */
    public Supplier<Menu> parent() {
        return parent;
    }

    /** The buttons as they stand now, by slot: content first, fixed buttons over it. */
    public Map<Integer, MenuButton> buttons() {
        final Map<Integer, MenuButton> bySlot = new HashMap<>();
        // A null content supplier means no content. The supplier is read once per call.
        final List<MenuButton> items = content == null ? List.of() : content.get();
        final List<Integer> slots = layout.contentSlots();
        // Content past the last content slot is not shown; ScrollList pages it instead.
        for (int i = 0; i < items.size() && i < slots.size(); i++) {
            // A null entry still uses up its slot, so the buttons after it keep their positions.
            if (items.get(i) != null) bySlot.put(slots.get(i), items.get(i));
        }
        // A null fixed supplier means no fixed buttons.
        final Map<Integer, MenuButton> chrome = fixed == null ? Map.of() : fixed.get();
        chrome.forEach((slot, button) -> {
            // Fixed buttons go in after content and overwrite it at the same slot. Null buttons
            // and slots outside the chest are dropped. Fixed slots need not be content slots.
            if (button != null && slot >= 0 && slot < layout.size()) bySlot.put(slot, button);
        });
        return bySlot;
    }

    /** A fresh chest showing {@code bySlot}, with filler in the layout's free filler slots. */
    public Inventory draw(final Map<Integer, MenuButton> bySlot) {
        // The size is always a multiple of nine from 9 to 54, because MenuLayout.parse accepts
        // only 1 to 6 rows of nine.
        final Inventory inventory = Bukkit.createInventory(null, layout.size(), title == null ? Component.empty() : title);
        // A slot with no button that is not '#' stays empty. This covers unused '.' slots and
        // letter slots without a fixed button.
        for (int slot = 0; slot < layout.size(); slot++) {
            final MenuButton button = bySlot.get(slot);
            if (button != null) {
                inventory.setItem(slot, button.toStack());
            } else if (layout.filler(slot)) {
                inventory.setItem(slot, filler());
            }
        }
        return inventory;
    }

    private static ItemStack filler() {
        final ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        final ItemMeta meta = pane.getItemMeta();
        // The single-space name makes hovering show a blank name instead of the pane's own.
        meta.displayName(Component.text(" "));
        pane.setItemMeta(meta);
        return pane;
    }
}
