// Stand-in for the Paper API: a world of blocks held in memory. Unset blocks are a flat world:
// stone up to y=63, air above.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.generator.structure.GeneratedStructure;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END, CUSTOM }

    private static final int GROUND = 63;
    private final String name;
    private final Environment environment;
    private final Map<Long, Material> blocks = new HashMap<>();
    private final Map<GameRule<?>, Object> rules = new HashMap<>();
    private final Location spawn;
    private final List<org.bukkit.entity.Item> droppedItems = new java.util.ArrayList<>();
    private final List<org.bukkit.entity.Entity> spawned = new java.util.ArrayList<>();
    private long time;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
        this.spawn = new Location(this, 0.5, GROUND + 1, 0.5);
    }

    public String getName() { return name; }
    public UUID getUID() { return UUID.nameUUIDFromBytes(name.getBytes(java.nio.charset.StandardCharsets.UTF_8)); }
    public boolean isChunkLoaded(int chunkX, int chunkZ) { return true; }
    public Environment getEnvironment() { return environment; }
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public Location getSpawnLocation() { return spawn.clone(); }
    /** The time of day in ticks, 0 to 23999. */
    public long getTime() { return time; }
    public void setTime(long time) { this.time = Math.floorMod(time, 24000L); }
    public java.util.List<org.bukkit.entity.Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).map(p -> (org.bukkit.entity.Player) p).toList();
    }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material getType(int x, int y, int z) {
        Material set = blocks.get(key(x, y, z));
        if (set != null) return set;
        return y >= getMinHeight() && y <= GROUND ? Material.STONE : Material.AIR;
    }

    public void setType(int x, int y, int z, Material type) {
        if (y < getMinHeight() || y >= getMaxHeight()) return;
        blocks.put(key(x, y, z), type);
    }

    public int getHighestBlockYAt(int x, int z, HeightMap map) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) {
            Material m = getType(x, y, z);
            if (!m.isAir() && (map != HeightMap.MOTION_BLOCKING || m.isSolid())) return y;
        }
        return getMinHeight();
    }

    /** The stand-in generates no structures. */
    public List<GeneratedStructure> getStructures(int chunkX, int chunkZ) {
        return List.of();
    }

    /** Drops the stack as an item entity lying at the location. */
    public org.bukkit.entity.Item dropItem(Location location, org.bukkit.inventory.ItemStack stack) {
        org.bukkit.entity.Item item = new org.bukkit.entity.Item(UUID.randomUUID(), location, stack);
        droppedItems.add(item);
        return item;
    }

    /** Spawns an entity of the class (one the stand-in builds from an id and a location) at the location. */
    public <T extends org.bukkit.entity.Entity> T spawn(Location location, Class<T> type) {
        try {
            T entity = type.getConstructor(UUID.class, Location.class).newInstance(UUID.randomUUID(), location);
            spawned.add(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("the stand-in cannot spawn " + type.getSimpleName(), e);
        }
    }

    /** The spawned entities still in this world. */
    public List<org.bukkit.entity.Entity> getEntities() {
        spawned.removeIf(entity -> !entity.isValid());
        return List.copyOf(spawned);
    }

    /** The items dropped in this world. */
    public List<org.bukkit.entity.Item> getDroppedItems() { return List.copyOf(droppedItems); }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        rules.put(rule, value);
        return true;
    }

    /** The rule's value in this world; a rule never set holds its default. */
    public <T> T getGameRuleValue(GameRule<T> rule) {
        return rule.getType().cast(rules.getOrDefault(rule, rule.defaultValue()));
    }

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }
}
