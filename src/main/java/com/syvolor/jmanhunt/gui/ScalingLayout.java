package com.syvolor.jmanhunt.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * Chest sizes that grow with their content: one content row per nine items (at least
 * one), plus a bottom row for the back control, up to a full six-row chest.
 */
public final class ScalingLayout {

    private ScalingLayout() {}

    /** The rows a menu of {@code count} items needs, bottom row included, at most six. */
    public static int rowsFor(final int count) {
        // This is ceiling division with at least one row: 0 items give 1 content row, 10 give 2,
        // and 46 or more are capped below.
        final int contentRows = Math.max(1, (count + MenuLayout.COLUMNS - 1) / MenuLayout.COLUMNS);
        // 10 items give 2 content rows plus the bottom row, 3 in all. The cap of 6 leaves room for
        // at most 45 items.
        return Math.min(MenuLayout.MAX_ROWS, contentRows + 1);
    }

    /** Whether {@code count} items exceed the content rows of a {@code rows}-row menu. */
    public static boolean overflowing(final int count, final int rows) {
        // With 6 rows, 46 items overflow, because 46 > 5 * 9 = 45.
        return count > (rows - 1) * MenuLayout.COLUMNS;
    }

    /** A layout of {@code rows} rows: content in all but the last, which is filler. */
    public static MenuLayout layout(final int rows) {
        final List<String> lines = new ArrayList<>();
        // rows must be 1 to 6. One row gives only the filler row, and more than six makes parse
        // throw.
        for (int row = 0; row < rows - 1; row++) lines.add(".........");
        lines.add("#########");
        return MenuLayout.parse(lines.toArray(String[]::new));
    }

    /** The back control's slot: the middle of the bottom row. */
    public static int backSlot(final int rowCount) {
        // For 6 rows this is 45 + 4 = 49, the same as ScrollList.BACK_SLOT.
        return (rowCount - 1) * MenuLayout.COLUMNS + MenuLayout.COLUMNS / 2;
    }
}
