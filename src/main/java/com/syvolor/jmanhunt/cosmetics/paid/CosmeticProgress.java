/*
 * Turns match events into xp and cosmetic unlocks, with every setting read from the drops config
 * at each use. Kills, match ends, moves and a once-a-second poll feed award(), which compares the
 * level before and after the ledger's addXp and runs levelUp for each level crossed: a message, an
 * optional broadcast and any configured level rewards. Drops pick a rarity by weight and then a
 * cosmetic of it, paying out duplicates through Vault or bonus xp. Per-match, per-player Tracker
 * state in a concurrent map holds walked distance, active seconds and timed-drop counts; poll
 * discards trackers of matches that are no longer live, and onEnd removes the trackers of its own
 * match.
 */
package com.syvolor.jmanhunt.cosmetics.paid;

import com.syvolor.jmanhunt.cosmetics.CosmeticRarity;
import com.syvolor.jmanhunt.cosmetics.EffectDeps;
import com.syvolor.jmanhunt.cosmetics.MatchDropsConfig;
import com.syvolor.jmanhunt.cosmetics.RaritySection;
import com.syvolor.jmanhunt.cosmetics.XpDropDeps;
import com.syvolor.jmanhunt.economy.VaultHook;
import com.syvolor.jmanhunt.lobby.Lobby;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.message.CosmeticsMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.player.Role;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The match-drops side of cosmetics: the xp curve and its display, xp gains per match event, level-ups
 * with their rewards, and cosmetic drops with duplicate payouts, all read from {@code match-drops.yml}.
 */
final class CosmeticProgress {

    /** One player's progress toward the playtime and steps rolls of one match. */
    private static final class Tracker {
        /**
         * Walked distance not yet spent on a steps roll; any remainder carries over to the next
         * threshold.
         */
        double steps;
        /**
         * Counted only by poll, and only while the player moved recently enough.
         */
        int activeSeconds;
        /**
         * Timed drops (steps and playtime) given this match, checked against the per-match
         * maximum; kill and win rolls do not count.
         */
        int drops;
        /**
         * Starts at creation time, so a new tracker counts as active until the idle limit passes.
         */
        long lastMoveMillis = System.currentTimeMillis();
        /**
         * Null until the first move, and again after forgetSpot, so the next move adds no
         * distance.
         */
        Location last;
    }

    private final PaidCosmetics cosmetics;
    private final XpDropDeps rewards;
    private final EffectDeps effects;
    private final MessageService messages;
    private final Random random = new Random();
    /**
     * Keyed by match id, then by player.
     */
    private final Map<Long, Map<UUID, Tracker>> trackers = new ConcurrentHashMap<>();

    CosmeticProgress(final PaidCosmetics cosmetics, final XpDropDeps rewards, final EffectDeps effects,
                     final MessageService messages) {
        this.cosmetics = cosmetics;
        this.rewards = rewards;
        this.effects = effects;
        this.messages = messages;
    }

    private MatchDropsConfig config() {
        final MatchDropsConfig config = this.rewards.drops().get();
        // With no loaded config, the defaults of a fresh MatchDropsConfig apply.
        return config == null ? new MatchDropsConfig() : config;
    }

    // ---------------------------------------------------------------- curve

    /** The level {@code xp} reaches: level 1 is free, leaving level L costs first-level-xp * L ^ growth. */
    static int levelFor(final long xp, final MatchDropsConfig.Xp curve) {
        int level = 1;
        double spent = 0;
        // A negative cap means no cap; otherwise the loop stops at the cap, so the level never
        // exceeds it and a cap of 1 or less keeps everyone at level 1.
        while (curve.getLevelCap() < 0 || level < curve.getLevelCap()) {
            // With first-level-xp 100 and growth 1.5, leaving level 1 costs 100 and leaving level
            // 2 costs about 282.8, so 350 xp stops at level 2.
            final double need = curve.getFirstLevelXp() * Math.pow(level, curve.getGrowth());
            if (xp < spent + need) break;
            spent += need;
            level++;
        }
        return level;
    }

    /** The xp left until the next level, 0 at the level cap. */
    static long xpToNext(final long xp, final MatchDropsConfig.Xp curve) {
        int level = 1;
        double spent = 0;
        while (curve.getLevelCap() < 0 || level < curve.getLevelCap()) {
            final double need = curve.getFirstLevelXp() * Math.pow(level, curve.getGrowth());
            // Same walk as levelFor, returning the remaining gap rounded up: at 350 xp with the
            // curve above, ceil(382.8 - 350) gives 33.
            if (xp < spent + need) return (long) Math.ceil(spent + need - xp);
            spent += need;
            level++;
        }
        // Reached only when the loop hits the cap.
        return 0L;
    }

    /** {@code amount} rounded to the crunch digits' significant digits, e.g. 1092 to 1090 at 3. */
    static long crunch(final long amount, final int digits) {
        // Counts digits of the absolute value, so the sign does not change the length.
        final int length = String.valueOf(Math.abs(amount)).length();
        if (length <= digits) return amount;
        final long scale = (long) Math.pow(10, length - digits);
        // 1092 at 3 digits: length 4, scale 10, 109.2 rounds to 109, giving 1090.
        return Math.round((double) amount / scale) * scale;
    }

    /** An xp amount for display: crunched, grouped in the server language, with the suffix. */
    String format(final long amount) {
        return this.number(amount) + this.config().getXp().getSuffix();
    }

    /** An xp amount crunched and grouped, without the suffix. */
    private String number(final long amount) {
        return this.numbers().format(crunch(amount, this.config().getXp().getCrunchDigits()));
    }

    private NumberFormat numbers() {
        final String language = this.rewards.language() == null ? null : this.rewards.language().get();
        // A tag such as "en_US" becomes "en-US"; a missing or blank language groups digits by
        // Locale.ROOT.
        return NumberFormat.getIntegerInstance(language == null || language.isBlank()
                ? Locale.ROOT : Locale.forLanguageTag(language.strip().replace('_', '-')));
    }

    long xp(final UUID playerId) {
        return this.cosmetics.ledger().state(playerId).xp;
    }

    int level(final UUID playerId) {
        return levelFor(this.xp(playerId), this.config().getXp());
    }

    String toNextDisplay(final UUID playerId) {
        return this.format(xpToNext(this.xp(playerId), this.config().getXp()));
    }

    // ---------------------------------------------------------------- xp and level-ups

    /** Adds xp; every level crossed is announced and rewarded when the player is online. */
    void award(final UUID playerId, final long amount) {
        // A null player or a non-positive amount changes nothing.
        if (playerId == null || amount <= 0) return;
        final MatchDropsConfig.Xp curve = this.config().getXp();
        // The level before is taken from stored xp and the level after from the total addXp
        // returns.
        final int before = levelFor(this.xp(playerId), curve);
        final long total = this.cosmetics.ledger().addXp(playerId, amount);
        final int after = levelFor(total, curve);
        final Player online = Bukkit.getPlayer(playerId);
        // An offline player keeps the xp, but the levels crossed are never announced or rewarded
        // by this method.
        if (online == null) return;
        // Levels are handled one at a time so each gets its own rewards: going from 2 to 5 runs 3,
        // 4 and 5.
        for (int level = before + 1; level <= after; level++) this.levelUp(online, level, total);
    }

    private void levelUp(final Player player, final int level, final long total) {
        final MatchDropsConfig config = this.config();
        final String levelText = String.valueOf(level);
        this.messages.messageEach(player, it -> it.getCosmetics().getLevelupYou(),
                Map.of("level", levelText, "xp", this.number(total)));
        // Others hear only levels divisible by broadcast-every; at 5 that is 5, 10, 15.
        if (config.getXp().isBroadcastLevelUps() && level % config.getXp().getBroadcastEvery() == 0) {
            this.messages.sendToEach(this.others(player, this.online()), it -> it.getCosmetics().getLevelupBroadcast(),
                    Map.of("player", player.getName(), "level", levelText));
        }
        if (config.getLevelRewards() == null) return;
        for (final MatchDropsConfig.LevelReward reward : config.getLevelRewards()) {
            // Null entries are skipped, and every reward whose level matches is applied.
            if (reward != null && reward.getLevel() == level) this.reward(player, reward);
        }
    }

    private void reward(final Player player, final MatchDropsConfig.LevelReward reward) {
        final String level = String.valueOf(reward.getLevel());
        for (final String command : reward.getCommands()) {
            // Each command is handed to the command runner with {player} replaced by the player's
            // name.
            this.rewards.commands().accept(command.replace("{player}", player.getName()));
        }
        for (final String raw : reward.getCosmetics()) {
            final Optional<CosmeticCatalog.Cosmetic> found = this.cosmetics.catalog().find(raw);
            // Unknown cosmetic ids are skipped without a message.
            if (found.isEmpty()) continue;
            if (!this.cosmetics.owns(player, found.get())) {
                this.cosmetics.ledger().unlock(player.getUniqueId(), found.get().id().format());
                this.announce(player, found.get(), CosmeticsMessages::getLevelReward, level);
                continue;
            }
            // A null policy means NONE; the value is trimmed and upper-cased, ANY_RARITY draws
            // from every rarity, and any other value except NONE keeps to the owned cosmetic's
            // rarity.
            final String policy = reward.getReroll() == null ? "NONE" : reward.getReroll().strip().toUpperCase(Locale.ROOT);
            if (policy.equals("NONE")) continue;
            final List<CosmeticCatalog.Cosmetic> pool = new ArrayList<>();
            for (final CosmeticCatalog.Cosmetic other : this.cosmetics.catalog().all()) {
                if ((policy.equals("ANY_RARITY") || other.rarity() == found.get().rarity())
                        && !this.cosmetics.owns(player, other) && this.cosmetics.obtainable(player, other)) pool.add(other);
            }
            // When nothing unowned and obtainable is left, the duplicate gives nothing.
            if (pool.isEmpty()) continue;
            final CosmeticCatalog.Cosmetic pick = pool.get(this.random.nextInt(pool.size()));
            this.cosmetics.ledger().unlock(player.getUniqueId(), pick.id().format());
            this.announce(player, pick, CosmeticsMessages::getLevelRewardReroll, level);
        }
    }

    private void announce(final Player player, final CosmeticCatalog.Cosmetic cosmetic,
                          final Function<CosmeticsMessages, String> template, final String level) {
        // The cosmetic name is resolved in each recipient's own message set.
        this.messages.messageEach(player, it -> template.apply(it.getCosmetics()),
                it -> Map.of("level", level, "name", this.cosmetics.displayName(cosmetic, it)));
    }

    // ---------------------------------------------------------------- match events

    /** A kill: kill xp, elimination xp on top for a final kill, and one drop roll. */
    void onKill(final long matchId, final Player killer, final boolean finalKill) {
        if (killer == null) return;
        final MatchDropsConfig config = this.config();
        // A final kill earns kill xp plus elimination xp on top; xp is given whatever the player
        // count.
        this.award(killer.getUniqueId(), config.getGains().getKill() + (finalKill ? config.getGains().getElimination() : 0));
        if (this.enoughPlayers(matchId, config)) {
            // For a final kill the elimination chance replaces the kill chance; the roll happens
            // only with enough online participants.
            this.roll(killer, matchId, finalKill ? config.getDrops().getEliminationChance() : config.getDrops().getKillChance());
        }
    }

    /** The match end: score xp for everyone scored, win xp and a win roll for the winning side. */
    void onEnd(final long matchId, final Role winner, final Map<UUID, Integer> scores, final Set<UUID> active) {
        final MatchDropsConfig config = this.config();
        // Computed once, before the trackers are removed and before any award.
        final boolean enough = this.enoughPlayers(matchId, config);
        if (scores != null) {
            for (final Map.Entry<UUID, Integer> score : scores.entrySet()) {
                if (score.getValue() != null) {
                    // Score times multiplier, rounded: 7 at 1.5 gives 10.5, rounded to 11.
                    this.award(score.getKey(), Math.round(score.getValue() * config.getXp().getScoreMultiplier()));
                }
            }
        }
        if (winner != null && active != null) {
            for (final UUID id : active) {
                // Win xp goes only to ids in the active set whose current role matches the winner.
                if (id == null || this.effects.states().role(id) != winner) continue;
                this.award(id, config.getGains().getWin());
                final Player online = Bukkit.getPlayer(id);
                // Offline winners keep the win xp but get no roll.
                if (online != null && enough) this.roll(online, matchId, config.getDrops().getWinChance());
            }
        }
        this.trackers.remove(matchId);
    }

    /** A move inside a begun match counts toward the steps roll and ends idleness. */
    void onMove(final Player player, final Location to) {
        // Only players who are active in a begun match are tracked.
        final GameInstance match = this.matchOf(player.getUniqueId());
        if (match == null || to == null) return;
        final Tracker tracker = this.tracker(match.matchId(), player.getUniqueId());
        // Distance is added only within one world; a move into another world just resets the spot.
        if (tracker.last != null && tracker.last.getWorld() == to.getWorld()) tracker.steps += tracker.last.distance(to);
        // Cloned so later changes to the passed location cannot alter the stored spot.
        tracker.last = to.clone();
        tracker.lastMoveMillis = System.currentTimeMillis();
        final int per = this.config().getDrops().getSteps();
        // A long move can cross several thresholds: at 50 per roll, 120 buffered steps give two
        // rolls and carry 20.
        while (tracker.steps >= per) {
            tracker.steps -= per;
            this.timedRoll(player, match, tracker);
        }
    }

    /** Forgets where the player last stood, so a teleport does not count as steps. */
    void forgetSpot(final UUID playerId) {
        // Clears the spot in every match's trackers, since the match id is not known here.
        for (final Map<UUID, Tracker> match : this.trackers.values()) {
            final Tracker tracker = match.get(playerId);
            if (tracker != null) tracker.last = null;
        }
    }

    /** One second of play: playtime xp each active minute, a roll each playtime-minutes. */
    void poll() {
        final MatchQuery matches = this.effects.matches().get();
        if (matches == null) return;
        final Set<Long> live = new HashSet<>();
        for (final GameInstance instance : matches.liveInstances()) live.add(instance.matchId());
        // Drops trackers of matches that are no longer live, including ones onEnd never saw.
        this.trackers.keySet().retainAll(live);
        final MatchDropsConfig config = this.config();
        final long now = System.currentTimeMillis();
        for (final Player player : this.online()) {
            if (!this.rewards.samplable().test(player)) continue;
            final GameInstance match = this.matchOf(player.getUniqueId());
            if (match == null) continue;
            final Tracker tracker = this.tracker(match.matchId(), player.getUniqueId());
            // A player who has not moved for longer than the idle limit gains no active second.
            if (now - tracker.lastMoveMillis > config.getDrops().getIdleSeconds() * 1000L) continue;
            tracker.activeSeconds++;
            // Each 60 active seconds earn one playtime minute of xp.
            if (tracker.activeSeconds % 60 == 0) this.award(player.getUniqueId(), config.getGains().getPlaytimeMinute());
            // At 5 playtime minutes a timed roll comes every 300 active seconds.
            if (tracker.activeSeconds % (config.getDrops().getPlaytimeMinutes() * 60) == 0) this.timedRoll(player, match, tracker);
        }
    }

    private void timedRoll(final Player player, final GameInstance match, final Tracker tracker) {
        final MatchDropsConfig config = this.config();
        // A timed roll is refused once the match maximum is reached, before the match has run the
        // minimum minutes, or with too few online players; past these checks it always drops, with
        // no chance roll.
        if (tracker.drops >= config.getDrops().getMaxPerMatch()
                || match.elapsedSeconds(System.currentTimeMillis()) < config.getDrops().getMatchMinutes() * 60L
                || !this.enoughPlayers(match.matchId(), config)) return;
        // Counted before the drop, so a drop that finds no rarity still uses up one slot.
        tracker.drops++;
        this.drop(player, match.matchId());
    }

    private Tracker tracker(final long matchId, final UUID playerId) {
        // Creates the match map and the player's tracker on first use.
        return this.trackers.computeIfAbsent(matchId, id -> new ConcurrentHashMap<>()).computeIfAbsent(playerId, id -> new Tracker());
    }

    private GameInstance matchOf(final UUID playerId) {
        final MatchQuery matches = this.effects.matches().get();
        if (matches == null) return null;
        // Matches not yet begun, or where the player is not active, are treated as no match.
        return matches.instanceOf(playerId).filter(it -> it.begun() && it.isActive(playerId)).orElse(null);
    }

    private boolean enoughPlayers(final long matchId, final MatchDropsConfig config) {
        final MatchQuery matches = this.effects.matches().get();
        // Without a match query, drops are never allowed.
        return matches != null && matches.onlineParticipants(matchId).size() >= config.getDrops().getMinPlayers();
    }

    // ---------------------------------------------------------------- drops

    private void roll(final Player player, final long matchId, final double chance) {
        // A chance of 0 or less never drops; 1 or more always does.
        if (chance > 0 && this.random.nextDouble() < chance) this.drop(player, matchId);
    }

    /**
     * Drops one cosmetic: a rarity by weight among those the player can obtain, then a cosmetic of
     * it; an owned pick rerolls once within the rarity, and a second duplicate pays out instead.
     */
    void drop(final Player player, final long matchId) {
        // Only cosmetics the player can obtain are candidates.
        final List<CosmeticCatalog.Cosmetic> pool = new ArrayList<>();
        for (final CosmeticCatalog.Cosmetic cosmetic : this.cosmetics.catalog().all()) {
            if (this.cosmetics.obtainable(player, cosmetic)) pool.add(cosmetic);
        }
        final CosmeticRarity rarity = this.rollRarity(pool);
        // No rarity means no candidate has a positive weight, so nothing drops.
        if (rarity == null) return;
        pool.removeIf(cosmetic -> cosmetic.rarity() != rarity);
        // The pool cannot be empty here, because the rarity was taken from a pool member.
        CosmeticCatalog.Cosmetic pick = pool.get(this.random.nextInt(pool.size()));
        // An owned pick rerolls once within the same rarity, which may land on the same cosmetic
        // again.
        if (this.cosmetics.owns(player, pick)) pick = pool.get(this.random.nextInt(pool.size()));
        if (this.cosmetics.owns(player, pick)) {
            this.payout(player, pick);
            return;
        }
        this.cosmetics.ledger().unlock(player.getUniqueId(), pick.id().format());
        final CosmeticCatalog.Cosmetic found = pick;
        this.messages.messageEach(player, it -> it.getCosmetics().getDropYou(),
                it -> Map.of("name", this.cosmetics.displayName(found, it)));
        final MatchDropsConfig.Drops drops = this.config().getDrops();
        // Only rarities whose index reaches the configured minimum are broadcast.
        if (rarity.index() >= drops.getMinBroadcastRarity()) {
            // The dropper is removed from the audience, since they already got the personal
            // message.
            this.messages.sendToEach(this.others(player, this.audience(player, matchId, drops.getBroadcastAudience())),
                    it -> it.getCosmetics().getDropBroadcast(),
                    it -> Map.of("player", player.getName(), "name", this.cosmetics.displayName(found, it)));
        }
        final String auto = drops.getAutoEquip() == null ? "NONE" : drops.getAutoEquip().strip().toUpperCase(Locale.ROOT);
        // ALWAYS equips the new cosmetic; IF_HAS_NONE does so only when the ledger has nothing
        // equipped in its slot; any other value leaves equipment alone.
        if (auto.equals("ALWAYS") || (auto.equals("IF_HAS_NONE")
                && !this.cosmetics.ledger().state(player.getUniqueId()).equipped.containsKey(pick.slot()))) {
            this.cosmetics.ledger().equip(player.getUniqueId(), pick.slot(), pick.id().format());
        }
    }

    private CosmeticRarity rollRarity(final List<CosmeticCatalog.Cosmetic> pool) {
        // An EnumMap walks rarities in enum declaration order, which fixes how the ticket ranges
        // are laid out.
        final Map<CosmeticRarity, Integer> weights = new EnumMap<>(CosmeticRarity.class);
        int total = 0;
        for (final CosmeticCatalog.Cosmetic cosmetic : pool) {
            // Weight counts once per rarity, however many cosmetics share it.
            if (weights.containsKey(cosmetic.rarity())) continue;
            final RaritySection section = this.cosmetics.catalog().rarity(cosmetic.rarity());
            // A missing section or a negative weight counts as 0, so that rarity cannot be picked.
            final int weight = section == null ? 0 : Math.max(0, section.getWeight());
            weights.put(cosmetic.rarity(), weight);
            total += weight;
        }
        if (total <= 0) return null;
        int ticket = this.random.nextInt(total);
        for (final Map.Entry<CosmeticRarity, Integer> weight : weights.entrySet()) {
            ticket -= weight.getValue();
            // With weights 70, 25 and 5, ticket 80 leaves 10 after the first and -15 after the
            // second, so the second rarity is picked.
            if (ticket < 0) return weight.getKey();
        }
        return null;
    }

    /** A duplicate: the rarity's Vault payout, or its bonus xp when no economy takes it. */
    private void payout(final Player player, final CosmeticCatalog.Cosmetic cosmetic) {
        final MatchDropsConfig.Payouts payouts = this.config().getPayouts();
        final int index = cosmetic.rarity().index();
        // Payout lists are indexed by the rarity's index.
        final double amount = payouts.getVault().get(index);
        final VaultHook economy = this.rewards.economy();
        // The money path needs an economy that is present, available and reports the payment as
        // done; otherwise bonus xp is given.
        if (economy != null && economy.available() && economy.pay(player.getUniqueId(), amount)) {
            // Root-locale format with at most two fraction digits, so 12.5 shows as "12.5".
            final NumberFormat money = NumberFormat.getNumberInstance(Locale.ROOT);
            money.setMaximumFractionDigits(2);
            this.messages.messageEach(player, it -> it.getCosmetics().getDropPayout(),
                    it -> Map.of("name", this.cosmetics.displayName(cosmetic, it), "amount", money.format(amount)));
            return;
        }
        final int bonus = payouts.getBonusXp().get(index);
        this.messages.messageEach(player, it -> it.getCosmetics().getDropBonusXp(),
                it -> Map.of("name", this.cosmetics.displayName(cosmetic, it), "xp", this.format(bonus)));
        // The message comes before the award, so any level-up messages follow it; a non-positive
        // bonus is shown but adds nothing.
        this.award(player.getUniqueId(), bonus);
    }

    /** Who hears a broadcast drop: EVERYONE, SAME_LOBBY, SAME_MATCH, SELF or NONE. */
    private Collection<? extends Player> audience(final Player player, final long matchId, final String raw) {
        // A null value means NONE, and SELF and NONE both fall to the empty default.
        final String audience = raw == null ? "NONE" : raw.strip().toUpperCase(Locale.ROOT);
        final MatchQuery matches = this.effects.matches().get();
        return switch (audience) {
            case "EVERYONE" -> this.online();
            case "SAME_MATCH" -> matches == null ? List.of() : matches.onlineParticipants(matchId);
            case "SAME_LOBBY" -> {
                final Optional<Lobby> lobby = this.effects.lobbies().lobbyOf(player.getUniqueId());
                final List<Player> members = new ArrayList<>();
                if (lobby.isPresent()) {
                    for (final UUID id : lobby.get().memberIds()) {
                        // Offline lobby members are left out.
                        final Player member = Bukkit.getPlayer(id);
                        if (member != null) members.add(member);
                    }
                }
                yield members;
            }
            default -> List.of();
        };
    }

    private List<Player> others(final Player self, final Collection<? extends Player> players) {
        final List<Player> out = new ArrayList<>();
        // Null entries and the player themselves, matched by UUID, are left out.
        for (final Player player : players) if (player != null && !player.getUniqueId().equals(self.getUniqueId())) out.add(player);
        return out;
    }

    private Collection<? extends Player> online() {
        final Collection<? extends Player> online = this.rewards.online() == null ? null : this.rewards.online().get();
        // A missing supplier or a null collection counts as nobody online.
        return online == null ? List.of() : online;
    }
}
