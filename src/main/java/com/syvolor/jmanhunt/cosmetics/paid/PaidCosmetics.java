/*
 * Serves the cosmetics backend by joining five parts: a ledger of each player's unlocks, equips
 * and fx mode, a catalogue built from the live config, an fx drawer, an xp and drop tracker, and a
 * menu. Ownership is decided in one place from ledger unlocks, the cosmetic's owner permission and
 * the ranks the player holds; reads, writes and effect hooks all go through it. Each effect hook
 * resolves the owned cosmetic the player wears in one slot and passes it to the drawer with a
 * location, the player's yaw and a match id (-1 outside a match). A reload drops the cached
 * catalogue and the ledger's cached states, so both are rebuilt on their next read.
 */
package com.syvolor.jmanhunt.cosmetics.paid;

import com.syvolor.jmanhunt.compass.CompassStatus;
import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.cosmetics.CosmeticId;
import com.syvolor.jmanhunt.cosmetics.CosmeticLockedVisibility;
import com.syvolor.jmanhunt.cosmetics.CosmeticSlot;
import com.syvolor.jmanhunt.cosmetics.CosmeticView;
import com.syvolor.jmanhunt.cosmetics.CosmeticsBackend;
import com.syvolor.jmanhunt.cosmetics.CosmeticsConfig;
import com.syvolor.jmanhunt.cosmetics.EffectDeps;
import com.syvolor.jmanhunt.cosmetics.FxMode;
import com.syvolor.jmanhunt.cosmetics.RankView;
import com.syvolor.jmanhunt.cosmetics.RaritySection;
import com.syvolor.jmanhunt.cosmetics.XpDropDeps;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.lobby.config.PlayersSettingsFacade;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.message.CosmeticLocale;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.player.Role;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * The content edition's cosmetics engine: the catalogue of {@code advanced/cosmetics.yml}, each
 * player's unlocks, equips and xp, the particle effects of every slot, and the match drops of
 * {@code match-drops.yml}. Built by {@link com.syvolor.jmanhunt.cosmetics.CosmeticHooks} only when
 * the edition allows content.
 */
public final class PaidCosmetics implements CosmeticsBackend {

    /** Blocks a player walks between two footstep draws. */
    private static final double TRAIL_SPACING = 0.5;
    /**
     * Config key for the locked-visibility choice, read again from the effects config each time
     * the menu asks for it.
     */
    private static final String LOCKED_VISIBILITY = "settings.players.lounge.cosmetics.locked-visibility";

    /**
     * Everything the engine is built from.
     *
     * @param config supplies the live cosmetics config
     * @param states the engine state repository, or null when it could not open
     * @param messages the player-message service
     * @param gui the GUI service
     * @param bukkitLog minecraft-side logging
     * @param warn the plugin's warning sink
     * @param effects the effect dependencies
     * @param rewards the xp drop dependencies
     * @param players the player settings facade
     * @param dataFolder the plugin data folder
     * @param resources loads bundled resources by jar path
     * @param tasks the runtime scheduler
     */
    public record CosmeticsDeps(Supplier<CosmeticsConfig> config, EngineStateRepository states,
                                MessageService messages, GuiService gui, Logger bukkitLog, Consumer<String> warn,
                                EffectDeps effects, XpDropDeps rewards, PlayersSettingsFacade players,
                                Path dataFolder, Function<String, InputStream> resources, TaskScheduler tasks) {
    }

    /**
     * Kept so later calls can reach the config supplier, scheduler-free services and the match
     * query.
     */
    private final CosmeticsDeps deps;
    private final CosmeticLedger ledger;
    private final CosmeticFx fx;
    private final CosmeticProgress progress;
    private final CosmeticMenu menu;
    /**
     * Where each player's last footstep anchor was set; a concurrent map because moves, teleports
     * and quits all write it, and it is cleared on evict and on teleport.
     */
    private final Map<UUID, Location> lastTrail = new ConcurrentHashMap<>();
    /**
     * Null means the next catalog() builds it anew; guarded by the synchronized catalog() and
     * reload().
     */
    private CosmeticCatalog catalog;

    /**
     * Builds the engine and its state tables.
     *
     * @param deps everything the engine is built from
     */
    public PaidCosmetics(final CosmeticsDeps deps) {
        this.deps = deps;
        this.ledger = new CosmeticLedger(deps.states(), deps.warn());
        // The method reference lets the drawer read each player's stored fx mode at draw time
        // rather than once here.
        this.fx = new CosmeticFx(deps.effects(), this::fxMode, deps.warn());
        this.progress = new CosmeticProgress(this, deps.rewards(), deps.effects(), deps.messages());
        this.menu = new CosmeticMenu(this, deps.messages(), deps.gui(), () -> {
            // Evaluated on every call, so a changed config applies without rebuilding the menu; a
            // missing config or value reaches parse as null.
            final Object raw = deps.effects().config() == null ? null : deps.effects().config().getValue(LOCKED_VISIBILITY);
            return CosmeticLockedVisibility.parse(raw == null ? null : raw.toString());
        });
    }

    // ---------------------------------------------------------------- package seams

    CosmeticLedger ledger() {
        return this.ledger;
    }

    /** The catalogue of the live config, rebuilt after a reload. */
    synchronized CosmeticCatalog catalog() {
        final CosmeticsConfig config = this.deps.config().get();
        // Compares by identity: a new catalogue is built only when the supplier hands back a
        // different config object, or after reload() cleared it.
        if (this.catalog == null || this.catalog.config() != config) this.catalog = new CosmeticCatalog(config, this.deps.warn());
        return this.catalog;
    }

    /** Owned: unlocked, held through its owner leaf, or granted by a rank the player holds (default for all). */
    boolean owns(final Player player, final CosmeticCatalog.Cosmetic cosmetic) {
        // Checked first because they need no rank scan: an unlock stored under the formatted id,
        // or the per-cosmetic owner permission.
        if (this.ledger.state(player.getUniqueId()).unlocked.contains(cosmetic.id().format())
                || player.hasPermission(cosmetic.id().ownerLeaf())) return true;
        for (final CosmeticCatalog.Rank rank : this.catalog().ranks()) {
            // The rank keyed "default" applies to every player whatever their permissions; any
            // other rank needs its node.
            if ((rank.key().equals("default") || player.hasPermission(rank.node())) && rank.grants(cosmetic)) return true;
        }
        return false;
    }

    /** Obtainable: owned already, or allowed by its leaf permission. */
    boolean obtainable(final Player player, final CosmeticCatalog.Cosmetic cosmetic) {
        // Uses the plain leaf permission, not the owner leaf, so a player may be allowed to unlock
        // a cosmetic without owning it.
        return this.owns(player, cosmetic) || player.hasPermission(cosmetic.id().leaf());
    }

    /** The cosmetic's name and lore in one language: the locale entry, else the id's name. */
    static CosmeticLocale locale(final CosmeticCatalog.Cosmetic cosmetic, final MessagesConfig texts) {
        // Looks the entry up category, then sub, then name, stopping at the first missing level;
        // an entry with a blank name also falls back.
        final CosmeticId id = cosmetic.id();
        final var names = texts.getCosmetics().getNames();
        final var subs = names == null ? null : names.get(id.category());
        final var leaves = subs == null ? null : subs.get(id.sub());
        final CosmeticLocale found = leaves == null ? null : leaves.get(id.name());
        if (found != null && found.getName() != null && !found.getName().isBlank()) return found;
        // Fallback name from the id: "blue-flame" becomes "blue flame", then "Blue flame", with
        // empty lore.
        final String plain = id.name().replace('-', ' ');
        return new CosmeticLocale(plain.substring(0, 1).toUpperCase(Locale.ROOT) + plain.substring(1), "");
    }

    /** The rarity-coloured display name in one language, per the name-format text. */
    String displayName(final CosmeticCatalog.Cosmetic cosmetic, final MessagesConfig texts) {
        // When the rarity has no section, the colour is left empty and the rarity key itself is
        // shown as its name.
        final RaritySection rarity = this.catalog().rarity(cosmetic.rarity());
        return texts.getCosmetics().getNameFormat()
                .replace("{rarity-color}", rarity == null ? "" : rarity.getColor())
                .replace("{name}", locale(cosmetic, texts).getName())
                .replace("{rarity}", rarity == null ? cosmetic.rarity().key() : rarity.getName());
    }

    /** The owned cosmetic a player has in one slot, if any. */
    Optional<CosmeticCatalog.Cosmetic> worn(final Player player, final CosmeticSlot slot) {
        final String id = this.ledger.state(player.getUniqueId()).equipped.get(slot);
        // A stored id counts only if it still resolves, sits in this slot and is still owned, so a
        // stale equip after a reload or a lost permission draws nothing, though it stays in the
        // ledger.
        return id == null ? Optional.empty() : this.catalog().find(id).filter(it -> it.slot() == slot && this.owns(player, it));
    }

    // ---------------------------------------------------------------- catalogue reads

    @Override
    public void openMenu(final Player player) {
        this.menu.openRoot(player);
    }

    @Override
    public Optional<CosmeticView> view(final String id) {
        // Empty for an id the current catalogue does not know.
        return this.catalog().find(id).map(this::viewOf);
    }

    @Override
    public List<CosmeticView> allViews() {
        final List<CosmeticView> views = new ArrayList<>();
        for (final CosmeticCatalog.Cosmetic cosmetic : this.catalog().all()) views.add(this.viewOf(cosmetic));
        return views;
    }

    private CosmeticView viewOf(final CosmeticCatalog.Cosmetic cosmetic) {
        // Names come from the server's own message config, not any one player's language.
        final MessagesConfig texts = this.deps.messages().serverConfig();
        final CosmeticLocale locale = locale(cosmetic, texts);
        return new CosmeticView(cosmetic.id().format(), locale.getName(), locale.getLore(), cosmetic.rarity().key(),
                cosmetic.slot(), cosmetic.kind(), this.displayName(cosmetic, texts));
    }

    @Override
    public List<RankView> rankViews() {
        final List<RankView> views = new ArrayList<>();
        for (final CosmeticCatalog.Rank rank : this.catalog().ranks()) {
            // A linked set keeps the section's order, normalises each id through format and drops
            // duplicates; raw ids that fail to parse are skipped.
            final Set<String> ids = new LinkedHashSet<>();
            int count = 0;
            if (rank.section() != null) {
                for (final String raw : rank.section().getIds()) CosmeticId.parse(raw).ifPresent(id -> ids.add(id.format()));
            }
            // Counts every catalogue cosmetic the rank grants, so a rarity-wide grant is included
            // alongside listed ids.
            for (final CosmeticCatalog.Cosmetic cosmetic : this.catalog().all()) if (rank.grants(cosmetic)) count++;
            // A rank with no section reports -1 for its rarity grant.
            views.add(new RankView(rank.key(), rank.node(), Set.copyOf(ids),
                    rank.section() == null ? -1 : rank.section().getAllOfRarity(), count));
        }
        return views;
    }

    @Override
    public boolean owns(final Player player, final String id) {
        // A null player or an unknown id answers false rather than failing.
        return player != null && this.catalog().find(id).map(it -> this.owns(player, it)).orElse(false);
    }

    @Override
    public boolean obtainable(final Player player, final String id) {
        return player != null && this.catalog().find(id).map(it -> this.obtainable(player, it)).orElse(false);
    }

    @Override
    public Set<String> ownedIds(final UUID playerId) {
        final Set<String> owned = new LinkedHashSet<>();
        final Player online = Bukkit.getPlayer(playerId);
        for (final CosmeticCatalog.Cosmetic cosmetic : this.catalog().all()) {
            // Offline players have no permissions to read, so only their unlocks count.
            final boolean has = online != null ? this.owns(online, cosmetic)
                    : this.ledger.state(playerId).unlocked.contains(cosmetic.id().format());
            if (has) owned.add(cosmetic.id().format());
        }
        return owned;
    }

    @Override
    public Optional<String> equipped(final UUID playerId, final CosmeticSlot slot) {
        final String id = this.ledger.state(playerId).equipped.get(slot);
        // Unlike worn(), ownership is not checked here, only that the id still resolves and
        // belongs to this slot; the stored id string is returned.
        return id == null ? Optional.empty() : this.catalog().find(id).filter(it -> it.slot() == slot).map(it -> id);
    }

    @Override
    public Map<CosmeticSlot, String> equippedAll(final UUID playerId) {
        final Map<CosmeticSlot, String> all = new EnumMap<>(CosmeticSlot.class);
        // Slots come back in enum order, and slots with nothing valid equipped are left out.
        for (final CosmeticSlot slot : CosmeticSlot.values()) this.equipped(playerId, slot).ifPresent(id -> all.put(slot, id));
        return all;
    }

    /**
     * The fx mode stored with the player's cosmetic state; ALL until one is stored.
     */
    @Override
    public FxMode fxMode(final UUID playerId) {
        return this.ledger.state(playerId).fx;
    }

    // ---------------------------------------------------------------- writes

    @Override
    public UnlockResult unlock(final Player player, final String id) {
        final Optional<CosmeticCatalog.Cosmetic> found = this.catalog().find(id);
        // A null player reports UNKNOWN_ID too; ownership is tested before obtainability, so an
        // owned cosmetic never reaches NOT_OBTAINABLE.
        if (found.isEmpty() || player == null) return UnlockResult.UNKNOWN_ID;
        if (this.owns(player, found.get())) return UnlockResult.ALREADY_OWNED;
        if (!this.obtainable(player, found.get())) return UnlockResult.NOT_OBTAINABLE;
        this.ledger.unlock(player.getUniqueId(), found.get().id().format());
        return UnlockResult.UNLOCKED;
    }

    @Override
    public RemoveResult remove(final UUID playerId, final String id) {
        final Optional<CosmeticCatalog.Cosmetic> found = this.catalog().find(id);
        if (found.isEmpty()) return RemoveResult.UNKNOWN_ID;
        final CosmeticCatalog.Cosmetic cosmetic = found.get();
        // Only a stored unlock can be revoked; a cosmetic held purely through a rank or permission
        // reports NOT_OWNED.
        if (!this.ledger.revoke(playerId, cosmetic.id().format())) return RemoveResult.NOT_OWNED;
        // A removed cosmetic leaves its slot, unless a rank or permission still owns it.
        final Player online = Bukkit.getPlayer(playerId);
        // Unequips only when this id is the one in its slot; an offline player is always
        // unequipped, since their permissions cannot be read.
        if (cosmetic.id().format().equals(this.ledger.state(playerId).equipped.get(cosmetic.slot()))
                && (online == null || !this.owns(online, cosmetic))) this.ledger.unequip(playerId, cosmetic.slot());
        return RemoveResult.REMOVED;
    }

    @Override
    public EquipResult equip(final Player player, final String id) {
        final Optional<CosmeticCatalog.Cosmetic> found = this.catalog().find(id);
        if (found.isEmpty() || player == null) return EquipResult.UNKNOWN_ID;
        if (!this.owns(player, found.get())) return EquipResult.NOT_OWNED;
        // The ledger keeps one id per slot, so this takes the place of whatever that slot held.
        this.ledger.equip(player.getUniqueId(), found.get().slot(), found.get().id().format());
        return EquipResult.EQUIPPED;
    }

    @Override
    public UnequipResult unequip(final UUID playerId, final CosmeticSlot slot) {
        return this.ledger.unequip(playerId, slot) ? UnequipResult.CLEARED : UnequipResult.EMPTY;
    }

    @Override
    public void warm(final UUID playerId) {
        // Called only so the ledger holds the player's state before it is first needed.
        this.ledger.state(playerId);
    }

    @Override
    public void evict(final UUID playerId) {
        // Drops all three per-player caches, so a returning player starts with a fresh trail
        // anchor and spot.
        this.ledger.evict(playerId);
        this.lastTrail.remove(playerId);
        this.progress.forgetSpot(playerId);
    }

    /** Rebuilds the catalogue from the reloaded file and re-reads every player's state. */
    @Override
    public synchronized void reload() {
        // Clearing rather than rebuilding forces the next catalog() to build even when the config
        // object is unchanged.
        this.catalog = null;
        this.ledger.clear();
    }

    // ---------------------------------------------------------------- effects

    /** Draws the floor, aura and wings of every player outside a match. */
    @Override
    public void tickLobby() {
        // The config is read once per tick and shared by every draw below.
        final CosmeticsConfig config = this.catalog().config();
        for (final Player player : Bukkit.getOnlinePlayers()) {
            // Players in a match are skipped; their effects come from the match hooks instead.
            if (this.matchOf(player.getUniqueId()) >= 0) continue;
            for (final CosmeticSlot slot : CosmeticSlot.inCategory("lobby")) {
                this.worn(player, slot).ifPresent(it -> this.fx.draw(it, config.getTracingRoots(),
                        player.getLocation(), player.getLocation().getYaw(), player.getUniqueId(), -1L));
            }
        }
    }

    @Override
    public void onMove(final Player player, final Location to) {
        // Example: anchor at x=0; a move to x=0.3 draws nothing, a move to x=0.5 draws and moves
        // the anchor there.
        final Location last = this.lastTrail.get(player.getUniqueId());
        // No anchor, or a different world, always resets the anchor, since distance is only
        // measured within one world.
        if (last == null || last.getWorld() != to.getWorld() || last.distance(to) >= TRAIL_SPACING) {
            this.lastTrail.put(player.getUniqueId(), to.clone());
            // The first move after a reset only sets the anchor, so no footstep appears where the
            // player merely arrived.
            if (last != null) this.drawWorn(player, CosmeticSlot.FOOTSTEPS, to);
        }
        // Progress sees every move, not just the spaced ones.
        this.progress.onMove(player, to);
    }

    @Override
    public void onCompassRefresh(final Player player, final CompassStatus status, final Location to) {
        // A lost signal plays the bad-signal effect instead.
        if (status != null && status.badSignal()) return;
        // A refresh with no target location plays at the player.
        this.drawWorn(player, CosmeticSlot.COMPASS_REFRESH, to == null ? player.getLocation() : to);
    }

    @Override
    public void onCompassInHand(final Player player) {
        this.drawWorn(player, CosmeticSlot.COMPASS_HAND, player.getLocation());
    }

    @Override
    public void onAnalysisStart(final Player player) {
        this.drawWorn(player, CosmeticSlot.COMPASS_ANALYSIS, player.getLocation());
    }

    @Override
    public void onAnalysisTick(final Player player) {
        // Start and each tick use the same slot, so the analysis effect repeats for as long as
        // ticks arrive.
        this.drawWorn(player, CosmeticSlot.COMPASS_ANALYSIS, player.getLocation());
    }

    @Override
    public void onBadSignal(final Player player) {
        this.drawWorn(player, CosmeticSlot.COMPASS_BADSIGNAL, player.getLocation());
    }

    /** The killer's final-kill highlight for an elimination, falling back to their kill highlight. */
    @Override
    public void onKill(final long matchId, final Player killer, final Player victim, final Location location, final boolean finalKill) {
        // On a final kill, a killer with no final-kill cosmetic falls back to their kill cosmetic.
        final Optional<CosmeticCatalog.Cosmetic> worn = finalKill
                ? this.worn(killer, CosmeticSlot.FINAL_KILL).or(() -> this.worn(killer, CosmeticSlot.KILL))
                : this.worn(killer, CosmeticSlot.KILL);
        // Drawn at the kill location but turned by the killer's yaw.
        worn.ifPresent(it -> this.fx.draw(it, this.catalog().config().getTracingRoots(), location,
                killer.getLocation().getYaw(), killer.getUniqueId(), matchId));
    }

    @Override
    public void onMourn(final long matchId, final Player victim, final Location location) {
        this.worn(victim, CosmeticSlot.MOURN).ifPresent(it -> this.fx.draw(it, this.catalog().config().getTracingRoots(),
                location, victim.getLocation().getYaw(), victim.getUniqueId(), matchId));
    }

    /** Every online winner plays their win effect; the mvp and the side leaders their celebration. */
    @Override
    public void onCelebrate(final long matchId, final Role winner, final UUID mvpId, final UUID hunterLeaderId,
            final UUID runnerLeaderId) {
        // With no match query or no winning side, win effects are skipped, yet celebrations still
        // run.
        final MatchQuery matches = this.deps.effects().matches().get();
        if (matches != null && winner != null) {
            for (final Player player : matches.onlineParticipants(matchId)) {
                if (this.deps.effects().states().role(player.getUniqueId()) == winner) this.drawWorn(player, CosmeticSlot.WIN, player.getLocation(), matchId);
            }
        }
        // The set keeps one entry per player, so an mvp who also leads a side celebrates once;
        // null ids are skipped.
        final Set<UUID> stars = new LinkedHashSet<>();
        for (final UUID id : new UUID[] {mvpId, hunterLeaderId, runnerLeaderId}) if (id != null) stars.add(id);
        for (final UUID id : stars) {
            final Player player = Bukkit.getPlayer(id);
            // Offline stars are skipped.
            if (player != null) this.drawWorn(player, CosmeticSlot.CELEBRATION, player.getLocation(), matchId);
        }
    }

    /** One guard: a teleport is no walk, so it neither streaks a trail nor counts as steps. */
    @Override
    public List<Listener> guardListeners() {
        return List.of(new Listener() {
            // MONITOR with ignoreCancelled means only teleports that really happen reset the
            // anchors.
            @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
            public void onTeleport(final PlayerTeleportEvent event) {
                // With the anchor gone, the next move only sets a new one, so no footstep is drawn
                // across the jump.
                PaidCosmetics.this.lastTrail.remove(event.getPlayer().getUniqueId());
                PaidCosmetics.this.progress.forgetSpot(event.getPlayer().getUniqueId());
            }
        });
    }

    private void drawWorn(final Player player, final CosmeticSlot slot, final Location at) {
        // The match id is the player's current match, or -1 outside one.
        this.drawWorn(player, slot, at, this.matchOf(player.getUniqueId()));
    }

    private void drawWorn(final Player player, final CosmeticSlot slot, final Location at, final long matchId) {
        // A null player or location draws nothing.
        if (player == null || at == null) return;
        this.worn(player, slot).ifPresent(it -> this.fx.draw(it, this.catalog().config().getTracingRoots(), at,
                player.getLocation().getYaw(), player.getUniqueId(), matchId));
    }

    /** The match the player is in, or -1. */
    private long matchOf(final UUID playerId) {
        final MatchQuery matches = this.deps.effects().matches().get();
        // -1 when no match query is available or the player is in no match.
        return matches == null ? -1L : matches.instanceOf(playerId).map(GameInstance::matchId).orElse(-1L);
    }

    // ---------------------------------------------------------------- drops and xp

    @Override
    public void onMatchKill(final long matchId, final Player killer, final boolean finalKill) {
        this.progress.onKill(matchId, killer, finalKill);
    }

    @Override
    public void onMatchEnd(final long matchId, final Role winningRole, final Map<UUID, Integer> scores, final Set<UUID> active) {
        this.progress.onEnd(matchId, winningRole, scores, active);
    }

    @Override
    public void pollDrops() {
        this.progress.poll();
    }

    @Override
    public long xpOf(final UUID playerId) {
        return this.progress.xp(playerId);
    }

    @Override
    public int levelOf(final UUID playerId) {
        return this.progress.level(playerId);
    }

    @Override
    public String xpDisplay(final UUID playerId) {
        // The player's xp formatted by the progress tracker's own number format.
        return this.progress.format(this.progress.xp(playerId));
    }

    @Override
    public String xpToNextDisplay(final UUID playerId) {
        return this.progress.toNextDisplay(playerId);
    }
}
