package com.syvolor.jmanhunt.compass;

import com.syvolor.jmanhunt.bootstrap.PlaceholderHolder;
import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TooltipComponents;
import com.syvolor.jmanhunt.cosmetics.CosmeticHooks;
import com.syvolor.jmanhunt.lobby.config.CompassSettingsFacade;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.message.CompassMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.ModifiersMessages;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * The tracking compass. A holder's compass reads, at each refresh, the nearest player of the side
 * it tracks (the other side, or the holder's own in teammate mode) in the holder's world, or the
 * target locked by left-click; a target who left for another world is read at the last spot
 * sampled for them there. A reading can instead be too close or too far for the holder's role, or
 * a bad signal when interference fires; with inaccuracy on (premium) it wanders around the
 * target. Refreshes come from the match start and respawns, right-clicks (with their analysis) and
 * the automatic clock. Compass items carry the compass key so they can be recognised and
 * protected. The latest status of every holder is kept for placeholders and the API
 * ({@link CompassQuery}).
 */
public final class CompassManager implements CompassQuery {

    /** Messages, compass texts and sounds. */
    public record ManagerTexts(MessageService messages, CompassMessages compass, ModifiersMessages modifiers,
            SoundService sounds) {}

    /** Roles and fake spectators. */
    public record ManagerPlayers(PlayerStateStore playerStates, FakeSpectatorService fakes) {}

    /** Plugin, logging, placeholders and the key marking compass items. */
    public record ManagerEdge(BukkitPluginHandle plugin, JManhuntLogger log, PlaceholderHolder placeholders,
            NamespacedKey compassKey) {}

    /** What one refresh reads: the status to keep, where the needle points (null to leave it) and the accuracy. */
    record Reading(CompassStatus status, Location needle, double accuracy) {}

    private final CompassSettingsFacade settings;

    private final ManagerTexts texts;

    private final ManagerPlayers players;

    private final ManagerEdge edge;

    private final CompassStatusStore statuses = new CompassStatusStore();

    /**
     * Entries are created on first use by holder() and dropped only by removeCompass, so lock and
     * cooldowns survive death and respawn.
     */
    private final Map<UUID, CompassHolder> holders = new ConcurrentHashMap<>();

    /** Each player's last sampled location per world name. */
    private final Map<UUID, Map<String, Location>> samples = new ConcurrentHashMap<>();

    /** Each player's location at the last once-a-second sample, for the movement check. */
    private final Map<UUID, Location> lastSecond = new ConcurrentHashMap<>();

    private final Random random = new Random();

    private final SignalInaccuracy inaccuracy = new SignalInaccuracy();

    private final CompassAnalysis analysis = new CompassAnalysis(this, random);

    private CompassGame game;

    private CosmeticHooks cosmetics;

    /** The settings decide which roles are handed a compass and how it behaves. */
    public CompassManager(CompassSettingsFacade settings, ManagerTexts texts, ManagerPlayers players, ManagerEdge edge) {
        this.settings = settings;
        this.texts = texts;
        this.players = players;
        this.edge = edge;
    }

    /** The match state the compass reads; until set, no one is tracked. */
    public void setCompassGame(CompassGame game) {
        this.game = game;
    }

    /** The cosmetics told about compass refreshes. */
    public void setCosmeticHooks(CosmeticHooks cosmetics) {
        this.cosmetics = cosmetics;
    }

    @Override
    public Optional<CompassStatus> statusOf(UUID holderId) {
        return statuses.statusOf(holderId);
    }

    /** Whether the item is a tracking compass. */
    public boolean isCompass(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(edge.compassKey(), PersistentDataType.BOOLEAN);
    }

    /**
     * Gives the player a compass (the configured item) when their role is handed one, unless they
     * already carry one.
     */
    public void giveCompass(Player player) {
        // Players already carrying a marked compass get no second one, so repeated calls on
        // respawn or match start are harmless.
        if (!settings.givenTo(players.playerStates().role(player)) || findCompass(player.getInventory()) >= 0) {
            return;
        }
        Material item = Material.matchMaterial(settingsOf(player).text("obtaining.inventory.item"));
        // A configured name that matches no material, or a material that cannot be an item, falls
        // back to a plain compass.
        ItemStack compass = new ItemStack(item == null || !item.isItem() ? Material.COMPASS : item);
        ItemMeta meta = compass.getItemMeta();
        meta.displayName(texts.messages().componentRaw(texts.compass().getItemName()));
        // Recognition goes by this key, not by material, so a configured non-compass item is still
        // treated as the compass.
        meta.getPersistentDataContainer().set(edge.compassKey(), PersistentDataType.BOOLEAN, true);
        compass.setItemMeta(meta);
        TooltipComponents.applyCompass(compass);
        player.getInventory().addItem(compass);
    }

    /** Takes every compass from the player, ends their analysis and forgets their status. */
    public void removeCompass(Player player) {
        PlayerInventory inventory = player.getInventory();
        // Each removal restarts the search from slot 0 until none is left, so every marked compass
        // goes, in whichever slot.
        for (int slot = findCompass(inventory); slot >= 0; slot = findCompass(inventory)) {
            inventory.setItem(slot, null);
        }
        CompassHolder state = holders.remove(player.getUniqueId());
        if (state != null) {
            analysis.cancel(player, state);
        }
        statuses.clear(player.getUniqueId());
    }

    /**
     * What the holder's compass last read: the target, where the needle points and the distance
     * shown. Empty for a holder whose compass tracks no one (no target, too close, too far, a bad
     * signal).
     */
    public Optional<CompassCandidate> currentTarget(Player hunter) {
        // The location is the needle's current point, which with inaccuracy is the drifted spot
        // rather than where the target stands.
        return statuses.statusOf(hunter.getUniqueId()).filter(CompassStatus::tracking)
                .map(s -> new CompassCandidate(s.targetId(), s.targetName(), hunter.getCompassTarget(), s.distance()));
    }

    /** Points the holder's compass with a fresh reading (no cost), when they carry one. */
    public void refreshCompass(Player holder) {
        if (findCompass(holder.getInventory()) >= 0) {
            show(holder, read(holder));
        }
    }

    /**
     * The compass clock (every 5 ticks) while a match is active: each holder's running analysis
     * advances, and with the automatic clock on, each holder is refreshed every interval (with its
     * random jitter).
     */
    public void refreshAllCompasses(boolean matchActive) {
        if (!matchActive || game == null) {
            return;
        }
        int now = Bukkit.getCurrentTick();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!holds(player)) {
                continue;
            }
            CompassHolder state = holder(player);
            CompassSettingsFacade.Reader s = settingsOf(player);
            analysis.tick(player, state, s, now);
            // Turning the clock off resets the schedule, so turning it back on plans a fresh
            // refresh instead of firing an old one.
            if (!s.flag("actions.auto.enabled")) {
                state.nextAuto = -1;
                continue;
            }
            // Refresh first, then reschedule. A holder's first visit (nextAuto -1) only schedules,
            // without refreshing.
            if (state.nextAuto >= 0 && now >= state.nextAuto) {
                refreshCompass(player);
            }
            if (state.nextAuto < 0 || now >= state.nextAuto) {
                // The jitter is uniform in [-deviation, +deviation). With interval 10 and
                // deviation 3, ticks() is given a value between 7 and 13.
                double jitter = s.whole("actions.auto.deviation") * (2 * random.nextDouble() - 1);
                // At least one tick ahead, so a deviation as large as the interval cannot schedule
                // into the past.
                state.nextAuto = now + Math.max(1, CompassAnalysis.ticks(s.whole("actions.auto.interval") + jitter));
            }
        }
    }

    /**
     * Shows each player holding a compass its readout in the actionbar, and plays their in-hand
     * cosmetic.
     */
    public void showHeldActionbars(boolean matchActive) {
        if (!matchActive) {
            return;
        }
        int now = Bukkit.getCurrentTick();
        for (Player player : Bukkit.getOnlinePlayers()) {
            // A compass in either hand shows the readout, though clicks only count from the main
            // hand.
            if (!isCompass(player.getInventory().getItemInMainHand())
                    && !isCompass(player.getInventory().getItemInOffHand())) {
                continue;
            }
            CompassHolder state = holder(player);
            CompassStatus status = statuses.statusOf(player.getUniqueId()).orElse(null);
            CompassSettingsFacade.Reader s = settingsOf(player);
            player.sendActionBar(texts.messages().componentRaw(CompassReadout.line(texts.compass(), state, status,
                    players.playerStates().role(player), s, now), CompassReadout.values(state, status, s)));
            hooks(h -> h.onCompassInHand(player));
        }
    }

    /**
     * Samples where every player of a live match stands (once a second): for the movement check,
     * for the last spot in each world (so a target who changes world is still tracked there), and
     * for the accuracy hotspots.
     */
    public void sampleHotspots() {
        if (game == null) {
            return;
        }
        int now = Bukkit.getCurrentTick();
        // Spots of players no longer in any match are forgotten.
        samples.keySet().removeIf(id -> game.queries().instanceOf(id).isEmpty());
        for (GameInstance instance : game.queries().liveInstances()) {
            CompassSettingsFacade.Reader s = settings.in(instance.originLobbyId());
            for (Player player : game.queries().onlineActivePlayers(instance)) {
                // Every active player gets a movement baseline here, before the trackable check.
                lastSecond.put(player.getUniqueId(), player.getLocation());
                // Dead players, fake spectators and non-participants keep their last spot in each
                // world unchanged until they become trackable again.
                if (trackable(player)) {
                    samples.computeIfAbsent(player.getUniqueId(), id -> new ConcurrentHashMap<>())
                            .put(player.getWorld().getName(), player.getLocation());
                    if (s.inaccuracyOn()) {
                        inaccuracy.sample(player, s, now);
                    }
                }
            }
        }
    }

    /**
     * A click with the compass in the main hand: a left click locks the next target, a right click
     * while sneaking switches teammate mode, another right click refreshes (or starts an analysis).
     */
    public void click(Player holder, boolean left, boolean sneaking) {
        // Only a compass in the main hand responds, and only for a holder whose role gets one and
        // who is in a match.
        if (!isCompass(holder.getInventory().getItemInMainHand()) || !holds(holder)) {
            return;
        }
        CompassHolder state = holder(holder);
        CompassSettingsFacade.Reader s = settingsOf(holder);
        int now = Bukkit.getCurrentTick();
        if (left) {
            // The cooldown is spent even when no target can be locked, because cycle() may return
            // without changing anything.
            if (s.flag("actions.target-cycling.enabled") && now >= state.nextScroll) {
                state.nextScroll = now + CompassAnalysis.ticks(s.number("actions.target-cycling.scroll-cooldown"));
                cycle(holder, state, s);
            }
        } else if (sneaking && s.flag("actions.teammates.enabled")) {
            if (now >= state.nextSwitch) {
                state.nextSwitch = now + CompassAnalysis.ticks(s.number("actions.teammates.switch-cooldown"));
                state.teammateMode = !state.teammateMode;
                state.locked = null;
                chat(holder, s, state.teammateMode ? texts.compass().getChatTrackingTeammates()
                        : texts.compass().getChatTrackingOpponents(), "");
                // Only the lock and mode flags of the kept status change here. Needle and distance
                // wait for the next refresh.
                restamp(holder, state);
            }
        } else if (s.flag("actions.manual.enabled")) {
            analysis.click(holder, state, s, now);
        }
    }

    /**
     * A player died: their compass leaves the drops unless drop-on-death is on, their analysis
     * ends, and every holder locked on them is told and released.
     */
    public void onDeath(Player victim, List<ItemStack> drops) {
        // The drop rule is read from the victim's own match settings.
        if (!settingsOf(victim).flag("obtaining.drop-on-death.enabled")) {
            drops.removeIf(this::isCompass);
        }
        CompassHolder own = holders.get(victim.getUniqueId());
        if (own != null) {
            analysis.cancel(victim, own);
        }
        for (Map.Entry<UUID, CompassHolder> entry : holders.entrySet()) {
            // Offline holders are skipped. Their lock is released by read() later, once the dead
            // target is no longer a live candidate.
            Player holder = Bukkit.getPlayer(entry.getKey());
            if (holder != null && victim.getUniqueId().equals(entry.getValue().locked)) {
                entry.getValue().locked = null;
                chat(holder, settingsOf(holder), texts.compass().getChatTargetDied(), victim.getName());
                restamp(holder, entry.getValue());
            }
        }
    }

    /** A player's role changed: one whose new role is handed no compass loses it and its actionbar. */
    public void onRoleChange(Player player) {
        if (settings.givenTo(players.playerStates().role(player))) {
            return;
        }
        // A match player turned spectator may have handed the compass to the toolbar already; the bar still clears.
        boolean held = findCompass(player.getInventory()) >= 0;
        if (held) {
            removeCompass(player);
        }
        // The bar is also cleared for a match player who no longer holds a compass, so a stale
        // readout does not linger.
        if (held || matchOf(player).isPresent()) {
            player.sendActionBar(Component.empty());
        }
    }

    /** Whether the compass is kept in its holder's inventory during a match (lock-to-inventory). */
    public boolean lockedToInventory(Player player) {
        return game != null && matchOf(player).isPresent() && settingsOf(player).flag("obtaining.inventory.lock-to-inventory");
    }

    /**
     * The reading the holder's compass would take now: the target, then the distance limits of the
     * holder's role, the interference checks and the inaccuracy. A locked target no longer there
     * releases the lock.
     */
    Reading read(Player holder) {
        CompassHolder state = holder(holder);
        UUID id = holder.getUniqueId();
        Role role = players.playerStates().role(holder);
        Role side = state.teammateMode ? role : role.opposite();
        Optional<GameInstance> match = matchOf(holder);
        // Players outside a match or without a participant role read NO_TARGET with no needle.
        // Their lock and mode are left as they are.
        if (match.isEmpty() || !role.isParticipant()) {
            return new Reading(CompassStatus.idle(id, CompassStatus.State.NO_TARGET, false, false, ""), null, -1);
        }
        CompassSettingsFacade.Reader s = settings.in(match.get().originLobbyId());
        List<Player> live = candidates(holder, match.get(), side);
        // A lock holds only while the locked player is still a live candidate in the holder's
        // world. Otherwise it is released and the nearest is taken.
        Player target = live.stream().filter(p -> p.getUniqueId().equals(state.locked)).findFirst().orElse(null);
        if (target == null) {
            state.locked = null;
            target = live.isEmpty() ? null : live.get(0);
        }
        // Computed after a possible release, so a reading right after the target left shows
        // unlocked.
        boolean locked = state.locked != null;
        // Last-seen spots are consulted only when no player of the side is live in the holder's
        // world. The nearest spot of any such player wins, not that of the lost lock.
        CompassCandidate pick = target != null
                ? new CompassCandidate(target.getUniqueId(), target.getName(), target.getLocation(),
                        holder.getLocation().distance(target.getLocation()))
                : lastSeen(holder, match.get(), side).orElse(null);
        if (pick == null) {
            return idle(holder, CompassStatus.State.NO_TARGET, state, side);
        }
        // Every role other than HUNTER uses the speedrunner limits.
        String limits = "distance-limits." + (role == Role.HUNTER ? "hunter" : "speedrunner");
        // Strictly closer than the minimum is too close. Exactly at the minimum still tracks.
        if (s.flag(limits + ".min-distance.enabled") && pick.distance() < s.whole(limits + ".min-distance.distance")) {
            return idle(holder, CompassStatus.State.NEARBY, state, side);
        }
        int range = s.whole(limits + ".max-distance.distance");
        // A negative maximum disables the limit even when it is enabled. Exactly at the maximum
        // still tracks.
        if (s.flag(limits + ".max-distance.enabled") && range >= 0 && pick.distance() > range) {
            return idle(holder, CompassStatus.State.TOO_FAR, state, side);
        }
        // The target is null for a last-seen reading.
        SignalInterference.Reason jammed = SignalInterference.jam(holder, target, s, this::movedLastSecond, random);
        if (jammed != null) {
            // No needle, so during a bad signal the compass keeps pointing where the last good
            // reading left it.
            return new Reading(CompassStatus.badSignal(id, jammed, locked, state.teammateMode, side.name()), null, -1);
        }
        SignalInaccuracy.Drift drift = s.inaccuracyOn()
                ? inaccuracy.drift(holder.getLocation(), pick.id(), pick.location(), pick.distance(), s, random)
                : new SignalInaccuracy.Drift(pick.location(), pick.distance(), -1);
        // LAST_SEEN marks a reading taken from a sampled spot rather than a live player.
        CompassStatus.State kind = target != null ? CompassStatus.State.TRACKING : CompassStatus.State.LAST_SEEN;
        return new Reading(CompassStatus.tracking(id, kind, pick.id(), pick.name(), drift.distance(), locked,
                state.teammateMode, side.name()), drift.needle(), drift.accuracy());
    }

    /** Keeps a reading: points the needle, notes the distance change, and tells the cosmetics. */
    void show(Player holder, Reading reading) {
        CompassStatus status = reading.status();
        if (reading.needle() != null) {
            holder.setCompassTarget(reading.needle());
        }
        CompassReadout.noteReading(holder(holder), status, reading.accuracy(), settingsOf(holder),
                Bukkit.getCurrentTick());
        statuses.put(status);
        if (status.state() == CompassStatus.State.BAD_SIGNAL) {
            hooks(h -> h.onBadSignal(holder));
        }
        // Cosmetics receive a null needle for readings that point nowhere.
        hooks(h -> h.onCompassRefresh(holder, status, reading.needle()));
    }

    ManagerTexts texts() {
        return texts;
    }

    CompassGame game() {
        return game;
    }

    void hooks(Consumer<CosmeticHooks> call) {
        if (cosmetics != null) {
            call.accept(cosmetics);
        }
    }

    private Reading idle(Player holder, CompassStatus.State state, CompassHolder held, Role side) {
        return new Reading(CompassStatus.idle(holder.getUniqueId(), state, held.locked != null, held.teammateMode,
                side.name()), null, -1);
    }

    /** Left click: locks the next of the nearest targets (up to max-targets), wrapping round. */
    private void cycle(Player holder, CompassHolder state, CompassSettingsFacade.Reader s) {
        Optional<GameInstance> match = matchOf(holder);
        Role role = players.playerStates().role(holder);
        // The caller must have checked that the holder is in a match. click() does so through
        // holds(), and match.get() relies on it.
        List<Player> live = candidates(holder, match.get(), state.teammateMode ? role : role.opposite());
        int most = s.whole("actions.target-cycling.max-targets");
        // A max-targets of 0 or less leaves the list uncapped. Otherwise only the nearest ones are
        // cycled.
        if (most > 0 && live.size() > most) {
            live = live.subList(0, most);
        }
        if (live.isEmpty()) {
            return;
        }
        int at = 0;
        while (at < live.size() && !live.get(at).getUniqueId().equals(state.locked)) {
            at++;
        }
        // Unlocked, or locked on someone outside the capped list, starts at the nearest. Otherwise
        // the next one wraps: with 3 targets and the lock at index 2, index 0 is next.
        Player next = live.get(state.locked == null || at == live.size() ? 0 : (at + 1) % live.size());
        state.locked = next.getUniqueId();
        texts.sounds().playSound(holder, "compass.left-click");
        chat(holder, s, texts.compass().getChatLocked(), next.getName());
        restamp(holder, state);
    }

    /** Keeps the holder's last status with their current lock and teammate mode. */
    private void restamp(Player holder, CompassHolder state) {
        CompassStatus old = statuses.statusOf(holder.getUniqueId())
                .orElse(CompassStatus.idle(holder.getUniqueId(), CompassStatus.State.NO_TARGET, false, false, ""));
        statuses.put(new CompassStatus(old.holderId(), old.state(), old.targetId(), old.targetName(), old.distance(),
                state.locked != null, state.teammateMode, old.badSignal(), old.reasonId(), old.reasonTargetSide(),
                old.targetRole()));
    }

    private void chat(Player holder, CompassSettingsFacade.Reader s, String line, String target) {
        if (s.flag("feedback.chat-messages.enabled")) {
            texts.messages().messageRaw(holder, line, Map.of("target", target));
        }
    }

    /** The online players of the side, trackable, in the holder's world, nearest first. */
    private List<Player> candidates(Player holder, GameInstance match, Role side) {
        List<Player> live = new ArrayList<>();
        for (Player player : game.queries().onlineActivePlayers(match)) {
            // The same world is compared by identity, so players in other worlds are left to
            // lastSeen().
            if (player != holder && players.playerStates().role(player) == side && trackable(player)
                    && player.getWorld() == holder.getWorld()) {
                live.add(player);
            }
        }
        Location from = holder.getLocation();
        // The sort is stable, so equally distant players keep the order the match lists them in.
        live.sort(Comparator.comparingDouble(p -> from.distance(p.getLocation())));
        return live;
    }

    /** The nearest last-seen spot in the holder's world of a player of the side in their match. */
    private Optional<CompassCandidate> lastSeen(Player holder, GameInstance match, Role side) {
        CompassCandidate best = null;
        for (Player player : game.queries().onlineActivePlayers(match)) {
            // Unlike candidates(), this does not require the player to be trackable now, so a dead
            // player's last spot can still be read.
            if (player == holder || players.playerStates().role(player) != side) {
                continue;
            }
            Location spot = samples.getOrDefault(player.getUniqueId(), Map.of()).get(holder.getWorld().getName());
            if (spot == null) {
                continue;
            }
            double distance = holder.getLocation().distance(spot);
            if (best == null || distance < best.distance()) {
                best = new CompassCandidate(player.getUniqueId(), player.getName(), spot, distance);
            }
        }
        return Optional.ofNullable(best);
    }

    private double movedLastSecond(Player player) {
        Location before = lastSecond.get(player.getUniqueId());
        // A player with no sample yet, or one who changed world since, counts as not having moved.
        return before == null || before.getWorld() != player.getWorld() ? 0 : before.distance(player.getLocation());
    }

    /** Whether the player carries a compass their role is handed, in a match. */
    private boolean holds(Player player) {
        return settings.givenTo(players.playerStates().role(player)) && matchOf(player).isPresent()
                && findCompass(player.getInventory()) >= 0;
    }

    private CompassHolder holder(Player player) {
        return holders.computeIfAbsent(player.getUniqueId(), id -> new CompassHolder());
    }

    /** The compass settings of the player's match lobby, else the global ones. */
    private CompassSettingsFacade.Reader settingsOf(Player player) {
        // A player in no match passes a null lobby id, which selects the global settings.
        return settings.in(matchOf(player).map(GameInstance::originLobbyId).orElse(null));
    }

    private Optional<GameInstance> matchOf(Player player) {
        if (game == null) {
            return Optional.empty();
        }
        return game.queries().instanceOf(player.getUniqueId());
    }

    private boolean trackable(Player player) {
        return players.playerStates().role(player).isParticipant() && !player.isDead()
                && !players.fakes().isFakeSpectator(player);
    }

    /**
     * Returns the first marked slot, or -1 when there is none.
     */
    private int findCompass(PlayerInventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (isCompass(inventory.getItem(slot))) {
                return slot;
            }
        }
        return -1;
    }
}
