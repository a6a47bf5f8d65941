package com.syvolor.jmanhunt.command;

import com.syvolor.jmhvalidator.core.ports.KnownMaterials;

import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The inventory stat tags at runtime: {@code <phasitem>}/{@code <rhasitem>}/{@code <ghasitem>} and
 * {@code <pcountitem>}/{@code <rcountitem>}/{@code <gcountitem>}. Their shape is checked by the
 * validator's {@link com.syvolor.jmhvalidator.core.script.TagItems}.
 */
public final class TagItems {

    private TagItems() {
    }

    /** A material name in the form {@link Material#matchMaterial} reads, as the validator writes it. */
    public static String normalizeMaterialKey(String raw) {
        return KnownMaterials.normalize(raw);
    }

    /**
     * {@code <phasitem:player,item[,count]>} and its role and global twins: {@code true} when the
     * addressed players hold at least {@code count} (default 1) of the item between them.
     */
    static String hasItem(String tag, String name, String args, TagContext context) {
        Optional<String> shape = com.syvolor.jmhvalidator.core.script.TagItems.syntaxError(name, args);
        if (shape.isPresent()) {
            context.scope().warn(shape.get() + " " + tag);
            return "null";
        }
        List<String> parts = TagLists.splitTopLevel(args);
        // Global tags have no player slot, so their item sits at index 0.
        boolean global = name.startsWith("g");
        int itemIndex = global ? 0 : 1;
        int wanted = 1;
        // A count is read only when one extra part follows the item; without it, one item is
        // enough.
        if (parts.size() == itemIndex + 2) {
            Optional<Integer> count = TagFill.wholeInt(CommandPlaceholders.parsePickItem(parts.get(itemIndex + 1))
                    .orElse(""));
            if (count.isEmpty() || count.get() < 1) {
                context.scope().warn("Tag <" + name + "> needs a whole count of 1 or more: " + tag);
                return "null";
            }
            wanted = count.get();
        }
        // A final copy so the lambda below can read the wanted count.
        final int atLeast = wanted;
        return count(tag, name, parts, itemIndex, context).map(total -> Boolean.toString(total >= atLeast))
                .orElse("null");
    }

    /** {@code <pcountitem:player,item>} and its twins: how many of the item the players hold. */
    static String countItem(String tag, String name, String args, TagContext context) {
        Optional<String> shape = com.syvolor.jmhvalidator.core.script.TagItems.countSyntaxError(name, args);
        if (shape.isPresent()) {
            context.scope().warn(shape.get() + " " + tag);
            return "null";
        }
        List<String> parts = TagLists.splitTopLevel(args);
        return count(tag, name, parts, name.startsWith("g") ? 0 : 1, context).map(String::valueOf).orElse("null");
    }

    /** The total of the item across the addressed online players; warns and yields empty on a miss. */
    private static Optional<Long> count(String tag, String name, List<String> parts, int itemIndex,
            TagContext context) {
        String item = CommandPlaceholders.parsePickItem(parts.get(itemIndex)).orElse("").strip();
        Optional<Material> material = UsableItems.match(item);
        if (material.isEmpty()) {
            context.scope().warn("Tag <" + name + "> item '" + item + "' is unknown: " + tag);
            return Optional.empty();
        }
        // Global tags pass an empty selector, and TagSelectors gets the tag name to pick the
        // players.
        String selector = itemIndex == 0 ? "" : CommandPlaceholders.parsePickItem(parts.get(0)).orElse("").strip();
        List<String> players = TagSelectors.members(name, selector, context);
        long total = 0;
        for (String member : players) {
            // A name with no exact online player yields null and adds nothing, so an offline
            // player counts as holding none.
            Player player = Bukkit.getPlayerExact(member);
            if (player == null) {
                continue;
            }
            // Every slot getContents returns is summed, and empty slots may come back as null.
            for (ItemStack stack : player.getInventory().getContents()) {
                if (stack != null && stack.getType() == material.get()) {
                    // The total is a long, so stacks summed across many players cannot overflow an
                    // int.
                    total += stack.getAmount();
                }
            }
        }
        return Optional.of(total);
    }
}
