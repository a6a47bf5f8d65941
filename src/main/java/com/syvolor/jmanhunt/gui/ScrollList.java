package com.syvolor.jmanhunt.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * A full six-row menu that pages through more content than one chest holds: five rows of
 * content, then up, back and down in the bottom row. Up and down show only when there is
 * a page before or after the one shown.
 */
public final class ScrollList {

    /** Content buttons on one page. */
    public static final int PAGE_SIZE = (MenuLayout.MAX_ROWS - 1) * MenuLayout.COLUMNS;

    /**
     * The bottom row of a six-row chest is slots 45 to 53. Up, back and down sit at its columns 3,
     * 4 and 5.
     */
    public static final int UP_SLOT = 48;

    public static final int BACK_SLOT = 49;

    public static final int DOWN_SLOT = 50;

    private ScrollList() {}

    /** The first page of {@code content}, with {@code parent} beneath. */
    public static Menu menu(final Component title, final Supplier<List<MenuButton>> content,
        final Supplier<Menu> parent, final GuiService gui, final Component upName,
        final Component backName, final Component downName) {
        return page(title, content, parent, gui, upName, backName, downName, 0);
    }

    /** The page starting at content index {@code offset}. */
    static Menu page(final Component title, final Supplier<List<MenuButton>> content,
        final Supplier<Menu> parent, final GuiService gui, final Component upName,
        final Component backName, final Component downName, final int offset) {
        // Five content rows of '.', then the filler row where the arrows and back are placed.
        final MenuLayout layout = ScalingLayout.layout(MenuLayout.MAX_ROWS);
        final Menu[] slot = new Menu[1];
        slot[0] = new Menu(title, layout,
            () -> chrome(title, content, parent, gui, upName, backName, downName, offset, slot),
            () -> slice(content.get(), offset), parent);
        return slot[0];
    }

    /** The content of the page starting at {@code offset}. */
    static List<MenuButton> slice(final List<MenuButton> all, final int offset) {
        // An offset past the end, for example after the list shrank, gives an empty page instead
        // of throwing.
        if (offset >= all.size()) return List.of();
        // subList is a view of the supplier's list, and Menu.buttons copies it into its own map.
        return all.subList(offset, Math.min(all.size(), offset + PAGE_SIZE));
    }

    private static Map<Integer, MenuButton> chrome(final Component title,
        final Supplier<List<MenuButton>> content, final Supplier<Menu> parent, final GuiService gui,
        final Component upName, final Component backName, final Component downName, final int offset,
        final Menu[] slot) {
        final Map<Integer, MenuButton> fixed = new HashMap<>();
        // The total is read on each draw, so down disappears once the list no longer reaches the
        // next page.
        final int total = content.get().size();
        if (offset > 0) {
            // Each arrow builds a new page with the same parent. Back from any page therefore
            // returns to that parent, not to the previous page.
            fixed.put(UP_SLOT, arrow(upName, who -> gui.navigate(who,
                page(title, content, parent, gui, upName, backName, downName, Math.max(0, offset - PAGE_SIZE)))));
        }
        if (backName != null) fixed.put(BACK_SLOT, Panels.backButton(gui, backName, slot));
        // With 90 items at offset 45, 90 < 90 is false, so there is no down arrow.
        if (offset + PAGE_SIZE < total) {
            fixed.put(DOWN_SLOT, arrow(downName, who -> gui.navigate(who,
                page(title, content, parent, gui, upName, backName, downName, offset + PAGE_SIZE))));
        }
        return fixed;
    }

    private static MenuButton arrow(final Component name, final Consumer<Player> go) {
        // Arrows do not close the menu; navigate replaces it with the next page.
        return new MenuButton(new MenuButton.Spec(Material.ARROW, name, null, false, false, go, null, null,
            MenuButton.SoundPolicy.CLICK, null));
    }
}
