package com.syvolor.jmanhunt.match;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Unbinds and rebinds a player's WorldEdit wand tools, kept behind an interface
 * so callers need not name the WorldEdit API.
 */
public interface WorldEditWandApplier {

    /**
     * Unbind the WorldEdit selection wand binding of {@code held} for
     * {@code player} and return the binding, for a later rebind.
     */
    String unbindSelectionWand(Player player, ItemStack held) throws Failed;

    /** Bind {@code binding} back as {@code player}'s selection wand. */
    void rebindSelectionWand(Player player, String binding) throws Failed;

    /**
     * Unbind the WorldEdit navigation wand binding of {@code held} for
     * {@code player} and return the binding, for a later rebind.
     */
    String unbindNavigationWand(Player player, ItemStack held) throws Failed;

    /** Bind {@code binding} back as {@code player}'s navigation wand. */
    void rebindNavigationWand(Player player, String binding) throws Failed;

    /** Thrown when a wand binding cannot be changed. */
    class Failed extends Exception {
        /**
         * Both constructors are package-private, so only the match package creates this failure.
         */
        Failed(String detail) {
            super(detail);
        }

        /**
         * Keeps the underlying WorldEdit error as the cause, so the message can stay short.
         */
        Failed(String detail, Throwable cause) {
            super(detail, cause);
        }
    }
}
