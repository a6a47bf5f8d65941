package com.syvolor.jmanhunt.gui;

import com.syvolor.jmanhunt.core.IconDataApplier;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Applies an explicit {@code data} override to a button's display stack through
 * {@link IconDataApplier}. A blank payload is inert. Strings that already produced a
 * warning are tracked so the applier can avoid repeating it.
 */
public final class IconDataButtons {

    private final Set<String> warned = new HashSet<>();
    private final Consumer<String> warn;

    public IconDataButtons(final Logger log) {
        final Logger sink = (log == null) ? Logger.getLogger(IconDataButtons.class.getName()) : log;
        this.warn = sink::warning;
    }

    /** Returns {@code button} with a stack tweak that also applies {@code raw} for {@code viewer}. */
    public MenuButton apply(final MenuButton button, final String raw, final Player viewer) {
        // A null button, null viewer or blank payload returns the button unchanged, so no tweak is
        // added and nothing is applied or warned.
        if (button == null || raw == null || raw.isBlank() || viewer == null) return button;
        final Consumer<ItemStack> prior = button.stackTweak();
        // Any existing tweak runs first and this payload second, so the override lands on the
        // stack that tweak has already shaped.
        final Consumer<ItemStack> tweak = prior == null
            ? stack -> applyOne(stack, raw, viewer)
            : stack -> { prior.accept(stack); applyOne(stack, raw, viewer); };
        return button.withStack(tweak);
    }

    /** Applies {@code raw} to one stack via the shared applier. */
    private void applyOne(final ItemStack stack, final String raw, final Player viewer) {
        // The same warned set is passed on every call, so a string that has already warned is seen
        // again across stacks and viewers.
        IconDataApplier.applyTo(stack, raw, viewer.getUniqueId(), viewer.getName(), warned, warn);
    }
}
