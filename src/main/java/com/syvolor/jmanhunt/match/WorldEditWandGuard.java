package com.syvolor.jmanhunt.match;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Temporarily unbinds a player's WorldEdit selection and navigation wands and remembers the
 * bindings per player in memory, so they can be bound again later.
 *
 * <p>This guard never holds a WorldEdit type: it acts only when WorldEdit is reported present
 * (probed through the backend's {@code worldEditPresent}) and speaks to it through a
 * {@link WorldEditWandApplier} resolved lazily through {@link #applier}, so a server without
 * WorldEdit never touches those classes.
 */
public final class WorldEditWandGuard {

    /**
     * Injectable seams. {@code worldEditPresent} gates all work and is re-checked per call (never
     * cached); {@code warn} receives at most one warning per guard for any WorldEdit failure or
     * linkage mismatch, so a broken wand park can never log-spam. {@code applier} is resolved
     * lazily - only once WorldEdit is known present.
     */
    public static record Backend(BooleanSupplier worldEditPresent, Consumer<String> warn,
            Supplier<WorldEditWandApplier> applier) {
    }

    /**
     * The bound-wand ids the guard took off one player: the item the selection tool was bound to,
     * the item the navigation tool was bound to, or both. Each field is null when that tool was not
     * unbound.
     */
    private static record Binds(String selection, String nav) {
        boolean empty() {
            return selection == null && nav == null;
        }
    }

    private final Backend backend;
    private final Map<UUID, Binds> suppressed = new HashMap<>();
    private WorldEditWandApplier cachedApplier;
    private boolean warned;

    public WorldEditWandGuard(Backend backend) {
        this.backend = backend;
    }

    /**
     * Whether any wand binding (selection or navigation) is currently remembered for this player.
     */
    public boolean isSuppressed(UUID playerId) {
        Binds binds = suppressed.get(playerId);
        return binds != null && !binds.empty();
    }

    /**
     * Forget the remembered bindings without touching the player or WorldEdit.
     */
    public void forget(UUID playerId) {
        suppressed.remove(playerId);
    }

    /**
     * Unbind the selection wand bound to the item the player's hand holds and remember it for
     * {@link #restore}. No-op when WorldEdit is not present or the held item is not bound to a
     * selection wand; a WorldEdit failure is warned about once and no binding is recorded.
     */
    public void suppress(UUID playerId, Player player, ItemStack held) {
        // Checked on every call, not cached, so a WorldEdit that becomes absent stops all
        // unbinding at once.
        if (!backend.worldEditPresent().getAsBoolean()) return;
        try {
            // A null id means the held item was not bound to a selection wand, so nothing is
            // recorded and any older record stays as it is.
            String wandId = applier().unbindSelectionWand(player, held);
            if (wandId != null) {
                // Keep the other tool's binding: suppressing selection must not erase a navigation
                // id already recorded by suppressNav.
                Binds binds = suppressed.getOrDefault(playerId, new Binds(null, null));
                suppressed.put(playerId, new Binds(wandId, binds.nav()));
            }
        } catch (WorldEditWandApplier.Failed failed) {
            warnOnce("WorldEdit wand block failed (" + failed.getMessage() + "); leaving the wand alone.");
        } catch (LinkageError linkage) {
            warnOnce("WorldEdit API mismatch (" + linkage.getMessage() + "); leaving the wand alone.");
        }
    }

    /**
     * Unbind the navigation wand bound to the item the player's hand holds and remember it for
     * {@link #restoreNav}. Same failure handling as {@link #suppress}.
     */
    public void suppressNav(UUID playerId, Player player, ItemStack held) {
        if (!backend.worldEditPresent().getAsBoolean()) return;
        try {
            String wandId = applier().unbindNavigationWand(player, held);
            if (wandId != null) {
                // Mirror of suppress: the selection id already recorded is carried over while only
                // the navigation half is replaced.
                Binds binds = suppressed.getOrDefault(playerId, new Binds(null, null));
                suppressed.put(playerId, new Binds(binds.selection(), wandId));
            }
        } catch (WorldEditWandApplier.Failed failed) {
            warnOnce("WorldEdit navwand block failed (" + failed.getMessage() + "); leaving the wand alone.");
        } catch (LinkageError linkage) {
            warnOnce("WorldEdit API mismatch (" + linkage.getMessage() + "); leaving the wand alone.");
        }
    }

    /**
     * Bind the remembered selection and navigation wands again. No-op when nothing is remembered
     * for the player.
     */
    public void restore(UUID playerId, Player player) {
        // Selection goes first; each half drops its own record, so after both calls nothing is
        // left for this player.
        restoreSelection(playerId, player);
        restoreNav(playerId, player);
    }

    /**
     * Bind only the remembered selection wand again and forget it. No-op when no selection wand is
     * remembered for the player; the remembered navigation wand is left as it is.
     */
    public void restoreSelection(UUID playerId, Player player) {
        Binds binds = suppressed.get(playerId);
        if (binds == null || binds.selection() == null) return;
        // The record is dropped before the presence check and the rebind, so a missing WorldEdit
        // or a failed rebind still forgets the binding and it is never retried.
        dropSelection(playerId, binds);
        if (!backend.worldEditPresent().getAsBoolean()) return;
        try {
            applier().rebindSelectionWand(player, binds.selection());
        } catch (WorldEditWandApplier.Failed failed) {
            warnOnce("WorldEdit wand rebind failed (" + failed.getMessage()
                    + "); re-run //wand to bind it again.");
        } catch (LinkageError linkage) {
            warnOnce("WorldEdit API mismatch (" + linkage.getMessage()
                    + "); re-run //wand to bind it again.");
        }
    }

    /**
     * Bind only the remembered navigation wand again and forget it. No-op when no navigation wand
     * is remembered for the player; the remembered selection wand is left as it is.
     */
    public void restoreNav(UUID playerId, Player player) {
        Binds binds = suppressed.get(playerId);
        if (binds == null || binds.nav() == null) return;
        // Dropped first, as in restoreSelection; a failure below leaves nothing remembered and the
        // player has to bind the wand again by hand.
        dropNav(playerId, binds);
        if (!backend.worldEditPresent().getAsBoolean()) return;
        try {
            applier().rebindNavigationWand(player, binds.nav());
        } catch (WorldEditWandApplier.Failed failed) {
            warnOnce("WorldEdit navwand rebind failed (" + failed.getMessage()
                    + "); re-run //wand to bind it again.");
        } catch (LinkageError linkage) {
            warnOnce("WorldEdit API mismatch (" + linkage.getMessage()
                    + "); re-run //wand to bind it again.");
        }
    }

    /** Forget the remembered selection wand, dropping the record when no navigation wand is remembered. */
    private void dropSelection(UUID playerId, Binds binds) {
        // Never store a record with both halves null, so that a present entry always means at
        // least one binding is remembered.
        if (binds.nav() == null) {
            suppressed.remove(playerId);
        } else {
            suppressed.put(playerId, new Binds(null, binds.nav()));
        }
    }

    /** Forget the remembered navigation wand, dropping the record when no selection wand is remembered. */
    private void dropNav(UUID playerId, Binds binds) {
        if (binds.selection() == null) {
            suppressed.remove(playerId);
        } else {
            suppressed.put(playerId, new Binds(binds.selection(), null));
        }
    }

    /** The WorldEdit applier, built once from the wired factory. */
    private WorldEditWandApplier applier() {
        // Resolved only on first use, after a presence check, so the factory, and with it the
        // WorldEdit classes, is never touched on servers without WorldEdit.
        if (cachedApplier == null) cachedApplier = backend.applier().get();
        return cachedApplier;
    }

    private void warnOnce(String message) {
        // One latch for the whole guard: after the first warning, every later failure of any kind
        // for any player is silent.
        if (!warned) {
            warned = true;
            backend.warn().accept(message);
        }
    }
}
