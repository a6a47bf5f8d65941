package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.PlaceRequest;
import com.syvolor.jmanhunt.command.QuietConsoleDispatch;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.structure.Mirror;
import org.bukkit.block.structure.StructureRotation;
import org.bukkit.structure.Structure;

/**
 * The match-layer half of the tag command's {@code <place>} verb: resolves
 * the target world and places the block, schematic, or structure named by the
 * parsed request.
 *
 * <p><b>Blocks</b> resolve their id against Bukkit's material registry; an id
 * that names no block refuses.
 *
 * <p><b>Schematics</b> paste through a WorldEdit-compatible plugin (WorldEdit
 * or FastAsyncWorldEdit); without one the request refuses.
 *
 * <p><b>Structures</b> that the running server knows as worldgen structures
 * are placed through the {@code place structure} command; anything else is
 * looked up in the structure manager and placed as a template.
 *
 * <p>Every failure warns and returns {@code false}.
 */
public final class PlaceService {

    /** Whether a key names a worldgen structure this server knows. */
    private final Function<NamespacedKey, Boolean> worldgenProbe;

    /** The schematic pipeline; see {@link SchemBackend}. */
    private final SchemBackend schems;

    /** The schematic applier, built on the first schematic paste and reused after. */
    private SchemPasteApplier cachedApplier;

    /** Wires the worldgen probe, with the schematic backend inert. */
    public PlaceService(Function<NamespacedKey, Boolean> worldgenProbe) {
        // Schematic requests made through this constructor always refuse with an unknown-schematic
        // warning, because the inert backend resolves nothing.
        this(worldgenProbe, SchemBackend.inert());
    }

    /** Wires the worldgen probe and the schematic backend. */
    public PlaceService(Function<NamespacedKey, Boolean> worldgenProbe, SchemBackend schems) {
        this.worldgenProbe = worldgenProbe;
        this.schems = schems;
    }

    /**
     * The schematic pipeline, bundled: the plugin presence check, the
     * name-to-file resolution, and the paste applier factory.
     */
    public record SchemBackend(
            /** Whether a WorldEdit-compatible plugin is present. */
            BooleanSupplier worldEditPresent,
            /** Name → schematic file. */
            Function<String, Optional<Path>> resolve,
            /** Builds the paste applier; reached only behind {@link #worldEditPresent}. */
            Supplier<SchemPasteApplier> applier) {

        /** A pipeline that is never present and never resolves. */
        public static SchemBackend inert() {
            // The applier supplier throws, but placeSchematic never reaches it: resolve always
            // comes back empty first.
            return new SchemBackend(() -> false, id -> Optional.empty(),
                    () -> {
                        throw new UnsupportedOperationException("No schematic backend.");
                    });
        }

        /**
         * The live pipeline: presence checks the server's plugin manager, and
         * {@code index} is read on every resolve, so a replaced map is seen.
         */
        public static SchemBackend live(Supplier<Map<String, Path>> index) {
            // The plugin manager is queried on each placement rather than once, so enabling or
            // disabling WorldEdit after construction is picked up.
            return new SchemBackend(
                    () -> Bukkit.getPluginManager().isPluginEnabled("WorldEdit")
                            || Bukkit.getPluginManager().isPluginEnabled("FastAsyncWorldEdit"),
                    id -> Optional.ofNullable(index.get().get(id)),
                    WorldEditSchemApplier::new);
        }
    }

    /**
     * Places the request's block, schematic, or structure at its position.
     *
     * @return {@code true} on success; {@code false} when the world could not
     *         be resolved, the target matched nothing, or the placement
     *         failed (each already warned).
     */
    boolean placeBlock(String name, long matchId, PlaceRequest request, Consumer<String> warn) {
        // The world lookup uses x and z as well as the alias and warns on its own; an empty result
        // needs no further message here.
        Optional<World> world = ModifierTagSinks.spawnWorld(name, "place", request.worldAlias(),
                request.x(), request.z(), warn);
        if (world.isEmpty()) {
            return false;
        }
        World target = world.get();

        try {
            // Schematic and structure requests leave before matchBlock, so their targets are never
            // read as block ids.
            if (request.kind() == PlaceRequest.Kind.SCHEMATIC) {
                return placeSchematic(name, target, request, warn);
            }
            if (request.kind() == PlaceRequest.Kind.STRUCTURE) {
                return placeStructure(name, target, request, warn);
            }
            // A null result covers both an unknown id and an item with no block form; both get the
            // same warning.
            Material material = matchBlock(request.target());
            if (material == null) {
                warn.accept("modifier \"" + name + "\" place: unknown block \"" + request.target() + "\"");
                return false;
            }
            // Floor rather than truncate, so negative coordinates name the
            // block that contains them.
            target.getBlockAt((int) Math.floor(request.x()),
                    (int) Math.floor(request.y()), (int) Math.floor(request.z())).setType(material);
            return true;
        } catch (Exception failed) {
            warn.accept("modifier \"" + name + "\" place: placement failed ("
                    + failed.getClass().getSimpleName() + ")");
            return false;
        }
    }

    /**
     * Resolves a block id against Bukkit's materials, accepting an optional
     * {@code minecraft:} prefix in any case. An id naming an item without a
     * block form and an unknown id both return {@code null}.
     */
    public static Material matchBlock(String raw) {
        String key = raw.strip();
        // The match ignores case, so "MINECRAFT:stone" and "minecraft:stone" both lose the prefix,
        // but other namespaces are passed through to matchMaterial unchanged.
        if (key.regionMatches(true, 0, "minecraft:", 0, "minecraft:".length())) {
            key = key.substring("minecraft:".length());
        }
        Material material = Material.matchMaterial(key);
        // Material.matchMaterial returns null for unknown names, so the isBlock check runs only on
        // a real material.
        return material != null && material.isBlock() ? material : null;
    }

    /**
     * Pastes the request's schematic at its block coordinates through a
     * WorldEdit-compatible plugin. Every failure warns and returns
     * {@code false}.
     */
    private boolean placeSchematic(String name, World target, PlaceRequest request, Consumer<String> warn) {
        String id = request.target().strip();
        Optional<Path> file = schems.resolve().apply(id);
        // An unknown name is reported before the WorldEdit check, so a missing schematic gets the
        // more specific message even when no plugin is present.
        if (file.isEmpty()) {
            warn.accept("modifier \"" + name + "\" place: unknown schematic \"" + request.target() + "\"");
            return false;
        }
        if (!schems.worldEditPresent().getAsBoolean()) {
            warn.accept("modifier \"" + name + "\" place: schematic \"" + request.target() + "\" needs WorldEdit or FastAsyncWorldEdit");
            return false;
        }
        try {
            // The applier is built only after the presence check passes, so no WorldEdit class is
            // touched when the plugin is absent. A failed build leaves the cache null and is
            // retried next time.
            if (cachedApplier == null) {
                cachedApplier = schems.applier().get();
            }
            // Coordinates are floored as in the block branch, so -0.5 pastes at block -1, not 0.
            cachedApplier.paste(target, file.get(),
                    (int) Math.floor(request.x()), (int) Math.floor(request.y()), (int) Math.floor(request.z()));
            return true;
        } catch (SchemPasteApplier.Failed failed) {
            warn.accept("modifier \"" + name + "\" place: schematic \"" + request.target() + "\" failed ("
                    + failed.getMessage() + ")");
            return false;
        } catch (LinkageError linkage) {
            // A WorldEdit API change surfaces here as a missing or changed symbol.
            warn.accept("modifier \"" + name + "\" place: WorldEdit API mismatch ("
                    + linkage.getMessage() + ")");
            return false;
        }
    }

    /**
     * Places the request's structure — through the worldgen route when the
     * server knows the id as a worldgen structure, from the structure manager
     * otherwise.
     */
    private boolean placeStructure(String name, World target, PlaceRequest request, Consumer<String> warn) {
        // Lower-casing runs first because namespaced keys allow only lower-case characters;
        // "Village" becomes minecraft:village.
        String id = request.target().strip().toLowerCase(Locale.ROOT);
        // An id without a namespace falls back to minecraft; NamespacedKey.fromString returns null
        // for malformed input, and that case is handled below.
        NamespacedKey key = id.contains(":") ? NamespacedKey.fromString(id) : NamespacedKey.minecraft(id);
        if (key == null) {
            warn.accept("modifier \"" + name + "\" place: unknown structure \"" + request.target() + "\"");
            return false;
        }
        // Worldgen structures take the command route; only ids the probe rejects go to the
        // structure manager.
        if (worldgenProbe.apply(key)) {
            return placeWorldgenStructure(name, target, request, key, warn);
        }

        Structure structure;
        try {
            structure = Bukkit.getStructureManager().getStructure(key);
        } catch (Exception failed) {
            // An id the structure manager refuses is not a known structure.
            structure = null;
        }
        if (structure == null) {
            warn.accept("modifier \"" + name + "\" place: unknown structure \"" + request.target() + "\"");
            return false;
        }
        try {
            // The location keeps its fractional coordinates. Entities are included, with no
            // rotation or mirror, palette 0, full integrity, and a fresh random source.
            structure.place(
                    new Location(target, request.x(), request.y(), request.z()),
                    true, StructureRotation.NONE, Mirror.NONE, 0, 1.0f, ThreadLocalRandom.current());
            return true;
        } catch (Exception failed) {
            warn.accept("modifier \"" + name + "\" place: placement failed ("
                    + failed.getClass().getSimpleName() + ")");
            return false;
        }
    }

    /**
     * Whether {@code key} names an entry of the server's structure registry;
     * any failure reading the registry counts as absent.
     */
    static boolean isWorldgenStructure(NamespacedKey key) {
        try {
            // A registry entry that is present means the key names a worldgen structure; a null
            // lookup means it does not.
            return RegistryAccess.registryAccess().getRegistry(RegistryKey.STRUCTURE).get(key) != null;
        } catch (Exception failed) {
            return false;
        }
    }

    /**
     * Maps a world's {@link World.Environment} to its dimension id; custom
     * dimensions have none and map to the empty Optional.
     */
    static Optional<String> dimensionId(World.Environment environment) {
        return switch (environment) {
            case NORMAL -> Optional.of("minecraft:overworld");
            case NETHER -> Optional.of("minecraft:the_nether");
            case THE_END -> Optional.of("minecraft:the_end");
            default -> Optional.empty();
        };
    }

    /**
     * Renders a coordinate for the dispatched place command: whole numbers
     * without a fraction, everything else in plain decimal form (no
     * scientific notation).
     */
    static String coord(double value) {
        // The finiteness check keeps infinities away from the long cast; NaN fails the floor
        // comparison and reaches BigDecimal.valueOf, which throws NumberFormatException for
        // non-finite values.
        if (value == Math.floor(value) && Double.isFinite(value)) {
            return Long.toString((long) value);
        }
        // For example, 12.50 becomes "12.5" and 1.0E-5 becomes "0.00001", so the command parser
        // never sees an exponent.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** Places a worldgen structure through {@code place structure} in the target world's dimension. */
    private static boolean placeWorldgenStructure(String name, World target, PlaceRequest request, NamespacedKey key, Consumer<String> warn) {
        // The command runs through "execute in", which needs a dimension id, so custom
        // environments cannot be addressed this way.
        Optional<String> dimension = dimensionId(target.getEnvironment());
        if (dimension.isEmpty()) {
            warn.accept("modifier \"" + name + "\" place: custom dimensions need a raw place command for structure \""
                    + request.target() + "\"");
            return false;
        }
        int y = (int) Math.floor(request.y());
        // The range is half-open: max height itself is outside the world, min height is inside.
        if (y < target.getMinHeight() || y >= target.getMaxHeight()) {
            warn.accept("modifier \"" + name + "\" place: y " + y + " is outside the world");
            return false;
        }
        // The command is built from the raw coordinates rather than the floored ones, so a
        // fractional position reaches the command parser as-is.
        boolean placed = QuietConsoleDispatch.dispatchResult(
                "execute in " + target.getKey() + " positioned " + coord(request.x()) + " "
                        + coord(request.y()) + " " + coord(request.z()) + " run place structure " + key);
        if (!placed) {
            // The command reports no reason back.
            warn.accept("modifier \"" + name + "\" place: placement failed");
            return false;
        }
        return true;
    }
}
