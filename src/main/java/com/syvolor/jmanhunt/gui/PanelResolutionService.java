package com.syvolor.jmanhunt.gui;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

/**
 * Picks the fixed panel that fits a group's item count and lays the items into it.
 * Groups of 1-7 items each have their own panel; any other size degrades to a scaling
 * layout with a severe log rather than failing.
 */
public final class PanelResolutionService {

    /** The smallest group a fixed panel supports (the solo panel). */
    public static final int MIN_ITEMS = 1;

    /** The largest group a fixed panel supports. */
    public static final int MAX_ITEMS = 7;

    private PanelResolutionService() {}

    /** A sub-menu for {@code buttons}, sized by panel routing. */
    public static Menu menu(final Component title, final List<MenuButton> buttons,
        final GuiService gui, final Component backName, final Supplier<Menu> parent, final Logger log) {
        // A null list counts as size 0 and goes to the fallback instead of throwing here.
        final int size = buttons == null ? 0 : buttons.size();
        return switch (size) {
            // Solo and twin take their buttons one by one; the larger panels get the whole list
            // and check its size themselves.
            case 1 -> SoloPanel.menu(title, buttons.get(0), gui, backName, parent);
            case 2 -> TwinPanel.menu(title, buttons.get(0), buttons.get(1), gui, backName, parent);
            case 3 -> TripletPanel.menu(title, buttons, gui, backName, parent);
            case 4 -> QuadPanel.menu(title, buttons, gui, backName, parent);
            case 5 -> QuintPanel.menu(title, buttons, gui, backName, parent);
            case 6 -> SextPanel.menu(title, buttons, gui, backName, parent);
            case 7 -> SeptPanel.menu(title, buttons, gui, backName, parent);
            // Zero, eight or more items never throw; they log and degrade to the scaling layout.
            default -> fallback(title, buttons, gui, backName, parent, log, size);
        };
    }

    /**
     * Routing fallback when the group size has no panel: log it severely and show the
     * items in a scaling layout instead of throwing.
     */
    static Menu fallback(final Component title, final List<MenuButton> buttons, final GuiService gui,
        final Component backName, final Supplier<Menu> parent, final Logger log, final int size) {
        // This call needs log to be non-null, since the fallback dereferences it even though menu
        // passes it through unchecked.
        log.severe("Panel resolution needs 1-" + MAX_ITEMS + " items, got " + size + "; using scaling fallback.");
        final List<MenuButton> items = buttons == null ? List.of() : buttons;
        final MenuLayout layout = ScalingLayout.layout(ScalingLayout.rowsFor(items.size()));
        // A one-element array lets the back button's lambda point at the Menu before its
        // constructor has returned.
        final Menu[] slot = new Menu[1];
        slot[0] = new Menu(title, layout,
            () -> fallbackStatic(gui, backName, slot, layout),
            () -> items, parent);
        return slot[0];
    }

    /** Static chrome for the fallback: just a back control. */
    private static Map<Integer, MenuButton> fallbackStatic(final GuiService gui, final Component backName,
        final Menu[] slot, final MenuLayout layout) {
        // With no back label the fallback has no chrome at all, not even an empty back slot.
        if (backName == null) return Map.of();
        return Map.of(ScalingLayout.backSlot(layout.rowCount()),
            new MenuButton(new MenuButton.Spec(Material.PAPER, backName, null, false, false,
                who -> gui.back(who, slot[0]), null, null, MenuButton.SoundPolicy.CLICK, null)));
    }

    /** Whether {@code count} has a fixed panel. */
    public static boolean supported(final int count) {
        // Both ends are inclusive, so 1 and 7 are supported and 0 and 8 are not.
        return count >= MIN_ITEMS && count <= MAX_ITEMS;
    }
}
