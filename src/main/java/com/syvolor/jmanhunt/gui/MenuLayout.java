package com.syvolor.jmanhunt.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * The slot plan of a chest menu, one nine-character string per row: {@code #} is filler,
 * {@code .} takes the next content button, and any other character marks a slot a panel
 * fills with its own fixed button.
 */
public final class MenuLayout {

    /** Slots in one chest row. */
    public static final int COLUMNS = 9;

    /** The most rows a chest menu can have. */
    public static final int MAX_ROWS = 6;

    /**
     * One cell per slot, row by row, so slot = row * 9 + column.
     */
    private final char[] cells;
    private final List<Integer> contentSlots;

    private MenuLayout(final char[] cells) {
        this.cells = cells;
        final List<Integer> content = new ArrayList<>();
        for (int slot = 0; slot < cells.length; slot++) {
            // Fill order is slot order: left to right, then top to bottom. Only '.' counts as
            // content.
            if (cells[slot] == '.') content.add(slot);
        }
        // List.copyOf returns an unmodifiable list, so callers of contentSlots cannot change the
        // plan.
        this.contentSlots = List.copyOf(content);
    }

    /** A layout from its rows, top first; each row must be exactly nine characters. */
    public static MenuLayout parse(final String... rows) {
        // One to six rows keeps the size a multiple of nine from 9 to 54, as chest inventories
        // need.
        if (rows == null || rows.length == 0 || rows.length > MAX_ROWS) {
            throw new IllegalArgumentException("A menu layout needs 1-" + MAX_ROWS + " rows.");
        }
        final StringBuilder all = new StringBuilder();
        for (final String row : rows) {
            if (row == null || row.length() != COLUMNS) {
                throw new IllegalArgumentException("Layout row must be " + COLUMNS + " characters: " + row);
            }
            all.append(row);
        }
        return new MenuLayout(all.toString().toCharArray());
    }

    /** How many rows the menu has. */
    public int rowCount() {
        // This division is exact, because parse makes every row nine cells.
        return cells.length / COLUMNS;
    }

    /** How many slots the menu has. */
    public int size() {
        return cells.length;
    }

    /** The slots that take content buttons, in fill order (left to right, top to bottom). */
    public List<Integer> contentSlots() {
        return contentSlots;
    }

    /** Whether {@code slot} shows filler when no fixed button covers it. */
    public boolean filler(final int slot) {
        // Out-of-range slots report no filler instead of throwing.
        return slot >= 0 && slot < cells.length && cells[slot] == '#';
    }
}
