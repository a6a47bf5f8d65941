package com.syvolor.jmanhunt.gui;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

/**
 * Builds a sub-menu whose chest size scales with its content. Rows scale via
 * {@link ScalingLayout#rowsFor}; content that fits fills its own layout, content that
 * overflows routes to {@link ScrollList}.
 */
public final class ScalingMenus {

    private ScalingMenus() {}

    /** A menu titled {@code title}, scaling to {@code content}, with {@code parent} beneath. */
    public static Menu menu(final Component title, final Supplier<List<MenuButton>> content,
        final Supplier<Menu> parent, final GuiService gui, final Component upName,
        final Component backName, final Component downName) {
        // The supplier is read once here to pick the size; later reads through content::get can
        // return a different list.
        final int size = content.get().size();
        final int rows = ScalingLayout.rowsFor(size);
        // Content that overflows the largest row count goes to the scrolling list, which takes the
        // up and down labels.
        if (ScalingLayout.overflowing(size, rows)) {
            return ScrollList.menu(title, content, parent, gui, upName, backName, downName);
        }
        // A one-element array lets the back button refer to the Menu built just below.
        final Menu[] slot = new Menu[1];
        final int rowCount = ScalingLayout.rowsFor(size);
        final MenuLayout layout = ScalingLayout.layout(rowCount);
        slot[0] = new Menu(title, layout,
            () -> Map.of(ScalingLayout.backSlot(layout.rowCount()),
                Panels.backButton(gui, backName, slot)),
            content::get, parent);
        return slot[0];
    }
}
