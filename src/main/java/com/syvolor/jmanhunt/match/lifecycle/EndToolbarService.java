package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.core.IconDataApplier;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.modifiers.ModifierStore;
import com.syvolor.jmanhunt.player.PlayerStateStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Deals a match's end toolbar, per the
 * {@code advanced.advanced-match-controls.finish.toolbar} settings: a comma-separated list of
 * material ids (up to nine, one per hotbar slot) placed into the hotbar of every online active
 * participant, {@code at} a fraction into the given delay.
 *
 * <p>Settings are read at the match's origin lobby, both when scheduling and again when the deal
 * fires.
 *
 * <p>Best-effort: the match may be gone by the time the task fires, and one bad item or player
 * must not cascade; failures are logged and skipped.
 */
public final class EndToolbarService {

    /** key: fraction into the delay at which the end toolbar is dealt ({@code 0..1}) */
    static final String END_TOOLBAR_AT = "advanced.advanced-match-controls.finish.toolbar.at";
    /** key: comma-separated material ids, in hotbar-slot order (up to {@value #END_TOOLBAR_SLOTS}) */
    static final String END_TOOLBAR_ITEMS = "advanced.advanced-match-controls.finish.toolbar.items";
    /** Default dealt-at fraction. */
    static final double END_TOOLBAR_AT_DEFAULT = 0.2;
    /** Hotbar slots on a toolbar - the most items one end deal can place. */
    static final int END_TOOLBAR_SLOTS = 9;

    private final MatchStore store;
    private final PlayerStateStore playerStates;
    private final OverrideService overrides;
    private final JManhuntLogger log;
    private final TaskScheduler tasks;

    public EndToolbarService(MatchStore store, PlayerStateStore playerStates,
            OverrideService overrides, JManhuntLogger log, TaskScheduler tasks) {
        this.store = store;
        this.playerStates = playerStates;
        this.overrides = overrides;
        this.log = log;
        this.tasks = tasks;
    }

    /**
     * Schedules the end deal {@code at} a fraction (clamped to {@code 0..1}) into
     * {@code durationTicks}. Nothing is scheduled for a non-positive duration or an empty item list.
     */
    public void schedule(GameInstance instance, long durationTicks) {
        if (durationTicks <= 0L) return;
        // Checked here only to skip the task; give reads the list again when it fires, so a change
        // made in between takes effect.
        String items = overrides.getString(instance.originLobbyId(), END_TOOLBAR_ITEMS, "");
        if (items == null || items.isBlank()) return;
        double at = overrides.getDouble(instance.originLobbyId(), END_TOOLBAR_AT, END_TOOLBAR_AT_DEFAULT);
        // NaN or infinity fall back to the default; finite values are clamped to 0..1 below.
        if (!Double.isFinite(at)) at = END_TOOLBAR_AT_DEFAULT;
        // Truncated to whole ticks; for example at 0.2 with a 100-tick duration the deal fires
        // after 20 ticks, and at 0.2 with 3 ticks it fires at tick 0.
        long fireAt = (long) (Math.min(1.0, Math.max(0.0, at)) * durationTicks);
        // Only the id is captured, so the task does not hold the instance, and the match is looked
        // up again when it fires.
        long matchId = instance.matchId();
        tasks.runLater(() -> give(matchId), fireAt);
    }

    /**
     * Deals the end toolbar to every online active participant of the match. Any runtime failure
     * is caught and logged.
     */
    void give(long matchId) {
        try {
            Optional<GameInstance> found = store.instance(matchId);
            if (found.isEmpty()) return; // the match is gone before the delay lapsed
            GameInstance instance = found.get();
            List<String> raws = parseItems(overrides.getString(instance.originLobbyId(), END_TOOLBAR_ITEMS, ""));
            if (raws.isEmpty()) return;
            List<Player> recipients = new ArrayList<>();
            for (Player player : store.onlineActivePlayers(instance)) {
                // The role is checked again at fire time; players who are online and active but no
                // longer participants get nothing.
                if (player != null && playerStates.role(player).isParticipant()) recipients.add(player);
            }
            if (recipients.isEmpty()) return;
            deal(instance, raws, recipients);
        } catch (RuntimeException bad) {
            log.warning("Match " + matchId + ": end toolbar failed (" + bad.getMessage() + ").");
        }
    }

    /** Puts the item list into the first hotbar slots of each recipient. */
    private void deal(GameInstance instance, List<String> raws, List<Player> recipients) {
        long matchId = instance.matchId();
        if (raws.size() > END_TOOLBAR_SLOTS) {
            log.warning("Match " + matchId + ": end toolbar lists " + raws.size()
                    + " items; dealing the first " + END_TOOLBAR_SLOTS + ".");
        }
        // Shared by all recipients, so each unknown material is reported once per deal rather than
        // once per player.
        Set<String> invalid = new HashSet<>();
        Set<String> warned = new HashSet<>();
        int slots = Math.min(raws.size(), END_TOOLBAR_SLOTS);
        for (Player player : recipients) {
            try {
                // List entry i goes to hotbar slot i; a skipped entry leaves its slot untouched
                // instead of moving later items forward.
                for (int slot = 0; slot < slots; slot++) {
                    dealSlot(player, raws.get(slot), slot, invalid, warned);
                }
            } catch (RuntimeException bad) {
                log.warning("Match " + matchId + ": end toolbar failed for " + player.getName() + ".");
            }
        }
        if (!invalid.isEmpty()) {
            log.warning("Match " + matchId + ": end toolbar skips unknown materials: "
                    + String.join(", ", invalid) + ".");
        }
    }

    private void dealSlot(Player player, String raw, int slot,
            Set<String> invalid, Set<String> warned) {
        // Only materials that resolve to an actual item can be dealt; anything else is reported.
        Material material = ModifierStore.parseIconMaterial(raw);
        // Blocks without an item form cannot be put into an inventory, so they are treated as
        // unknown.
        if (material == null || !material.isItem()) {
            invalid.add(raw);
            return;
        }
        ItemStack stack = new ItemStack(material);
        // The raw entry, not just the material, is passed on, so any extra data it carries reaches
        // the icon applier; warned cuts down repeat warnings across the whole deal.
        IconDataApplier.applyTo(stack, raw, player.getUniqueId(), player.getName(), warned,
                log::warning);
        player.getInventory().setItem(slot, stack);
    }

    /** Splits the comma-separated item list, trimming entries and dropping blank ones. */
    static List<String> parseItems(String raw) {
        List<String> items = new ArrayList<>();
        if (raw == null) return items;
        // Empty entries from stray or trailing commas are dropped, so "a,,b," gives two items.
        for (String part : raw.split(",")) {
            String trimmed = part.strip();
            if (!trimmed.isEmpty()) items.add(trimmed);
        }
        return items;
    }
}
