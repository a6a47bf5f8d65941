/*
 * Pages a ScrollList of 50 buttons for one player and checks which slots hold items, Up, Down or
 * nothing on each page. It also checks that a click reaches the item shown on the current page,
 * and that Back closes the list. The name helper reads the open top inventory and treats gray
 * panes as empty.
 */
package com.syvolor.jmanhunt.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syvolor.jmanhunt.edition.Edition;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ScrollListTest {

    @Test
    void pagesThroughTheContentWithUpAndDown() {
        Server server = new Server();
        Bukkit.setServer(server);
        Player alice = server.join("Alice");
        GuiService gui = new GuiService(null, Edition.FREE);
        List<String> clicked = new ArrayList<>();
        List<MenuButton> items = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            String name = "item " + i;
            items.add(new MenuButton(new MenuButton.Spec(Material.STONE, Component.text(name), null, false, false,
                    who -> clicked.add(name), null, null, MenuButton.SoundPolicy.CLICK, null)));
        }
        gui.navigate(alice, ScrollList.menu(Component.text("Items"), () -> items, null, gui,
                Component.text("Up"), Component.text("Back"), Component.text("Down")));
        // The first page shows 45 items, 0 to 44 in slots 0 to 44, and has no Up button.
        assertEquals("item 44", name(alice, 44));
        assertNull(name(alice, ScrollList.UP_SLOT));
        assertEquals("Down", name(alice, ScrollList.DOWN_SLOT));

        // Down moves a whole page of 45: slot 4 holds item 45 + 4 = 49, and slot 5 is past the
        // end. On the last page Down disappears and Up appears.
        gui.click(alice, ScrollList.DOWN_SLOT, ClickType.LEFT);
        assertEquals("item 49", name(alice, 4));
        assertNull(name(alice, 5));
        assertEquals("Up", name(alice, ScrollList.UP_SLOT));
        assertNull(name(alice, ScrollList.DOWN_SLOT));
        // A click on the second page runs the item shown there.
        gui.click(alice, 0, ClickType.LEFT);
        // Slot 0 on the second page maps to index 45, so that button's handler records its name.
        assertEquals(List.of("item 45"), clicked);

        // Up returns to the first page, where slot 0 again maps to item 0.
        gui.click(alice, ScrollList.UP_SLOT, ClickType.LEFT);
        assertEquals("item 0", name(alice, 0));
        // Back with no parent closes the list.
        gui.click(alice, ScrollList.BACK_SLOT, ClickType.LEFT);
        // A closed menu shows as the open view's top inventory being the player's own inventory.
        assertEquals(alice.getInventory(), alice.getOpenInventory().getTopInventory());
    }

    /** The plain name of the item in {@code slot} of the player's open chest, or null for none or filler. */
    private static String name(Player player, int slot) {
        Inventory top = player.getOpenInventory().getTopInventory();
        ItemStack item = top.getItem(slot);
        // Empty slots and gray filler panes both give null, so the assertions treat a blank slot
        // and filler alike.
        if (item == null || item.getType() == Material.GRAY_STAINED_GLASS_PANE) return null;
        return Server.plain(item.getItemMeta().displayName());
    }
}
