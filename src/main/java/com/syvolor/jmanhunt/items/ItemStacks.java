package com.syvolor.jmanhunt.items;

import com.syvolor.jmanhunt.command.ItemSpec;
import com.syvolor.jmanhunt.command.UsableItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Builds {@link ItemStack}s from {@link ItemSpec}s. The quantity is clamped to
 * 1..{@link #MAX_QTY}. Extras are applied in a fixed order: the native item
 * data (data components via {@code Bukkit.getUnsafe().modifyItemStack}) first,
 * then the optional JMH fields ({@link JmhItemApplier}).
 */
public final class ItemStacks {

    /** Upper bound for a spec's quantity. */
    static final int MAX_QTY = 99;

    private ItemStacks() {
    }

    /**
     * Add a stack to a player's inventory without splitting an oversized one.
     * A stack within its max size goes through {@code addItem}, and anything
     * that doesn't fit goes to {@code overflow}; an oversized stack is kept
     * whole in the first empty slot, or handed to {@code overflow} when there
     * is none.
     */
    public static void addKeepingOversized(PlayerInventory inventory,
                                           ItemStack stack,
                                           Consumer<ItemStack> overflow) {
        // Only a stack within its max size goes through addItem, which may split it across slots;
        // the returned map holds whatever could not be placed.
        if (stack.getAmount() <= stack.getMaxStackSize()) {
            inventory.addItem(stack).values().forEach(overflow);
            return;
        }
        // An oversized stack is placed whole with setItem, so it is never split into normal-sized
        // stacks.
        int slot = inventory.firstEmpty();
        if (slot < 0) {
            overflow.accept(stack);
        } else {
            inventory.setItem(slot, stack);
        }
    }

    /**
     * Build every spec into a live stack, in order. Unknown materials warn and
     * are skipped. Native item data is applied first, then the JMH fields.
     */
    public static List<ItemStack> fromSpecs(List<ItemSpec> specs,
                                            Consumer<String> warn,
                                            Function<String, Component> text,
                                            PotionNames names) {
        return fromSpecs(specs, warn, text,
            (stack, spec) -> JmhItemApplier.apply(stack, spec.jmhData(), warn, text, names));
    }

    /** Core of {@link #fromSpecs} with the JMH step passed in. */
    static List<ItemStack> fromSpecs(List<ItemSpec> specs,
                                     Consumer<String> warn,
                                     Function<String, Component> text,
                                     BiFunction<ItemStack, ItemSpec, ItemStack> jmh) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemSpec spec : specs) {
            // Native data goes before the JMH step, so JMH fields such as name, lore and glow are
            // set last and win over the same fields in the native data.
            build(spec, warn)
                .map(stack -> applyNative(stack, spec, warn))
                .map(stack -> jmh.apply(stack, spec))
                .ifPresent(stacks::add);
        }
        return stacks;
    }

    /**
     * Apply the spec's native item data onto a built stack via the Unsafe API,
     * failing soft: blank data returns the stack untouched, and a rejected body
     * warns and keeps the plain stack so one bad column can't drop the item.
     */
    private static ItemStack applyNative(ItemStack stack, ItemSpec spec, Consumer<String> warn) {
        Optional<String> nativeData = spec.nativeData();
        if (nativeData.isEmpty() || nativeData.get().isBlank()) {
            return stack;
        }
        // The native data is given without brackets, so it is wrapped here to form the component
        // list that modifyItemStack expects after the item.
        String bracketed = "[" + nativeData.get() + "]";
        try {
            return Bukkit.getUnsafe().modifyItemStack(stack, bracketed);
        } catch (LinkageError | Exception failed) {
            warn.accept("Native item data failed to apply ("
                + failed.getClass().getSimpleName()
                + "), keeping the plain stack: " + bracketed);
            return stack;
        }
    }

    private static Optional<ItemStack> build(ItemSpec spec, Consumer<String> warn) {
        Optional<Material> material = UsableItems.match(spec.material());
        // AIR is refused as well, since an air stack cannot hold a quantity or any item data.
        if (material.isEmpty() || material.get() == Material.AIR) {
            warn.accept("Unknown item '" + spec.material() + "'; skipping.");
            return Optional.empty();
        }
        // Clamp to 1..99: a quantity of 0 or negative gives 1, and 250 gives 99.
        int clamped = Math.min(Math.max(spec.qty(), 1), MAX_QTY);
        return Optional.of(new ItemStack(material.get(), clamped));
    }
}
