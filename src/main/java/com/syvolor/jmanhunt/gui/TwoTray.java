package com.syvolor.jmanhunt.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;

/**
 * The two-tray partition: the leading run of entries that pass the {@code top} test forms
 * the head group, the rest the tail. The head pads to whole rows before the tail joins, so
 * the tail always starts on a fresh row.
 */
public final class TwoTray {

    private TwoTray() {}

    /** Splits {@code sorted} into head and tail buttons and joins them on row boundaries. */
    public static <T> List<MenuButton> arrange(final List<T> sorted, final Predicate<T> top,
        final BiFunction<T, Boolean, MenuButton> button, final int columns) {
        int boundary = 0;
        while (boundary < sorted.size() && top.test(sorted.get(boundary))) boundary++;
        final List<MenuButton> head = new ArrayList<>();
        // The Boolean tells the button factory whether the entry is in the head group.
        for (int i = 0; i < boundary; i++) head.add(button.apply(sorted.get(i), true));
        final List<MenuButton> tail = new ArrayList<>();
        for (int i = boundary; i < sorted.size(); i++) tail.add(button.apply(sorted.get(i), false));
        return join(head, tail, columns);
    }

    /**
     * Joins the groups on a row boundary: the head pads to whole rows with {@code null}
     * entries so the tail starts on a fresh row.
     */
    public static List<MenuButton> join(final List<MenuButton> head, final List<MenuButton> tail,
        final int columns) {
        final List<MenuButton> all = new ArrayList<>(head);
        // Padding is worked out from the head size alone, so the tail is never padded.
        padGroup(all, head.size(), columns);
        all.addAll(tail);
        return all;
    }

    /** Pads {@code all} to whole rows after its {@code groupSize} entries. */
    public static void padGroup(final List<MenuButton> all, final int groupSize, final int columns) {
        // Example: 7 head entries with 9 columns give (9 - 7) % 9 = 2 nulls, and 9 entries give 0.
        // A columns value of 0 or less adds no padding.
        final int padding = columns <= 0 ? 0 : (columns - groupSize % columns) % columns;
        for (int i = 0; i < padding; i++) all.add(null);
    }
}
