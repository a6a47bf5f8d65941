package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.command.tags.paid.PaidTagItemOps;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.BiFunction;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Player-addressed tag arguments and the simple player reads at runtime (see
 * {@link #resolveRead}). The tags' shapes are checked by the validator's
 * {@link com.syvolor.jmhvalidator.core.script.TagPlayers}.
 */
public final class TagPlayers {

    private TagPlayers() {
    }

    /** The highest numbered inventory slot: 0-8 hotbar, 9-35 storage, 36-39 armour, 40 offhand. */
    private static final int LAST_SLOT = 40;

    /** How far under the feet the standing-on read looks, so feet on a block's top read that block. */
    private static final double FEET_DEPTH = 0.01;

    /**
     * Reads an inventory slot: a number from 0 to 40, or {@code mainhand}, {@code offhand},
     * {@code head}, {@code chest}, {@code legs} or {@code feet}. Warns and yields empty otherwise.
     */
    public static Optional<RosterValues.InventorySlot> parseSlot(String tag, String name, String raw,
            TagContext context) {
        Optional<String> item = CommandPlaceholders.parsePickItem(raw);
        // Lower-cased, so MainHand matches. Text the unquoting rejects becomes empty and falls to
        // the warning.
        String text = item.orElse("").strip().toLowerCase(Locale.ROOT);
        RosterValues.InventorySlot.Kind kind = switch (text) {
            case "mainhand", "hand" -> RosterValues.InventorySlot.Kind.MAINHAND;
            case "offhand" -> RosterValues.InventorySlot.Kind.OFFHAND;
            case "head", "helmet" -> RosterValues.InventorySlot.Kind.HEAD;
            case "chest", "chestplate" -> RosterValues.InventorySlot.Kind.CHEST;
            case "legs", "leggings" -> RosterValues.InventorySlot.Kind.LEGS;
            case "feet", "boots" -> RosterValues.InventorySlot.Kind.FEET;
            default -> null;
        };
        if (kind != null) {
            // Named slots carry -1; only an INDEX slot uses its number.
            return Optional.of(new RosterValues.InventorySlot(kind, -1));
        }
        Optional<Integer> index = TagFill.wholeInt(text);
        // The range matches LAST_SLOT; the warning text repeats 40 and must change with it.
        if (index.isEmpty() || index.get() < 0 || index.get() > LAST_SLOT) {
            context.scope().warn("Tag <" + name + "> needs a slot from 0 to 40 or mainhand, offhand, head, "
                    + "chest, legs, feet: " + tag);
            return Optional.empty();
        }
        return Optional.of(new RosterValues.InventorySlot(RosterValues.InventorySlot.Kind.INDEX, index.get()));
    }

    /** True for the player reads this class runs: the uuid, moving and slot reads and their twins. */
    static boolean isPlayerRead(String name) {
        return switch (name) {
            case "puuid", "ruuid", "guuid", "pismoving", "rismoving", "gismoving", "pslot", "rslot", "gslot",
                    "pstandingon", "rstandingon", "gstandingon", "clearslot", "rclearslot", "gclearslot",
                    "pisusinghanditem", "risusinghanditem", "gisusinghanditem", "premoveitem", "rremoveitem",
                    "gremoveitem" -> true;
            default -> false;
        };
    }

    /**
     * Runs one player read: the {@code p} form on the named player, the {@code r} and {@code g}
     * forms on each player in scope, their values as a list.
     * <ul>
     *   <li>{@code <puuid:player>}: the player's UUID;</li>
     *   <li>{@code <pismoving:player>}: {@code true} when the player stands elsewhere than at the
     *       last {@code ismoving} read of the match ({@code false} on the first);</li>
     *   <li>{@code <pslot:player,slot>}: the id of the item in the slot, {@code air} when empty;</li>
     *   <li>{@code <pstandingon:player>}: the id of the block under the player's feet;</li>
     *   <li>{@code <pisusinghanditem:player[,item]>}: whether the player is using an item (eating,
     *       drawing, raising a shield), that item when one is named;</li>
     *   <li>{@code <clearslot:player,slot>}: empties the slot, yielding empty text ({@code rclearslot}
     *       and {@code gclearslot} yield empty text when any player was reached).</li>
     *   <li>{@code <premoveitem:player,item[,count]>}: takes up to {@code count} (default 1) of the
     *       item from the player, yielding empty text as {@code clearslot} does.</li>
     * </ul>
     * An offline player reads {@code null}.
     */
    static String resolveRead(String tag, String name, String args, TagContext context) {
        // clearslot has no p prefix and keeps its whole name; every other name drops its first
        // letter: pslot becomes slot, rclearslot becomes clearslot.
        String base = name.startsWith("c") ? name : name.substring(1);
        BiFunction<String, List<String>, String> each = (member, rest) -> {
            // An exact name match; an offline member reads "null" on its own while the others
            // still read.
            Player player = Bukkit.getPlayerExact(member);
            if (player == null) {
                context.scope().warn("Tag <" + name + "> player '" + member + "' is offline: " + tag);
                return "null";
            }
            return switch (base) {
                case "uuid" -> player.getUniqueId().toString();
                case "ismoving" -> moving(tag, name, player, context);
                case "standingon" -> {
                    Location at = player.getLocation();
                    // FEET_DEPTH matters when feet rest at y = 64.0: floor(63.99) = 63 reads the
                    // block beneath, whereas floor(64) would read the air the feet stand in.
                    yield at.getWorld().getBlockAt(at.getBlockX(), (int) Math.floor(at.getY() - FEET_DEPTH),
                            at.getBlockZ()).getType().name().toLowerCase(Locale.ROOT);
                }
                case "clearslot" -> clearSlot(tag, name, player, rest, context);
                case "isusinghanditem" -> usingHandItem(tag, name, player, rest, context);
                case "removeitem" -> removeItem(tag, name, player, rest, context);
                // Of the names isPlayerRead accepts, only the slot reads reach this branch.
                default -> slot(tag, name, player, rest, context);
            };
        };
        // The p forms and clearslot name one player as the first argument; the rest are that
        // player's arguments.
        if (name.startsWith("p") || name.startsWith("c")) {
            List<String> parts = TagSelectors.splitArgs(args);
            String player = parts.isEmpty() ? "" : CommandPlaceholders.parsePickItem(parts.get(0)).orElse("").strip();
            if (player.isEmpty()) {
                context.scope().warn("Tag <" + name + "> needs a player like <" + name + ":Steve"
                        + (base.equals("slot") ? ",mainhand" : "") + ">: " + tag);
                return "null";
            }
            return each.apply(player, parts.subList(1, parts.size()));
        }
        // The flag is false only for clearslot and removeitem, the two reads that change
        // inventories.
        return TagSelectors.fanOut(tag, context, name, args, !base.equals("clearslot") && !base.equals("removeitem"),
                (member, tail) -> each.apply(member, tail.isEmpty() ? List.of() : TagLists.splitTopLevel(tail)));
    }

    /** Whether the player uses an item, the one {@code rest} names when it names one. */
    private static String usingHandItem(String tag, String name, Player player, List<String> rest,
                                        TagContext context) {
        if (rest.size() > 1) {
            context.scope().warn("Tag <" + name + "> needs at most an item like "
                    + com.syvolor.jmhvalidator.core.script.TagPlayers.example(name) + ": " + tag);
            return "null";
        }
        // With no item named, any raised hand counts.
        if (rest.isEmpty() || rest.get(0).isBlank()) {
            return Boolean.toString(player.isHandRaised());
        }
        String item = CommandPlaceholders.parsePickItem(rest.get(0)).orElse("").strip();
        Optional<Material> material = UsableItems.match(item);
        if (material.isEmpty()) {
            context.scope().warn("Tag <" + name + "> item '" + item + "' is unknown: " + tag);
            return "null";
        }
        // The active item only counts while the hand is raised; the && checks that first.
        return Boolean.toString(player.isHandRaised() && player.getActiveItem().getType() == material.get());
    }

    /** Takes up to the count {@code rest} names (default 1) of its item from the player's inventory. */
    private static String removeItem(String tag, String name, Player player, List<String> rest, TagContext context) {
        String item = rest.isEmpty() ? "" : CommandPlaceholders.parsePickItem(rest.get(0)).orElse("").strip();
        Optional<Material> material = UsableItems.match(item);
        // The count defaults to 1 when absent.
        Optional<Integer> count = rest.size() < 2 ? Optional.of(1)
                : TagFill.wholeInt(CommandPlaceholders.parsePickItem(rest.get(1)).orElse(""));
        // An unknown item, more than two arguments, or a count that is not a whole number of at
        // least 1 all warn with the tag's example.
        if (material.isEmpty() || rest.size() > 2 || count.isEmpty() || count.get() < 1) {
            context.scope().warn("Tag <" + name + "> needs a known item and a whole count of 1 or more like "
                    + com.syvolor.jmhvalidator.core.script.TagPlayers.example(name) + ": " + tag);
            return "null";
        }
        PlayerInventory inventory = player.getInventory();
        int left = count.get();
        // Slots are taken in index order and the loop stops once the count is met. For count 5
        // with 3 in slot 0 and 4 in slot 2, slot 0 empties and slot 2 keeps 2.
        for (int index = 0; index < inventory.getSize() && left > 0; index++) {
            ItemStack stack = inventory.getItem(index);
            if (stack != null && stack.getType() == material.get()) {
                int taken = Math.min(left, stack.getAmount());
                left -= taken;
                // A stack taken whole is removed rather than left at amount 0.
                if (taken == stack.getAmount()) {
                    inventory.setItem(index, null);
                } else {
                    stack.setAmount(stack.getAmount() - taken);
                }
            }
        }
        // Empty text even when the inventory held fewer than the count.
        return "";
    }

    /** Empties the slot named by the one arg of {@code rest}. */
    private static String clearSlot(String tag, String name, Player player, List<String> rest, TagContext context) {
        Optional<RosterValues.InventorySlot> slot = oneSlot(tag, name, rest, context, " needs a slot like ");
        if (slot.isEmpty()) {
            return "null";
        }
        PlayerInventory inventory = player.getInventory();
        inventory.setItem(PaidTagItemOps.indexOf(inventory, slot.get()), null);
        return "";
    }

    /** Whether the player moved since the last moving read of the match; the spot is kept per player. */
    private static String moving(String tag, String name, Player player, TagContext context) {
        // Outside a live match there is no movement store, so the read warns instead of guessing.
        if (context.movement() == null) {
            context.scope().warn("Tag <" + name + "> needs a live match: " + tag);
            return "null";
        }
        Location at = player.getLocation();
        // The name is lower-cased so case does not split a player's kept spot; a location without
        // a world passes an empty world name.
        return Boolean.toString(context.movement().checkMoved(context.matchId(),
                player.getName().toLowerCase(Locale.ROOT), at.getX(), at.getY(), at.getZ(),
                at.getWorld() == null ? "" : at.getWorld().getName()));
    }

    /** The id of the item in the slot; a third arg is a form this runtime does not run. */
    private static String slot(String tag, String name, Player player, List<String> rest, TagContext context) {
        Optional<RosterValues.InventorySlot> slot = oneSlot(tag, name, rest, context, " runs with a slot only like ");
        if (slot.isEmpty()) {
            return "null";
        }
        ItemStack stack = PaidTagItemOps.itemIn(player.getInventory(), slot.get());
        // An empty slot reads air.
        return stack == null ? "air" : stack.getType().name().toLowerCase(Locale.ROOT);
    }

    /** The slot named by the one arg of {@code rest}; warns with {@code wants} and the tag's example otherwise. */
    private static Optional<RosterValues.InventorySlot> oneSlot(String tag, String name, List<String> rest,
            TagContext context, String wants) {
        // Exactly one slot argument; anything else warns with the validator's example for this
        // tag.
        if (rest.size() != 1) {
            context.scope().warn("Tag <" + name + ">" + wants
                    + com.syvolor.jmhvalidator.core.script.TagPlayers.example(name) + ": " + tag);
            return Optional.empty();
        }
        return parseSlot(tag, name, rest.get(0), context);
    }
}
