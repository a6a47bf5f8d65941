package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.DisplaySessions;
import com.syvolor.jmanhunt.command.ItemSpec;
import com.syvolor.jmanhunt.command.TagLocations;
import com.syvolor.jmanhunt.core.IconDataApplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;

/**
 * The display tags' entities: item, block and head displays spawned per match under an id, moved
 * and removed by that id, and all removed when the match stops. Spawning under a live id replaces
 * what it showed; an item display shows each of its items at the spot.
 */
final class EntityDisplaySessions implements DisplaySessions {
    private final Function<List<ItemSpec>, List<ItemStack>> stacks;
    private final BiFunction<String, Long, Optional<World>> worlds;
    /** Per match, the display entities of each id. */
    private final Map<Long, Map<String, List<Display>>> live = new HashMap<>();

    /**
     * @param stacks builds live stacks from item specs (warning about bad ones)
     * @param worlds resolves a world reference in a match
     */
    EntityDisplaySessions(Function<List<ItemSpec>, List<ItemStack>> stacks,
                          BiFunction<String, Long, Optional<World>> worlds) {
        this.stacks = stacks;
        this.worlds = worlds;
    }

    @Override
    public void spawnItem(long matchId, String id, TagLocations.TeleportRequest at, List<ItemSpec> items,
                          Consumer<String> warn, String ownerLabel) {
        List<ItemStack> built = stacks.apply(items);
        if (built.isEmpty()) {
            return;
        }
        // Stacks are built before the world is checked. An empty build or an unknown world leaves
        // the id's previous displays in place.
        location(matchId, at, "display.item", warn, ownerLabel).ifPresent(loc -> put(matchId, id, built.stream()
                .<Display>map(stack -> item(loc, stack)).toList()));
    }

    @Override
    public void spawnBlock(long matchId, String id, TagLocations.TeleportRequest at, String materialRef,
                           Consumer<String> warn, String ownerLabel) {
        Material material = Material.matchMaterial(materialRef);
        // createBlockData below needs a block material, so items such as tools are refused here.
        if (material == null || !material.isBlock()) {
            warn.accept("Tag <display.block> in " + ownerLabel + " has no block '" + materialRef + "'.");
            return;
        }
        location(matchId, at, "display.block", warn, ownerLabel).ifPresent(loc -> {
            BlockDisplay display = loc.getWorld().spawn(loc, BlockDisplay.class);
            display.setBlock(material.createBlockData());
            put(matchId, id, List.of(display));
        });
    }

    @Override
    public void spawnHead(long matchId, String id, TagLocations.TeleportRequest at, String skinheadRef,
                          Consumer<String> warn, String ownerLabel) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        // A blank reference gives a plain player head.
        if (!skinheadRef.isBlank()) {
            // A colour name or a texture, read as a menu icon's head data is.
            IconDataApplier.applyTo(head, "PLAYER_HEAD [head, " + skinheadRef + "]", null, null, null, warn);
        }
        location(matchId, at, "display.head", warn, ownerLabel).ifPresent(loc -> put(matchId, id,
                List.of(item(loc, head))));
    }

    @Override
    public void cancel(long matchId, String maybeId, Consumer<String> warn, String ownerLabel) {
        if (!remove(matchId, maybeId)) {
            warn.accept("Tag <display.cancel> in " + ownerLabel + " found no display '" + maybeId + "'.");
        }
    }

    @Override
    public void teleport(long matchId, String id, TagLocations.TeleportRequest to, Consumer<String> warn,
                         String ownerLabel) {
        List<Display> displays = live.getOrDefault(matchId, Map.of()).get(id);
        if (displays == null) {
            warn.accept("Tag <display.teleport> in " + ownerLabel + " found no display '" + id + "'.");
            return;
        }
        // Every display under the id moves to the same spot.
        location(matchId, to, "display.teleport", warn, ownerLabel)
                .ifPresent(loc -> displays.forEach(display -> display.teleport(loc)));
    }

    @Override
    public void clearMatch(long matchId) {
        // Removing the match entry first means the map no longer lists entities that are being
        // removed.
        Map<String, List<Display>> ids = live.remove(matchId);
        if (ids != null) {
            ids.values().forEach(displays -> displays.forEach(Display::remove));
        }
    }

    private ItemDisplay item(Location loc, ItemStack stack) {
        ItemDisplay display = loc.getWorld().spawn(loc, ItemDisplay.class);
        display.setItemStack(stack);
        return display;
    }

    private void put(long matchId, String id, List<Display> displays) {
        // Displays already under the id are removed first, so spawning under a live id replaces
        // them.
        remove(matchId, id);
        // The list is copied into a mutable one owned by this map.
        live.computeIfAbsent(matchId, k -> new HashMap<>()).put(id, new ArrayList<>(displays));
    }

    /** Removes the displays of the id; false when it has none. */
    private boolean remove(long matchId, String id) {
        Map<String, List<Display>> ids = live.get(matchId);
        // A match's map stays in live even after its last id goes, until clearMatch.
        List<Display> gone = ids == null ? null : ids.remove(id);
        if (gone == null) {
            return false;
        }
        gone.forEach(Display::remove);
        return true;
    }

    /** The spot of a loc, warning when its world is unknown. */
    private Optional<Location> location(long matchId, TagLocations.TeleportRequest at, String tag,
                                        Consumer<String> warn, String ownerLabel) {
        Optional<World> world = worlds.apply(at.worldRef(), matchId);
        if (world.isEmpty()) {
            warn.accept("Tag <" + tag + "> in " + ownerLabel + " found no world '" + at.worldRef() + "'.");
            return Optional.empty();
        }
        return Optional.of(spot(world.get(), at));
    }

    /** The loc in the world, facing its yaw and pitch when it has them. */
    static Location spot(World world, TagLocations.TeleportRequest at) {
        // Pitch is used only when yaw is present. Without a yaw, the location keeps the default
        // facing.
        return at.yaw() == null ? new Location(world, at.x(), at.y(), at.z())
                : new Location(world, at.x(), at.y(), at.z(), at.yaw(), at.pitch());
    }
}
