package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.PlayerSinks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.LongSupplier;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/// The entity-effects Effect Ledger. Every writer hands in its DESIRED dose list per entry id; this service
/// applies the strongest/longest-expiring per potion and splits vanilla-visible vs hide at apply time.
public final class EffectLedgerService {

    /// Tolerance for the dirty-hack check: a live vanilla effect only counts as longer when it outlasts the
    /// ledger's winner by more than 2s.
    private static final int DIRTY_TOLERANCE_TICKS = 40;

    /// A winner this close to expiring hands over to a longer-lasting runner-up.
    private static final int HANDOVER_TICKS = 6;

    /// One entry's desired doses plus the hide flag chosen at write time.
    private record Entry(List<PlayerSinks.Effect> doses, boolean hide, long writtenAtMillis) {
    }

    /// The per-group outcome of a resolve pass.
    private record Winner(PlayerSinks.Effect dose, boolean hide, int ticks, String source, long writtenAtMillis) {
    }

    /// The last applied signature per potion, for write-on-change-only.
    private record Applied(int amplifier, boolean infinite, boolean hide, String source, long writtenAtMillis) {
        /// The signature a winner is written with.
        static Applied of(Winner pick) {
            return new Applied(pick.dose().amplifier(), pick.ticks() < 0, pick.hide(), pick.source(),
                    pick.writtenAtMillis());
        }
    }

    private final Consumer<String> warn;
    private final LongSupplier clock;
    private final Function<String, PotionEffectType> types;
    private final Function<UUID, Player> online;
    private final boolean inert;

    private final Map<UUID, Map<String, Entry>> entries = new HashMap<>();
    private final Map<UUID, Set<String>> managed = new HashMap<>();
    private final Map<UUID, Map<String, Applied>> applied = new HashMap<>();
    private final Set<UUID> dirtyWarned = new HashSet<>();

    public EffectLedgerService(Consumer<String> warn, LongSupplier clock, Function<String, PotionEffectType> types,
                               Function<UUID, Player> online) {
        this(warn, clock, types, online, false);
    }

    private EffectLedgerService(Consumer<String> warn, LongSupplier clock, Function<String, PotionEffectType> types,
                                Function<UUID, Player> online, boolean inert) {
        this.warn = warn;
        this.clock = clock;
        this.types = types;
        this.online = online;
        this.inert = inert;
    }

    /// A no-op ledger that ignores every write and read.
    public static EffectLedgerService inert() {
        return new EffectLedgerService(t -> {
        }, System::currentTimeMillis, k -> null, id -> null, true);
    }

    /// Set (or replace) a writer entry's desired doses. `idOrNull == null` auto-assigns `{containerId}-N`.
    /// Returns the entry id.
    public String setEntry(Player player, String containerId, String idOrNull, List<PlayerSinks.Effect> doses,
                           boolean hide) {
        if (inert) return null;
        Map<String, Entry> byId = entries.computeIfAbsent(player.getUniqueId(), u -> new HashMap<>());
        // An explicit id replaces any entry with that id; an auto id takes the first free number,
        // e.g. "kit-1" and "kit-2" taken gives "kit-3".
        String id = idOrNull == null ? autoId(byId, containerId) : idOrNull;
        // The doses are copied so the caller's list cannot change the entry afterwards; rewriting
        // an entry restarts its timing.
        byId.put(id, new Entry(List.copyOf(doses), hide, clock.getAsLong()));
        refresh(player);
        return id;
    }

    /// A copy of an entry's desired doses, or empty when unknown.
    public Optional<List<PlayerSinks.Effect>> getEntry(UUID playerId, String id) {
        if (inert) return Optional.empty();
        Entry e = entries.getOrDefault(playerId, Map.of()).get(id);
        return e == null ? Optional.empty() : Optional.of(List.copyOf(e.doses()));
    }

    /// Remove one entry (`idOrNull != null`) or all of the player's managed entries
    /// (`idOrNull == null`); returns true so callers can treat removal like other surface setters.
    public boolean clearEntry(Player player, String idOrNull) {
        if (inert) return false;
        if (idOrNull == null) {
            // Dropping every entry leaves managed untouched, so the refresh below removes all
            // previously owned potions from the player.
            entries.remove(player.getUniqueId());
        } else {
            Map<String, Entry> byId = entries.get(player.getUniqueId());
            if (byId != null) byId.remove(idOrNull);
        }
        refresh(player);
        return true;
    }

    /// Read-back: remaining seconds for the dose of `effect` in one entry (-1 infinite), empty when the
    /// entry is unknown or carries no such potion.
    public Optional<Double> duration(UUID playerId, String id, String effect) {
        if (inert) return Optional.empty();
        Entry entry = entries.getOrDefault(playerId, Map.of()).get(id);
        if (entry == null) return Optional.empty();
        String wanted = groupKey(effect);
        for (PlayerSinks.Effect dose : entry.doses()) {
            if (!groupKey(dose.id()).equals(wanted)) continue;
            if (dose.seconds() < 0) return Optional.of(-1.0);
            // Remaining time is measured from the entry's write time, clamped at 0; e.g. a 30s
            // dose written 12.5s ago reports 17.5.
            double elapsedSeconds = (clock.getAsLong() - entry.writtenAtMillis()) / 1000.0;
            return Optional.of(Math.max(0.0, dose.seconds() - elapsedSeconds));
        }
        return Optional.empty();
    }

    /// One tick: refreshes every online player holding entries; a failing refresh is reported and skipped.
    public void tick() {
        if (inert || entries.isEmpty()) return;
        // Iterates a copy of the keys so a refresh that touches the ledger cannot disturb the
        // loop.
        for (UUID uuid : new HashSet<>(entries.keySet())) {
            Player player = online.apply(uuid);
            if (player == null) continue;
            try {
                refresh(player);
            } catch (RuntimeException | LinkageError faulted) {
                warn.accept("Effect ledger refresh for " + player.getName() + " failed ("
                        + faulted.getClass().getSimpleName() + "); skipping this tick.");
            }
        }
    }

    /// Forget one player's ledger state without removing any live effect.
    public void clearPlayer(UUID playerId) {
        // Leaves the live effects on the player; use removeManaged first to also strip them.
        entries.remove(playerId);
        managed.remove(playerId);
        applied.remove(playerId);
        dirtyWarned.remove(playerId);
    }

    /// Remove every managed potion from the live player, then forget the managed/applied bookkeeping.
    public void removeManaged(Player player) {
        // Potions whose type name does not resolve are skipped but still forgotten.
        for (String potion : managed.getOrDefault(player.getUniqueId(), Set.of())) {
            PotionEffectType type = types.apply(potion);
            if (type != null) player.removePotionEffect(type);
        }
        managed.remove(player.getUniqueId());
        applied.remove(player.getUniqueId());
    }

    public void clearPlayers(Iterable<UUID> playerIds) {
        for (UUID player : playerIds) clearPlayer(player);
    }

    /**
     * Linear scan from 1; with an empty map the result is always "{prefix}-1".
     */
    private static String autoId(Map<String, Entry> byId, String prefix) {
        int n = 1;
        while (byId.containsKey(prefix + "-" + n)) n++;
        return prefix + "-" + n;
    }

    // Resolve winners, drop potions no longer won, then apply changed winners grouped by source and hide
    // flag; unchanged signatures write nothing.
    private void refresh(Player player) {
        Map<String, Winner> winners = winners(player.getUniqueId());
        // Runs before anything is applied, so the live effects compared are those left from the
        // previous refresh or set by others.
        checkDirty(player, winners);
        Set<String> owned = managed.computeIfAbsent(player.getUniqueId(), u -> new HashSet<>());
        Map<String, Applied> signatures = applied.computeIfAbsent(player.getUniqueId(), u -> new HashMap<>());
        // Iterates a copy because owned is modified in the loop; potions whose type no longer
        // resolves are forgotten without being removed.
        for (String potion : new HashSet<>(owned)) {
            if (winners.containsKey(potion)) continue;
            PotionEffectType type = types.apply(potion);
            if (type != null) player.removePotionEffect(type);
            owned.remove(potion);
            signatures.remove(potion);
        }
        Map<String, List<PlayerSinks.Effect>> bySource = new HashMap<>();
        Map<String, Boolean> sourceHide = new HashMap<>();
        for (Map.Entry<String, Winner> entry : winners.entrySet()) {
            Winner pick = entry.getValue();
            Applied signature = Applied.of(pick);
            // Ownership is recorded even when nothing is written, so a winner that later vanishes
            // is still removed from the player.
            owned.add(entry.getKey());
            // The signature holds the entry's write time but not the remaining ticks, so a dose
            // that merely counts down is never rewritten; rewriting the same entry changes the
            // time and forces a reapply.
            if (signature.equals(signatures.get(entry.getKey()))) continue;
            signatures.put(entry.getKey(), signature);
            // The hide flag is part of the key because one source can hold doses with both flags
            // across refreshes, and each group is applied with a single flag.
            String key = pick.source() + "|" + pick.hide();
            bySource.computeIfAbsent(key, k -> new ArrayList<>())
                    .add(new PlayerSinks.Effect(pick.dose().id(), pick.dose().amplifier(),
                            pick.ticks() < 0 ? -1.0 : pick.ticks() / 20.0, pick.dose().icon()));
            sourceHide.put(key, pick.hide());
        }
        for (Map.Entry<String, List<PlayerSinks.Effect>> group : bySource.entrySet()) {
            // The source is cut at the last '|' so an entry id that itself contains '|' stays
            // intact.
            NamedPlayerSinks.applyDoses(player, group.getValue(), sourceHide.get(group.getKey()), warn,
                    group.getKey().substring(0, group.getKey().lastIndexOf('|')), types);
        }
    }

    /// Per group: highest amplifier; tie → the later-expiring. A nearly expired winner hands over to a
    /// longer-lasting runner-up.
    private Map<String, Winner> winners(UUID player) {
        Map<String, List<Ranked>> byGroup = new HashMap<>();
        for (Map.Entry<String, Entry> entry : entries.getOrDefault(player, Map.of()).entrySet()) {
            Entry value = entry.getValue();
            for (PlayerSinks.Effect dose : value.doses()) {
                String group = groupKey(dose.id());
                // A permanent dose ranks as infinitely remaining, so on an amplifier tie it beats
                // every timed dose and is never handed over.
                int ticks;
                double remainingSeconds;
                if (dose.seconds() < 0) {
                    ticks = -1;
                    remainingSeconds = Double.POSITIVE_INFINITY;
                } else {
                    double elapsed = (clock.getAsLong() - value.writtenAtMillis()) / 1000.0;
                    remainingSeconds = dose.seconds() - elapsed;
                    // Doses already past their length drop out here, so an entry that has run down
                    // stops winning without being cleared.
                    if (remainingSeconds <= 0) continue;
                    // Rounded to ticks with a floor of 1, so a dose with 0.01s left still applies
                    // for one tick instead of becoming infinite or zero.
                    ticks = Math.max(1, (int) Math.round(remainingSeconds * 20.0));
                }
                byGroup.computeIfAbsent(group, k -> new ArrayList<>()).add(new Ranked(
                        new Winner(dose, value.hide(), ticks, entry.getKey(), value.writtenAtMillis()),
                        remainingSeconds));
            }
        }
        Map<String, Winner> result = new HashMap<>();
        for (Map.Entry<String, List<Ranked>> group : byGroup.entrySet()) {
            List<Ranked> candidates = group.getValue();
            // Sort by amplifier descending, then by remaining seconds descending, so index 0 is
            // the strongest and, among equals, the latest to expire.
            candidates.sort((a, b) -> {
                int amplifier = Integer.compare(b.pick().dose().amplifier(), a.pick().dose().amplifier());
                if (amplifier != 0) return amplifier;
                return Double.compare(b.remaining(), a.remaining());
            });
            Ranked best = candidates.get(0);
            // Handover only for timed winners: a winner at 6 ticks or fewer yields to the
            // runner-up only if that one outlasts it, e.g. amp 2 with 5 ticks left gives way to
            // amp 1 with 200 ticks.
            if (best.pick().ticks() >= 0 && best.pick().ticks() <= HANDOVER_TICKS && candidates.size() > 1
                    && candidates.get(1).remaining() > best.remaining()) {
                best = candidates.get(1);
            }
            result.put(group.getKey(), best.pick());
        }
        return result;
    }

    private record Ranked(Winner pick, double remaining) {
    }

    /// Dirty-Effect-Hack detector: a live vanilla effect STRONGER/LONGER than the ledger can hold means
    /// another modifier edits effects directly.
    private void checkDirty(Player player, Map<String, Winner> winners) {
        // Warns at most once per player until clearPlayer resets it.
        if (dirtyWarned.contains(player.getUniqueId())) return;
        for (Map.Entry<String, Winner> entry : winners.entrySet()) {
            PotionEffectType type = types.apply(entry.getKey());
            if (type == null) continue;
            PotionEffect live = player.getPotionEffect(type);
            if (live == null) continue;
            // A winner that differs from what the ledger last applied is about to be rewritten, so
            // the live effect is still the ledger's own previous dose.
            Winner pick = entry.getValue();
            Applied last = applied.getOrDefault(player.getUniqueId(), Map.of()).get(entry.getKey());
            if (last != null && !last.equals(Applied.of(pick))) continue;
            // A live effect is infinite when its duration is negative; the tolerance only applies
            // when both sides are timed, e.g. winner 100 ticks flags a live effect over 140.
            boolean liveInfinite = live.getDuration() < 0 || live.getDuration() == PotionEffect.INFINITE_DURATION;
            boolean winnerInfinite = entry.getValue().ticks() < 0;
            boolean dirty = live.getAmplifier() > entry.getValue().dose().amplifier()
                    || (liveInfinite && !winnerInfinite)
                    || (!liveInfinite && !winnerInfinite && live.getDuration() > entry.getValue().ticks() + DIRTY_TOLERANCE_TICKS);
            if (dirty) {
                dirtyWarned.add(player.getUniqueId());
                warn.accept("Dirty Effect Hack detected for " + player.getName() + ": " + entry.getKey()
                        + " is stronger than the ledger holds. Another modifier is editing effects directly; switch it to the pfx tags: https://plugin-docs.example/JManhunt/configuration/modifiers/dirty-effect-hack/");
                return;
            }
        }
    }

    private static String groupKey(String id) {
        // Null becomes an empty key; a "minecraft:" prefix in any case is stripped, so
        // "Minecraft:Speed" and "speed" share one group.
        String key = id == null ? "" : id.strip();
        if (key.regionMatches(true, 0, "minecraft:", 0, "minecraft:".length())) {
            key = key.substring("minecraft:".length());
        }
        return key.toLowerCase(Locale.ROOT);
    }
}
