package com.syvolor.jmanhunt.command;

import java.util.Locale;
import java.util.Optional;

/**
 * Player-addressed tag arguments at runtime. The tags' shapes are checked by the validator's
 * {@link com.syvolor.jmhvalidator.core.script.TagPlayers}.
 */
public final class TagPlayers {

    private TagPlayers() {
    }

    /** The highest numbered inventory slot: 0-8 hotbar, 9-35 storage, 36-39 armour, 40 offhand. */
    private static final int LAST_SLOT = 40;

    /**
     * Reads an inventory slot: a number from 0 to 40, or {@code mainhand}, {@code offhand},
     * {@code head}, {@code chest}, {@code legs} or {@code feet}. Warns and yields empty otherwise.
     */
    public static Optional<RosterValues.InventorySlot> parseSlot(String tag, String name, String raw,
            TagContext context) {
        Optional<String> item = CommandPlaceholders.parsePickItem(raw);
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
            return Optional.of(new RosterValues.InventorySlot(kind, -1));
        }
        Optional<Integer> index = TagFill.wholeInt(text);
        if (index.isEmpty() || index.get() < 0 || index.get() > LAST_SLOT) {
            context.scope().warn("Tag <" + name + "> needs a slot from 0 to 40 or mainhand, offhand, head, "
                    + "chest, legs, feet: " + tag);
            return Optional.empty();
        }
        return Optional.of(new RosterValues.InventorySlot(RosterValues.InventorySlot.Kind.INDEX, index.get()));
    }
}
