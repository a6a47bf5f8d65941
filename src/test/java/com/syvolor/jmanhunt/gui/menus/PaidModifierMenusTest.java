/*
 * Builds ManhuntMenus the same way for every test, on a premium GuiService wired from the services
 * a PaidBench provides. It then drives Alice through them with direct clicks and chat events. open
 * stores the bench, menus and Alice in fields and leaves her in the Modifiers menu. click and chat
 * both return seen(), which drains what Alice was sent and appends her open menu, so each result
 * covers only what happened since the last call. Files under plugins/JManhunt/mods are read back
 * to check what the creator and renames wrote.
 */
package com.syvolor.jmanhunt.gui.menus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.gui.GuiConfigRegistrar;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.gui.dialog.SettingDialog;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.MessagesRegistrar;
import com.syvolor.jmanhunt.message.SoundService;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.TooltipDisplay;
import io.papermc.paper.event.player.AsyncChatEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The modifier menus behind the gate: the menus built as ServicesModule builds them, on a premium GuiService. */
class PaidModifierMenusTest {

    /**
     * Set by open at the start of each test; JUnit makes a new test instance per method by
     * default, so they do not carry over between tests.
     */
    PaidBench bench;
    GuiService gui;
    ManhuntMenus menus;
    Player alice;

    /** Alice, an operator, in the modifiers menu of the premium menus. */
    private void open(PaidBench started) {
        // bench must be set before menus(), which takes every service from it and also assigns
        // gui, which click uses.
        bench = started;
        menus = menus();
        alice = bench.join("Alice");
        alice.setOp(true);
        // The root menu, then its slot 15, Modifiers.
        menus.openRoot(alice);
        click(15);
    }

    private String lore(int slot) {
        // The lore lines as a List's toString, e.g. "[line one, line two]"; an empty slot throws
        // here.
        return alice.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().lore().stream()
                .map(Server::plain).toList().toString();
    }

    private ManhuntMenus menus() {
        MessagesConfig texts = bench.get(MessagesRegistrar.class).getMessagesConfig();
        MessageService messages = bench.get(MessageService.class);
        SoundService sounds = bench.get(SoundService.class);
        // Edition.PAID is what opens Mod Creator and share strings here, where the free-edition
        // sessions get the upsell.
        gui = new GuiService(sounds, Edition.PAID);
        var menuTexts = new ModifierConfigMenus.ConfigTexts(messages, texts.getModifiersGui(), texts.getManhuntGui(),
                texts.getModifiers(), texts.getCommand(), sounds);
        var menuDeps = new ModifierConfigMenus.ConfigDeps(gui, bench.get(SettingDialog.class),
                bench.get(GuiConfigRegistrar.class).getGuiConfig(), bench.plugin.getLogger(), bench.get(OverrideService.class));
        ConfigService config = bench.get(ConfigService.class);
        // lobbyIds is passed as a method reference, so the ids are read each time the menus ask,
        // after later lobby joins.
        return new ManhuntMenus(config, new ModifierConfigMenus(config.modifiers(), menuTexts, menuDeps), menuTexts,
                menuDeps, bench.get(LobbyService.class)::lobbyIds);
    }

    private String click(int slot, ClickType type) {
        gui.click(alice, slot, type);
        return seen();
    }

    private String click(int slot) {
        return click(slot, ClickType.LEFT);
    }

    private String chat(String text) {
        // The event goes straight through the plugin manager; one tick is run before reading, so
        // output from the following tick is included.
        bench.server.getPluginManager().callEvent(new AsyncChatEvent(alice, Component.text(text)));
        bench.server.tick();
        return seen();
    }

    /** What Alice was sent, then her open menu as the example server prints it. */
    private String seen() {
        // takeReceived empties Alice's received messages; they are copied into a mutable list
        // because the menu line is appended.
        List<String> out = new ArrayList<>(alice.takeReceived().stream().map(String::valueOf).toList());
        Inventory top = alice.getOpenInventory().getTopInventory();
        StringBuilder items = new StringBuilder("menu: " + Server.plain(top.title()) + " |");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            // Empty slots, air and items with a blank display name are left out of the listing.
            if (item != null && !item.getType().isAir() && !Server.plain(item.getItemMeta().displayName()).isBlank()) {
                items.append(" ").append(slot).append(": ").append(Server.plain(item.getItemMeta().displayName())).append(",");
            }
        }
        out.add(items.toString());
        return String.join("\n", out);
    }

    @Test
    void theCreatorMakesModifiersPresetsAndBehaviorsWhoseCommandsItChecks(@TempDir Path dir) throws Exception {
        try (PaidBench b = new PaidBench(dir)) {
            open(b);
            // New modifier and New preset sit at 0 and 1; existing modifiers start at 9.
            assertTrue(click(18).contains("menu: Mod Creator | 0: New modifier, 1: New preset, 9: Death Echo,"), seen());
            click(0);
            // The typed name becomes a lowercase dashed id: "Night Vision" gives night-vision.
            assertTrue(chat("Night Vision").contains("Created night-vision."));
            click(1);
            chat("Speed Pack");
            // Night Vision: its settings open in dev mode, its first behavior runs on a trigger that fires.
            click(11);
            assertTrue(click(0).contains("0: Add setting"));
            click(13);
            click(2);
            assertTrue(click(0).contains("Created 0."));
            click(0);
            click(0);
            // The trigger is upper-cased and refused as one that never fires; "on_start" is then
            // taken and saved as ON_START.
            assertTrue(chat("on_teleport").contains("Unknown trigger 'ON_TELEPORT', it never fires."));
            chat("on_start");
            click(1);
            // Each command line is checked: an unknown command and an unknown item are refused,
            // while the <gmsg:...> line is accepted and listed at 1.
            assertTrue(chat("fly").contains("Unknown command: fly."));
            assertTrue(chat("give @p NOPE 1").contains("Unknown item: NOPE."));
            assertTrue(chat("<gmsg:Night falls>").contains("1: <gmsg:Night falls>"), seen());
            // The file is already written after the chat answer, with no separate save step.
            String file = Files.readString(dir.resolve("plugins/JManhunt/mods/modifiers/night-vision.yml"));
            assertTrue(file.contains("- ON_START") && file.contains("- <gmsg:Night falls>"), file);
            // Speed Pack takes Night Vision and nests Starter; Starter cannot nest Speed Pack back.
            menus.openRoot(alice);
            click(15);
            click(18);
            click(13);
            click(1);
            assertTrue(click(2).contains("Night Vision"));
            click(13);
            click(2);
            click(0);
            click(13);
            click(13);
            click(12);
            click(2);
            click(0);
            // Checked on disk: starter.yml never gains speed-pack, while speed-pack.yml lists
            // starter as a nested preset.
            assertFalse(Files.readString(dir.resolve("plugins/JManhunt/mods/presets/starter.yml")).contains("speed-pack"));
            assertTrue(Files.readString(dir.resolve("plugins/JManhunt/mods/presets/speed-pack.yml")).contains("- starter"));
            // A new id for Night Vision moves its file and the preset follows; a deleted one shows as missing.
            menus.openRoot(alice);
            click(15);
            click(18);
            click(11);
            click(3);
            // "Dark Sight" has a capital and a space, so it is refused as an id; the rename below
            // is carried into speed-pack.yml as well.
            assertTrue(chat("Dark Sight").contains("Ids use lowercase letters, digits and dashes only."));
            assertTrue(chat("starter-x").contains("Renamed night-vision to starter-x."), seen());
            assertTrue(Files.readString(dir.resolve("plugins/JManhunt/mods/presets/speed-pack.yml")).contains("starter-x"));
            click(4);
            // After the delete, speed-pack still names starter-x, which its lore at slot 10
            // reports as missing.
            assertTrue(click(15).contains("Deleted starter-x."));
            menus.openRoot(alice);
            click(15);
            assertTrue(lore(10).contains("Missing modifiers: starter-x"), lore(10));
        }
    }

    @Test
    void shareStringsExportAPresetAndImportItAsANewOne(@TempDir Path dir) throws Exception {
        try (PaidBench b = new PaidBench(dir)) {
            open(b);
            click(19);
            String exported = click(11);
            // The share string runs from "jmh1:" to the end of its line; seen always appends the
            // menu line, so a newline always follows it.
            String string = exported.substring(exported.indexOf("jmh1:"), exported.indexOf("\n", exported.indexOf("jmh1:")));
            click(0);
            // Slot 0 takes only modifier strings and refuses this preset string; "cancel" closes
            // that prompt before slot 1 imports it.
            assertTrue(chat(string).contains("That is no share string of a modifier."));
            chat("cancel");
            click(1);
            // The id starter is taken, so the import is stored as starter-2 and shown at 12 as
            // Starter 2.
            assertTrue(chat(string).contains("Imported starter-2."), seen());
            assertTrue(seen().contains("12: Starter 2"), seen());
        }
    }

    @Test
    void theLobbyButtonPointsTheValueEditsAtOneLobbysOverrides(@TempDir Path dir) throws Exception {
        try (PaidBench b = new PaidBench(dir)) {
            open(b);
            // The command joins Alice to lobby 1, so the reopened Modifiers menu shows its lobby
            // button at 20.
            Bukkit.dispatchCommand(alice, "mh lobby join 1");
            menus.openRoot(alice);
            click(15);
            assertTrue(click(20).contains("20: Values of: lobby 1"), seen());
            // A right-click on Welcome Message then leads to its greeting, as in the free-edition
            // path, and the answer goes to the lobby.
            click(1, ClickType.RIGHT);
            click(11);
            click(0);
            click(0);
            chat("Hello lobby");
            OverrideService overrides = bench.get(OverrideService.class);
            // orElse(null) turns a missing override into a plain mismatch instead of an exception.
            assertEquals("Hello lobby", overrides.lobbyValue(1, "welcome-message", "chat.greeting").orElse(null));
            // The global setting keeps its default, so the answer went only to lobby 1's
            // overrides.
            assertEquals("Good luck, runners!", bench.get(ConfigService.class).modifiers().settings()
                    .settingValue("welcome-message", "chat.greeting"));
        }
    }

    @Test
    void menuItemsHideTheVanillaTooltipLinesOfTheirItem(@TempDir Path dir) throws Exception {
        try (PaidBench b = new PaidBench(dir)) {
            open(b);
            // Slot 0 of the Modifiers menu, the first modifier button.
            TooltipDisplay shown = alice.getOpenInventory().getTopInventory().getItem(0)
                    .getData(DataComponentTypes.TOOLTIP_DISPLAY);
            // Attribute lines are hidden, but the tooltip itself stays shown so the name and lore
            // remain readable.
            assertTrue(shown.hiddenComponents().contains(DataComponentTypes.ATTRIBUTE_MODIFIERS));
            assertFalse(shown.hideTooltip());
        }
    }
}
