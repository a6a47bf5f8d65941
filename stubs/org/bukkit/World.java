// Stand-in for the Paper API: a world of blocks held in memory. Unset blocks are a flat world:
// stone up to y=63, air above. It keeps a biome per (x, z) column (plains unless set), the
// structures placed in it, each at one block column, its weather and difficulty, and works out light from its
// blocks: full sky light under open sky, block light from torches.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.generator.structure.GeneratedStructure;

public class World implements org.bukkit.generator.WorldInfo {
    public enum Environment { NORMAL, NETHER, THE_END, CUSTOM }

    private static final int GROUND = 63;
    private final String name;
    private final Environment environment;
    private final Map<Long, Material> blocks = new HashMap<>();
    private final Map<Long, org.bukkit.block.Biome> biomes = new HashMap<>();
    private final List<PlacedStructure> structures = new java.util.ArrayList<>();
    private final Map<GameRule<?>, Object> rules = new HashMap<>();
    private final Location spawn;
    private final List<org.bukkit.entity.Item> droppedItems = new java.util.ArrayList<>();
    private final List<org.bukkit.entity.Entity> spawned = new java.util.ArrayList<>();
    private long time;
    private boolean storm;
    private boolean thundering;
    private Difficulty difficulty = Difficulty.EASY;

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
    /** The height portals and spawns may use: a nether's 128 under its roof, else the whole world. */
    public int getLogicalHeight() { return environment == Environment.NETHER ? 128 : getMaxHeight() - getMinHeight(); }
    /** The world's key: its lower-cased name in the minecraft namespace. */
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name.toLowerCase(java.util.Locale.ROOT)); }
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

    /** The biome of the (x, z) column; y is not used. */
    public org.bukkit.block.Biome getBiome(int x, int y, int z) {
        return biomes.getOrDefault(key(x, 0, z), org.bukkit.block.Biome.PLAINS);
    }

    public void setBiome(int x, int y, int z, org.bukkit.block.Biome biome) { biomes.put(key(x, 0, z), biome); }
    public boolean hasStorm() { return storm; }
    public void setStorm(boolean storm) { this.storm = storm; }
    public boolean isThundering() { return thundering; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }
    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    /** 15 where no occluding block stands above, else 0. */
    public int getSkyLight(int x, int y, int z) {
        for (int above = y + 1; above < getMaxHeight(); above++) {
            if (getType(x, above, z).isOccluding()) return 0;
        }
        return 15;
    }

    /** The brightest torch within reach, losing one level a block (counted along the axes). */
    public int getBlockLight(int x, int y, int z) {
        int light = 0;
        for (Map.Entry<Long, Material> set : blocks.entrySet()) {
            if (set.getValue() != Material.TORCH) continue;
            long k = set.getKey();
            int bx = (int) (k >> 38) << 6 >> 6, bz = (int) (k >> 12) << 6 >> 6, by = (int) (k & 0xFFF) << 20 >> 20;
            light = Math.max(light, 14 - Math.abs(bx - x) - Math.abs(by - y) - Math.abs(bz - z));
        }
        return light;
    }

    public int getHighestBlockYAt(int x, int z, HeightMap map) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) {
            Material m = getType(x, y, z);
            if (!m.isAir() && (map != HeightMap.MOTION_BLOCKING || m.isSolid())) return y;
        }
        return getMinHeight();
    }

    /** Answers the biomes the world's columns hold, plains (every unset column) first, one per key. */
    @Override
    public org.bukkit.generator.BiomeProvider vanillaBiomeProvider() {
        return new org.bukkit.generator.BiomeProvider() {
            @Override
            public List<org.bukkit.block.Biome> getBiomes(org.bukkit.generator.WorldInfo info) {
                Map<NamespacedKey, org.bukkit.block.Biome> offered = new java.util.LinkedHashMap<>();
                offered.put(org.bukkit.block.Biome.PLAINS.getKey(), org.bukkit.block.Biome.PLAINS);
                ((World) info).biomes.values().forEach(biome -> offered.putIfAbsent(biome.getKey(), biome));
                return List.copyOf(offered.values());
            }
        };
    }

    /** Places a structure of the kind at the block column (x, z), at the surface. */
    public void placeStructure(org.bukkit.generator.structure.Structure kind, int x, int z) {
        structures.add(new PlacedStructure(kind, new Location(this, x,
                getHighestBlockYAt(x, z, HeightMap.MOTION_BLOCKING) + 1, z)));
    }

    /** The structures placed in the chunk. */
    public List<GeneratedStructure> getStructures(int chunkX, int chunkZ) {
        return structures.stream().filter(s -> s.at().getBlockX() >> 4 == chunkX && s.at().getBlockZ() >> 4 == chunkZ)
                .map(s -> (GeneratedStructure) s::kind).toList();
    }

    /**
     * The structure of the kind nearest to the origin, within {@code radius} chunks (a square, as
     * the server searches); null when none is.
     */
    public org.bukkit.util.StructureSearchResult locateNearestStructure(Location origin,
            org.bukkit.generator.structure.Structure kind, int radius, boolean findUnexplored) {
        PlacedStructure nearest = null;
        for (PlacedStructure placed : structures) {
            if (placed.kind() != kind || Math.abs((placed.at().getBlockX() >> 4) - (origin.getBlockX() >> 4)) > radius
                    || Math.abs((placed.at().getBlockZ() >> 4) - (origin.getBlockZ() >> 4)) > radius) continue;
            if (nearest == null || flat(origin, placed.at()) < flat(origin, nearest.at())) nearest = placed;
        }
        return nearest;
    }

    private record PlacedStructure(org.bukkit.generator.structure.Structure kind, Location at)
            implements org.bukkit.util.StructureSearchResult {
        @Override public org.bukkit.generator.structure.Structure getStructure() { return kind; }
        @Override public Location getLocation() { return at.clone(); }
    }

    private static double flat(Location a, Location b) {
        return Math.hypot(a.getX() - b.getX(), a.getZ() - b.getZ());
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

    /** Spawns an entity of the kind at the location, as its own stand-in class where it has one. */
    public org.bukkit.entity.Entity spawnEntity(Location location, org.bukkit.entity.EntityType type) {
        UUID id = UUID.randomUUID();
        org.bukkit.entity.Entity entity = switch (type) {
            case CREEPER -> new org.bukkit.entity.Creeper(id, location);
            case TNT -> new org.bukkit.entity.TNTPrimed(id, location);
            case SPLASH_POTION -> new org.bukkit.entity.ThrownPotion(id, location);
            case ARMOR_STAND -> new org.bukkit.entity.ArmorStand(id, location);
            case ENDER_DRAGON -> new org.bukkit.entity.EnderDragon(id, location);
            case SNOWBALL -> new org.bukkit.entity.Projectile(id, type, location);
            case PLAYER, ITEM, ITEM_DISPLAY, BLOCK_DISPLAY ->
                    throw new IllegalArgumentException("the stand-in cannot spawn " + type + " as a mob");
            default -> new org.bukkit.entity.LivingEntity(id, type, location);
        };
        spawned.add(entity);
        return entity;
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
