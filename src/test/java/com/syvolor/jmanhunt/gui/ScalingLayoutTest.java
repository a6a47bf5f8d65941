/*
 * Checks how ScalingMenus sizes a chest from its item count: rows of nine for items plus one
 * navigation row, with back placed in the middle of that last row. A Bukkit server is installed
 * once for the class before any menu builds its inventory.
 */
package com.syvolor.jmanhunt.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScalingLayoutTest {

    @BeforeAll
    static void server() {
        Bukkit.setServer(new Server());
    }

    @Test
    void aMenuGrowsARowPerNineItemsWithBackBelow() {
        // items -> rows, back slot
        int[][] cases = {{0, 2, 13}, {9, 2, 13}, {10, 3, 22}, {45, 6, 49}};
        // Rows are the item rows, at least one, plus one: 0 or 9 items give 1 + 1 = 2 rows, 10
        // give 2 + 1 = 3. Back is slot 4 of the last row, e.g. 2 * 9 + 4 = 22.
        for (int[] c : cases) {
            Menu menu = menu(c[0]);
            assertEquals(c[1] * 9, menu.draw(menu.buttons()).getSize(), c[0] + " items");
            // Every item plus only the back button, so 45 items give 46 buttons and no up or down
            // button is present at these sizes.
            assertEquals(c[0] + 1, menu.buttons().size(), c[0] + " items");
            assertTrue(menu.buttons().containsKey(c[2]), c[0] + " items: back at " + c[2]);
        }
    }

    private static Menu menu(int count) {
        List<MenuButton> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(new MenuButton(new MenuButton.Spec(Material.STONE, Component.text("item " + i), null, false,
                    false, null, null, null, MenuButton.SoundPolicy.CLICK, null)));
        }
        return ScalingMenus.menu(Component.text("Items"), () -> items, null, new GuiService(null, null),
                Component.text("Up"), Component.text("Back"), Component.text("Down"));
    }
}
