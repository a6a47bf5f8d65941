package com.syvolor.jmanhunt.core;

import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.TooltipDisplay;

import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * Hides vanilla-owned item lines with the tooltip-display data component, keeping the custom name and lore.
 */
public final class TooltipComponents {

	/**
	 * Hides every vanilla-generated line a menu button could carry, so only the custom name and
	 * lore remain; add a component type here when a new button item shows stray vanilla text.
	 */
	private static final Set<DataComponentType> HIDDEN_BUTTON = Set.of(
			DataComponentTypes.ENCHANTMENTS, DataComponentTypes.ATTRIBUTE_MODIFIERS,
			DataComponentTypes.UNBREAKABLE, DataComponentTypes.CAN_BREAK,
			DataComponentTypes.CAN_PLACE_ON, DataComponentTypes.DYE, DataComponentTypes.DYED_COLOR,
			DataComponentTypes.TRIM, DataComponentTypes.STORED_ENCHANTMENTS,
			DataComponentTypes.POTION_CONTENTS, DataComponentTypes.WRITTEN_BOOK_CONTENT,
			DataComponentTypes.WRITABLE_BOOK_CONTENT, DataComponentTypes.MAP_ID,
			DataComponentTypes.MAP_DECORATIONS, DataComponentTypes.CONTAINER,
			DataComponentTypes.BUNDLE_CONTENTS, DataComponentTypes.CHARGED_PROJECTILES,
			DataComponentTypes.FIREWORKS, DataComponentTypes.FIREWORK_EXPLOSION,
			DataComponentTypes.INSTRUMENT, DataComponentTypes.JUKEBOX_PLAYABLE,
			DataComponentTypes.OMINOUS_BOTTLE_AMPLIFIER, DataComponentTypes.BANNER_PATTERNS,
			DataComponentTypes.BASE_COLOR, DataComponentTypes.POT_DECORATIONS,
			DataComponentTypes.SUSPICIOUS_STEW_EFFECTS, DataComponentTypes.RECIPES);

	/**
	 * Compasses hide only enchantments and attributes, leaving the other vanilla lines visible.
	 */
	private static final Set<DataComponentType> HIDDEN_COMPASS = Set.of(
			DataComponentTypes.ENCHANTMENTS, DataComponentTypes.ATTRIBUTE_MODIFIERS);

	private TooltipComponents() {
	}

	/**
	 * Applies the hidden-component set; {@code hideTooltip} removes the whole tooltip.
	 *
	 * @param stack       the item to amend
	 * @param hideTooltip whether to hide the entire tooltip
	 */
	public static void applyTo(ItemStack stack, boolean hideTooltip) {
		// Replaces any tooltip-display component already on the stack, so earlier hidden sets or
		// hide flags are overwritten, not merged.
		stack.setData(DataComponentTypes.TOOLTIP_DISPLAY, TooltipDisplay.tooltipDisplay()
				.hideTooltip(hideTooltip)
				.hiddenComponents(HIDDEN_BUTTON)
				.build());
	}

	/**
	 * Hides only enchantments and attributes, for compass items.
	 *
	 * @param stack the item to amend
	 */
	public static void applyCompass(ItemStack stack) {
		// Does not call hideTooltip, so the builder's default applies and the compass tooltip
		// stays visible apart from the hidden components.
		stack.setData(DataComponentTypes.TOOLTIP_DISPLAY, TooltipDisplay.tooltipDisplay()
				.hiddenComponents(HIDDEN_COMPASS)
				.build());
	}

}
