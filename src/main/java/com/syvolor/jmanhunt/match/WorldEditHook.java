package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.TagFill;
import com.syvolor.jmanhunt.command.TagItems;
import com.syvolor.jmanhunt.command.TagReplace;
import com.syvolor.jmanhunt.core.JManhuntLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * Routes the tag area edits ({@link com.syvolor.jmanhunt.command.TagFill}, {@link
 * com.syvolor.jmanhunt.command.TagReplace}) through one of two paths:
 *
 * <ol>
 *   <li><b>WorldEdit / FastAsyncWorldEdit</b> — when such a plugin is enabled,
 *       every edit whose cuboid holds at most {@value #WE_MAX} blocks goes
 *       through the WorldEdit API;</li>
 *   <li><b>the direct Bukkit path</b> — a cuboid bigger than that, an edit the
 *       WorldEdit path failed on, or any edit when no such plugin is present.</li>
 * </ol>
 *
 * A cuboid past {@value #VANILLA_LIMIT} blocks is shrunk to at most
 * {@value #VANILLA_LIMIT} blocks before the direct path writes it. Warnings are
 * logged once per match.
 *
 * <p>This class names no WorldEdit class: every call onto the WorldEdit API is
 * isolated in a {@link WorldEditApplier}, so the class still links and runs its
 * direct edits on a server without WorldEdit.
 */
public final class WorldEditHook {

    /** Edits up to this many blocks go through the WorldEdit API. */
    public static final int WE_MAX = 500_000;

    /** The largest cuboid the direct Bukkit path writes (a 32^3 region) — past this it is shrunk. */
    public static final int VANILLA_LIMIT = 32_768;

    /** The injectable environment. */
    public record Backend(
            BooleanSupplier worldEditPresent,
            Function<String, Optional<World>> worlds,
            Consumer<String> warn,
            Consumer<String> info,
            Supplier<WorldEditApplier> applier
    ) {
    }

    /**
     * Holds only the WorldEdit applier interface and the Bukkit applier, so no WorldEdit class is
     * named here and the hook still links on a server without the plugin.
     */
    private final Backend backend;
    private final BukkitFillApplier vanilla = new BukkitFillApplier();
    /**
     * Per match id, the warning texts already sent; a repeated message in the same match is
     * dropped, so a modifier firing every tick logs its problem once.
     */
    private final Map<Long, Set<String>> warned = new HashMap<>();
    /**
     * Keys are "matchId:W" or "matchId:V", so each path is announced once per match; clearMatch
     * relies on this prefix shape.
     */
    private final Set<String> pathLogged = new HashSet<>();
    /**
     * Built lazily on the first WorldEdit edit and reused afterwards; it is never built while the
     * plugin is absent or while every edit is larger than WE_MAX.
     */
    private WorldEditApplier cachedApplier;

    public WorldEditHook(Backend backend) {
        this.backend = backend;
    }

    /**
     * Build the live backend. The WorldEdit presence check is a plugin-presence
     * flag, never a class reference.
     */
    static Backend liveBackend(Supplier<JManhuntLogger> log) {
        // The presence check asks the plugin manager by name, so deciding the path loads no
        // WorldEdit class.
        return new Backend(
                () -> Bukkit.getPluginManager().isPluginEnabled("WorldEdit")
                        || Bukkit.getPluginManager().isPluginEnabled("FastAsyncWorldEdit"),
                ref -> TeleportService.resolveWorld(ref, Bukkit.getWorlds()),
                msg -> log.get().warning(msg),
                msg -> log.get().info(msg),
                WorldEditSessionApplier::new);
    }

    public void fill(TagFill.FillRequest request, String modifierId, long matchId) {
        World world = backend.worlds().apply(request.world()).orElse(null);
        if (world == null) {
            warnOnce(matchId, "Tag <fill> found no world '" + request.world() + "'.");
            return;
        }
        // Material.matchMaterial yields null for an unknown id, and a known id can still be an
        // item; both are rejected here, before any path runs.
        Material type = Material.matchMaterial(TagItems.normalizeMaterialKey(request.block()));
        if (type == null || !type.isBlock()) {
            warnOnce(matchId, "Tag <fill> needs a block id, got '" + request.block() + "'.");
            return;
        }
        // The volume is measured on the requested cuboid before any shrinking, and it decides both
        // the WorldEdit cap and the later shrink.
        long volume = volume(request);
        // A false return from the WorldEdit path falls through to the direct fill, so every failed
        // WorldEdit edit is retried once through Bukkit.
        if (backend.worldEditPresent().getAsBoolean() && volume <= WE_MAX) {
            if (tryWorldEditFill(world, request, type, modifierId, matchId)) {
                return;
            }
        }
        fillDirect(world, request, type, modifierId, matchId, volume);
    }

    /**
     * The WorldEdit-API path. Returns {@code false} only on a failure worth a
     * direct fallback — a missing {@code FullCubeMask} is downgraded in place
     * and reported as success.
     */
    private boolean tryWorldEditFill(World world, TagFill.FillRequest request,
                                      Material type, String modifierId, long matchId) {
        try {
            // Not synchronized, so only one thread may call this.
            if (cachedApplier == null) {
                cachedApplier = backend.applier().get();
            }
            cachedApplier.fill(world,
                    request.x1(), request.y1(), request.z1(),
                    request.x2(), request.y2(), request.z2(),
                    type, request.mode(), request.hollow(), WE_MAX);
            logPath(matchId, true, "fill");
            return true;
        } catch (WorldEditApplier.MaskUnavailable absent) {
            warnOnce(matchId, "Modifier '" + modifierId + "' uses replace_non_block, "
                    + "but this WorldEdit/FAWE build lacks the full-cube mask; "
                    + "used a native unmasked set instead.");
            logPath(matchId, true, "fill");
            return true;
        } catch (WorldEditApplier.Failed failed) {
            warnOnce(matchId, "WorldEdit fill failed (" + failed.getMessage()
                    + "); using the direct fill.");
            return false;
        } catch (LinkageError mismatch) {
            // A WorldEdit build whose API moved: the call site never links, the
            // edit still lands through the direct path.
            warnOnce(matchId, "WorldEdit API mismatch (" + mismatch.getMessage()
                    + "); using the direct fill.");
            return false;
        }
    }

    /** The direct Bukkit fill, shrunk to {@link #VANILLA_LIMIT} blocks and always in {@code set} mode. */
    private void fillDirect(World world, TagFill.FillRequest request, Material type,
                             String modifierId, long matchId, long volume) {
        TagFill.FillRequest usable = request;
        // Example: a 100x100x100 request is 1,000,000 blocks, past WE_MAX, so it comes here and is
        // shrunk to a centered box of at most 32,768 blocks.
        if (volume > VANILLA_LIMIT) {
            usable = shrinkToLimit(request, VANILLA_LIMIT);
            warnOnce(matchId, "Tag <fill> covers " + volume + " blocks; shrunk to "
                    + volume(usable) + " for the direct fill.");
        }
        // Bounds are checked after the shrink, so a huge request whose corners lie outside the
        // world can still pass once its centered box fits.
        if (!inBounds(world, usable)) {
            warnOnce(matchId, "Tag <fill> coords are outside the world.");
            return;
        }
        // The direct path never masks, so replace_non_block is rewritten as set and also
        // overwrites full cubes.
        if (usable.mode() == TagFill.FillMode.REPLACE_NON_BLOCK) {
            warnOnce(matchId, "Modifier '" + modifierId + "' uses replace_non_block "
                    + "on the direct fill; WorldEdit or FastAsyncWorldEdit is preferred. "
                    + "Falling back to set: masked replacement block-by-block is too laggy.");
            usable = new TagFill.FillRequest(usable.world(), usable.x1(), usable.y1(), usable.z1(),
                    usable.x2(), usable.y2(), usable.z2(), usable.block(),
                    TagFill.FillMode.SET, usable.hollow());
        }
        // The path is logged before the write, so the log still names this path even when the
        // write fails.
        logPath(matchId, false, "fill");
        try {
            vanilla.fill(world,
                    usable.x1(), usable.y1(), usable.z1(),
                    usable.x2(), usable.y2(), usable.z2(),
                    type, usable.mode(), usable.hollow(), VANILLA_LIMIT);
        } catch (WorldEditApplier.Failed failed) {
            warnOnce(matchId, failed.getMessage());
        }
    }

    public void replace(TagReplace.ReplaceRequest request, String modifierId, long matchId) {
        World world = backend.worlds().apply(request.world()).orElse(null);
        if (world == null) {
            warnOnce(matchId, "Tag <replace> found no world '" + request.world() + "'.");
            return;
        }
        Material source = Material.matchMaterial(TagItems.normalizeMaterialKey(request.source()));
        if (source == null || !source.isBlock()) {
            warnOnce(matchId, "Tag <replace> needs a source block id, got '"
                    + request.source() + "'.");
            return;
        }
        Material target = Material.matchMaterial(TagItems.normalizeMaterialKey(request.target()));
        if (target == null || !target.isBlock()) {
            warnOnce(matchId, "Tag <replace> needs a target block id, got '"
                    + request.target() + "'.");
            return;
        }
        // A replace has no mode or hollow flag, so it is measured and shrunk through its fill
        // view.
        long volume = volume(asFill(request));
        if (backend.worldEditPresent().getAsBoolean() && volume <= WE_MAX) {
            if (tryWorldEditReplace(world, request, source, target, matchId)) {
                return;
            }
        }
        // The fill view is built again here, with the same corners as the one measured above.
        replaceDirect(world, request, source, target, matchId, volume, asFill(request));
    }

    /**
     * The WorldEdit-API replace path. Returns {@code false} on failure, after a
     * warning, so the direct replace runs instead.
     */
    private boolean tryWorldEditReplace(World world, TagReplace.ReplaceRequest request,
                                         Material source, Material target, long matchId) {
        try {
            if (cachedApplier == null) {
                cachedApplier = backend.applier().get();
            }
            cachedApplier.replace(world,
                    request.x1(), request.y1(), request.z1(),
                    request.x2(), request.y2(), request.z2(),
                    source, target, WE_MAX);
            logPath(matchId, true, "replace");
            return true;
        } catch (WorldEditApplier.Failed failed) {
            warnOnce(matchId, "WorldEdit replace failed (" + failed.getMessage()
                    + "); using the direct replace.");
            return false;
        } catch (LinkageError mismatch) {
            warnOnce(matchId, "WorldEdit API mismatch (" + mismatch.getMessage()
                    + "); using the direct replace.");
            return false;
        }
    }

    /**
     * The direct Bukkit replace. Shrinks against the same cap as the direct fill.
     */
    private void replaceDirect(World world, TagReplace.ReplaceRequest request,
                                Material source, Material target, long matchId,
                                long volume, TagFill.FillRequest asFillRegion) {
        TagReplace.ReplaceRequest usable = request;
        if (volume > VANILLA_LIMIT) {
            TagFill.FillRequest shrunk = shrinkToLimit(asFillRegion, VANILLA_LIMIT);
            usable = withCorners(request, shrunk);
            warnOnce(matchId, "Tag <replace> covers " + volume + " blocks; shrunk to "
                    + volume(shrunk) + " for the direct replace.");
        }
        if (!inBounds(world, asFill(usable))) {
            warnOnce(matchId, "Tag <replace> coords are outside the world.");
            return;
        }
        logPath(matchId, false, "replace");
        try {
            vanilla.replace(world,
                    usable.x1(), usable.y1(), usable.z1(),
                    usable.x2(), usable.y2(), usable.z2(),
                    source, target, VANILLA_LIMIT);
        } catch (WorldEditApplier.Failed failed) {
            warnOnce(matchId, failed.getMessage());
        }
    }

    /** The fill view of a replace request — the shrink and volume helpers take it. */
    private static TagFill.FillRequest asFill(TagReplace.ReplaceRequest request) {
        // The block, mode and hollow values are placeholders; only the world and the corners are
        // read by the helpers.
        return new TagFill.FillRequest(request.world(),
                request.x1(), request.y1(), request.z1(),
                request.x2(), request.y2(), request.z2(),
                request.source(), TagFill.FillMode.SET, false);
    }

    /** A replace request carrying a shrunk corner pair. */
    private static TagReplace.ReplaceRequest withCorners(TagReplace.ReplaceRequest request,
                                                          TagFill.FillRequest shrunk) {
        return new TagReplace.ReplaceRequest(request.world(),
                shrunk.x1(), shrunk.y1(), shrunk.z1(),
                shrunk.x2(), shrunk.y2(), shrunk.z2(),
                request.source(), request.target());
    }

    /** Forget per-match state (warnings and path log lines) when a match ends. */
    public void clearMatch(long matchId) {
        warned.remove(matchId);
        // The colon after the id keeps match 1 from clearing keys that belong to match 12.
        pathLogged.removeIf(key -> key.startsWith(matchId + ":"));
    }

    /**
     * Shrink a cuboid down to at most {@code limit} blocks, keeping its center
     * and roughly its proportions. Returns the request unchanged when already
     * small enough.
     */
    static TagFill.FillRequest shrinkToLimit(TagFill.FillRequest request, int limit) {
        int minX = Math.min(request.x1(), request.x2());
        int minY = Math.min(request.y1(), request.y2());
        int minZ = Math.min(request.z1(), request.z2());
        int maxX = Math.max(request.x1(), request.x2());
        int maxY = Math.max(request.y1(), request.y2());
        int maxZ = Math.max(request.z1(), request.z2());
        // The widths are taken as long, so maxX - minX cannot overflow when the corners sit near
        // the int limits.
        long dx = (long) maxX - minX + 1;
        long dy = (long) maxY - minY + 1;
        long dz = (long) maxZ - minZ + 1;
        if (dx * dy * dz <= limit) {
            return request;
        }
        // Scaling all three axes by the cube root of limit/volume keeps the proportions. Example:
        // 64x64x64 with a limit of 32,768 gives a factor of 0.5 and a 32x32x32 box.
        double factor = Math.cbrt((double) limit / ((double) dx * dy * dz));
        // Each axis is truncated and kept at least 1, so a thin slab stays at least one block
        // thick.
        int nx = (int) Math.max(1L, (long) (dx * factor));
        int ny = (int) Math.max(1L, (long) (dy * factor));
        int nz = (int) Math.max(1L, (long) (dz * factor));
        // Rounding can leave the box over the cap; trim the widest axis down.
        while ((long) nx * ny * nz > limit) {
            if (nx >= ny && nx >= nz) {
                nx--;
            } else if (ny >= nz) {
                ny--;
            } else {
                nz--;
            }
        }
        // Half of the removed width is cut from each side, so the box stays centered; with an odd
        // remainder the extra block is dropped from the high side.
        int loX = minX + (int) ((dx - nx) / 2);
        int loY = minY + (int) ((dy - ny) / 2);
        int loZ = minZ + (int) ((dz - nz) / 2);
        return new TagFill.FillRequest(request.world(),
                loX, loY, loZ, loX + nx - 1, loY + ny - 1, loZ + nz - 1,
                request.block(), request.mode(), request.hollow());
    }

    /** The cuboid's volume in blocks, each side clamped so the product cannot overflow. */
    private static long volume(TagFill.FillRequest request) {
        // A side of 1,000,001 cubes to about 1e18, which is still below Long.MAX_VALUE, so the
        // product cannot overflow.
        long dx = Math.min(Math.abs((long) request.x2() - request.x1()) + 1, 1_000_001L);
        long dy = Math.min(Math.abs((long) request.y2() - request.y1()) + 1, 1_000_001L);
        long dz = Math.min(Math.abs((long) request.z2() - request.z1()) + 1, 1_000_001L);
        return dx * dy * dz;
    }

    /** Whether both corners lie within the world's height range and the world border coordinates. */
    private static boolean inBounds(World world, TagFill.FillRequest request) {
        int minY = world.getMinHeight();
        // getMaxHeight is exclusive, so the highest buildable y is one less.
        int maxY = world.getMaxHeight() - 1;
        return request.y1() >= minY && request.y1() <= maxY
                && request.y2() >= minY && request.y2() <= maxY
                && Math.abs((long) request.x1()) <= 30_000_000
                && Math.abs((long) request.x2()) <= 30_000_000
                && Math.abs((long) request.z1()) <= 30_000_000
                && Math.abs((long) request.z2()) <= 30_000_000;
    }

    /**
     * Log which path an edit ran, once per match per path (WorldEdit or direct).
     */
    private void logPath(long matchId, boolean worldEdit, String tag) {
        // Set.add returns false when the key is already present, so the line is logged at most
        // once per match and path.
        if (!pathLogged.add(matchId + ":" + (worldEdit ? 'W' : 'V'))) {
            return;
        }
        if (worldEdit) {
            backend.info().accept("A WorldEdit-compatible plugin is present; <" + tag
                    + "> edits up to " + WE_MAX + " blocks use the WorldEdit API.");
        } else if (backend.worldEditPresent().getAsBoolean()) {
            backend.info().accept("A <" + tag + "> edit exceeded " + WE_MAX
                    + " blocks; using the direct " + tag + ".");
        } else {
            backend.info().accept("Neither WorldEdit nor FastAsyncWorldEdit is installed; <"
                    + tag + "> edits use the direct " + tag + ".");
        }
    }

    private void warnOnce(long matchId, String message) {
        // The message set is keyed by exact text, so messages that embed a volume or an exception
        // message count as distinct.
        if (warned.computeIfAbsent(matchId, id -> new HashSet<>()).add(message)) {
            backend.warn().accept(message);
        }
    }
}
