package com.syvolor.jmanhunt.gui;

import com.syvolor.jmanhunt.core.TooltipComponents;

import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One clickable item of a menu: how it looks and what a click, a right-click and a
 * shift-click do. Buttons are immutable; the {@code with} methods return changed copies.
 */
public final class MenuButton {

    /** Whether a handled click plays the menu's click sound. */
    public enum SoundPolicy {
        /** The neutral click sound plays before the action. */
        CLICK,
        /** No sound; the action plays its own if it wants one. */
        SILENT
    }

    /**
     * What a button is made of.
     *
     * @param icon   the item shown
     * @param name   the item name, or null to keep the item's own
     * @param lore   the lore lines, or null for none
     * @param glow   whether the item shows the enchantment glint
     * @param close  whether the menu closes before the action runs
     * @param click  the left-click action (also any click without its own action), or null
     * @param right  the right-click action, or null
     * @param shift  the shift-click action, or null
     * @param sound  the click sound policy
     * @param stack  a final tweak of the drawn stack, or null
     */
    public record Spec(Material icon, Component name, List<Component> lore, boolean glow, boolean close,
                       Consumer<Player> click, Consumer<Player> right, Consumer<Player> shift,
                       SoundPolicy sound, Consumer<ItemStack> stack) {}

    private final Spec spec;

    public MenuButton(final Spec spec) {
        this.spec = spec;
    }

    /** The parts this button is made of. */
    public Spec spec() {
        return spec;
    }

    /** This button without its click sound. */
    public MenuButton silent() {
        // Each copying method rebuilds Spec from all ten parts. A part added to Spec has to be
        // passed through in every one of them.
        return new MenuButton(new Spec(spec.icon(), spec.name(), spec.lore(), spec.glow(), spec.close(),
            spec.click(), spec.right(), spec.shift(), SoundPolicy.SILENT, spec.stack()));
    }

    /** This button with {@code action} bound to shift-click. */
    public MenuButton shiftAction(final Consumer<Player> action) {
        return new MenuButton(new Spec(spec.icon(), spec.name(), spec.lore(), spec.glow(), spec.close(),
            spec.click(), spec.right(), action, spec.sound(), spec.stack()));
    }

    /** The tweak applied to the drawn stack, or null. */
    public Consumer<ItemStack> stackTweak() {
        return spec.stack();
    }

    /** This button with {@code tweak} as its stack tweak, replacing any earlier one. */
    public MenuButton withStack(final Consumer<ItemStack> tweak) {
        return new MenuButton(new Spec(spec.icon(), spec.name(), spec.lore(), spec.glow(), spec.close(),
            spec.click(), spec.right(), spec.shift(), spec.sound(), tweak));
    }

    /** The action a click of {@code type} runs, or null when the button has none for it. */
    public Consumer<Player> actionFor(final ClickType type) {
        // Middle, double, drop, number-key and other click types count as neither shifted nor
        // right, so they run the plain action.
        final boolean shifted = type == ClickType.SHIFT_LEFT || type == ClickType.SHIFT_RIGHT;
        final boolean right = type == ClickType.RIGHT || type == ClickType.SHIFT_RIGHT;
        // A shift-click without a shift action falls through to the right or plain action.
        if (shifted && spec.shift() != null) return spec.shift();
        // A SHIFT_RIGHT with no shift action tries the right action first, then the plain one.
        if (right && spec.right() != null) return spec.right();
        // This may be null, and GuiService then ignores the click.
        return spec.click();
    }

    /** The item this button shows. */
    public ItemStack toStack() {
        // A null or air icon falls back to paper, because an air stack has no meta to carry the
        // name.
        final Material icon = spec.icon() == null || spec.icon().isAir() ? Material.PAPER : spec.icon();
        final ItemStack stack = new ItemStack(icon);
        final ItemMeta meta = stack.getItemMeta();
        // Without meta, the name, lore and glint are skipped, but the tooltip change and the tweak
        // still apply.
        if (meta != null) {
            if (spec.name() != null) meta.displayName(spec.name());
            if (spec.lore() != null && !spec.lore().isEmpty()) meta.lore(spec.lore());
            // False leaves the glint override unset instead of forcing no glint.
            if (spec.glow()) meta.setEnchantmentGlintOverride(true);
            stack.setItemMeta(meta);
        }
        // Only the button's own name and lore show, not the item's vanilla tooltip lines.
        TooltipComponents.applyTo(stack, false);
        // The tweak runs last, so it can override anything set above.
        if (spec.stack() != null) spec.stack().accept(stack);
        return stack;
    }
}
