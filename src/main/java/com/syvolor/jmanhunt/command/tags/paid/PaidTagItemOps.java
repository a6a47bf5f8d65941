package com.syvolor.jmanhunt.command.tags.paid;

import com.syvolor.jmanhunt.command.CommandPlaceholders;
import com.syvolor.jmanhunt.command.RosterValues;
import com.syvolor.jmanhunt.command.TagContext;
import com.syvolor.jmanhunt.command.TagLists;
import com.syvolor.jmanhunt.command.TagPlayers;
import com.syvolor.jmanhunt.command.TagSelectors;
import com.syvolor.jmanhunt.items.JmhItemApplier;

import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * The premium item readers: {@code <itemtag:player,slot>} gives the retrieval tag of the item in a
 * player's slot (empty when it carries none), {@code <itemkeep:player,slot>} whether that item is
 * kept on death, and their role ({@code r}) and global ({@code g}) twins a list with one value per
 * player. An offline player reads {@code null}.
 */
public final class PaidTagItemOps {

    /** Raw slots of the armour pieces, as the player inventory numbers them. */
    private static final int FEET = 36;
    private static final int LEGS = 37;
    private static final int CHEST = 38;
    private static final int HEAD = 39;
    private static final int OFFHAND = 40;

    private PaidTagItemOps() {
    }

    /** {@code <itemtag:player,slot>}. */
    public static String itemtag(String tag, String args, TagContext context) {
        return single(tag, "itemtag", args, context);
    }

    /** {@code <itemkeep:player,slot>}. */
    public static String itemkeep(String tag, String args, TagContext context) {
        return single(tag, "itemkeep", args, context);
    }

    /**
     * The role and global twins, the slot already checked: every player in scope is read and the
     * values are joined as a list.
     *
     * @param base {@code itemtag} or {@code itemkeep}
     * @param name the twin's own name, such as {@code ritemtag}
     */
    public static String itemTwin(String tag, String base, String name, String args,
                                  Optional<RosterValues.InventorySlot> slot, TagContext context) {
        // slot.get() throws on an empty Optional, so callers must pass a slot they have already
        // checked.
        return TagSelectors.fanOut(tag, context, name, args, true,
                (member, tail) -> read(tag, base, member, slot.get(), context));
    }

    private static String single(String tag, String name, String args, TagContext context) {
        List<String> segments = TagLists.splitTopLevel(args == null ? "" : args);
        // Exactly two args are needed; both fewer and more get the usage warning.
        if (segments.size() != 2) {
            context.scope().warn("Tag <" + name + "> needs 2 args like <" + name + ":player,slot>: " + tag);
            return "null";
        }
        String player = CommandPlaceholders.parsePickItem(segments.get(0)).orElse("").strip();
        if (player.isBlank()) {
            context.scope().warn("Tag <" + name + "> needs a player like <" + name + ":Steve,mainhand>: " + tag);
            return "null";
        }
        Optional<RosterValues.InventorySlot> slot = TagPlayers.parseSlot(tag, name, segments.get(1), context);
        if (slot.isEmpty()) {
            return "null";
        }
        return read(tag, name, player, slot.get(), context);
    }

    private static String read(String tag, String base, String playerName, RosterValues.InventorySlot slot,
                               TagContext context) {
        Player player = Bukkit.getPlayerExact(playerName);
        if (player == null) {
            context.scope().warn("Tag <" + base + "> player '" + playerName + "' is offline: " + tag);
            return "null";
        }
        ItemStack stack = itemIn(player.getInventory(), slot);
        // Any base other than "itemkeep" reads the tag, so the twins must pass the base name here,
        // not their own.
        if (base.equals("itemkeep")) {
            return Boolean.toString(JmhItemApplier.isKept(stack));
        }
        // An item with no retrieval tag reads empty text. "null" is kept for an offline player or
        // bad args.
        return JmhItemApplier.readTag(stack).orElse("");
    }

    /** The item in a slot of the inventory; {@code null} or air when the slot is empty. */
    public static ItemStack itemIn(PlayerInventory inventory, RosterValues.InventorySlot slot) {
        // The main hand is read directly; every other kind goes through indexOf.
        return slot.kind() == RosterValues.InventorySlot.Kind.MAINHAND ? inventory.getItemInMainHand()
                : inventory.getItem(indexOf(inventory, slot));
    }

    /** The inventory index a slot names; the main hand is the held hotbar slot. */
    public static int indexOf(PlayerInventory inventory, RosterValues.InventorySlot slot) {
        // The armour pieces and the offhand map to the fixed raw slots 36 to 40. The main hand
        // follows the held hotbar slot, which is 0 to 8.
        return switch (slot.kind()) {
            case MAINHAND -> inventory.getHeldItemSlot();
            case OFFHAND -> OFFHAND;
            case HEAD -> HEAD;
            case CHEST -> CHEST;
            case LEGS -> LEGS;
            case FEET -> FEET;
            case INDEX -> slot.index();
        };
    }
}
