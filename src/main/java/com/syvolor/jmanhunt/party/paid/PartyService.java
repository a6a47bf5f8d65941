package com.syvolor.jmanhunt.party.paid;

import com.syvolor.jmanhunt.config.PartiesConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.message.PartyMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Parties (premium): a leader creates one, invites players or opens it to everyone, and the whole
 * roster then queues together. Rosters live in memory for the server's lifetime; a party holds at
 * most {@code max-size} players, leader included. A leader leaving disbands the party.
 */
public final class PartyService {

    /**
     * These words are both the accepted mode arguments and the shown mode name.
     */
    private static final String PUBLIC = "public";
    private static final String PRIVATE = "private";

    /** One live party; the leader is always in {@code members}. */
    private static final class Roster {
        private UUID leader;
        private final Set<UUID> members = new LinkedHashSet<>();
        /**
         * Invites are held per roster and used up on join.
         */
        private final Set<UUID> invited = new HashSet<>();
        private boolean open;

        private Roster(UUID leader) {
            this.leader = leader;
            members.add(leader);
        }

        private String mode() {
            return open ? PUBLIC : PRIVATE;
        }

        /**
         * The snapshot puts the current leader first, while the roster keeps the original join
         * order.
         */
        private Party snapshot() {
            return Party.of(members, leader);
        }
    }

    private final PartiesConfig settings;
    private final PartyTexts texts;
    private final JManhuntLogger log;
    /** Every member's party, leader included. */
    private final Map<UUID, Roster> byMember = new HashMap<>();

    public PartyService(PartiesConfig settings, PartyTexts texts, JManhuntLogger log) {
        this.settings = settings;
        this.texts = texts;
        this.log = log;
    }

    /** Creates a private party led by the player, unless the player is already in one. */
    public void create(Player player) {
        UUID id = player.getUniqueId();
        // A player can lead or belong to only one party, because each id keys one entry.
        if (byMember.containsKey(id)) {
            texts.refuse(player, PartyMessages::getAlreadyInParty, Map.of());
            return;
        }
        byMember.put(id, new Roster(id));
        texts.tell(player, PartyMessages::getCreated, Map.of());
    }

    /** The leader invites an online player; the invite lets that player join a private party. */
    public void invite(Player player, String targetName) {
        Roster roster = ledBy(player);
        if (roster == null) {
            return;
        }
        Player target = targetName == null ? null : Bukkit.getPlayerExact(targetName);
        if (target == null) {
            texts.refuse(player, PartyMessages::getInviteNoTarget, Map.of("player", String.valueOf(targetName)));
            return;
        }
        if (roster.members.contains(target.getUniqueId())) {
            texts.refuse(player, PartyMessages::getInviteAlreadyMember, Map.of("player", target.getName()));
            return;
        }
        // An invite is refused once the party is full. Join checks the size again, since several
        // invites can be outstanding.
        if (roster.members.size() >= maxSize()) {
            texts.refuse(player, PartyMessages::getInvitePartyFull, Map.of("max", String.valueOf(maxSize())));
            return;
        }
        roster.invited.add(target.getUniqueId());
        texts.tell(player, PartyMessages::getInviteSent, Map.of("player", target.getName()));
        texts.tell(target, PartyMessages::getInviteReceived, Map.of("player", player.getName()));
    }

    /**
     * Joins the party the named online player leads. Refused when the player is already in a party,
     * is queued, the party is queued or full, or the party is private and the player holds no invite.
     *
     * @param queued whether a player is in a playlist queue right now
     * @return whether the player joined
     */
    public boolean join(Player player, String leaderName, Predicate<UUID> queued) {
        UUID id = player.getUniqueId();
        if (byMember.containsKey(id)) {
            texts.refuse(player, PartyMessages::getAlreadyInParty, Map.of());
            return false;
        }
        Player leader = leaderName == null ? null : Bukkit.getPlayerExact(leaderName);
        // Only the leader's name finds a party. A plain member's name is refused by the check
        // below.
        Roster roster = leader == null ? null : byMember.get(leader.getUniqueId());
        if (roster == null || !roster.leader.equals(leader.getUniqueId())) {
            texts.refuse(player, PartyMessages::getJoinNoParty, Map.of("player", String.valueOf(leaderName)));
            return false;
        }
        // Checking the joiner and every member against the queue keeps a queued party's snapshot
        // in step with its live roster.
        if (queued.test(id)) {
            texts.refuse(player, PartyMessages::getJoinQueued, Map.of());
            return false;
        }
        if (roster.members.stream().anyMatch(queued)) {
            texts.refuse(player, PartyMessages::getJoinPartyQueued, Map.of());
            return false;
        }
        if (roster.members.size() >= maxSize()) {
            texts.refuse(player, PartyMessages::getJoinFull, Map.of("max", String.valueOf(maxSize())));
            return false;
        }
        if (!roster.open && !roster.invited.contains(id)) {
            texts.refuse(player, PartyMessages::getJoinPrivate, Map.of());
            return false;
        }
        // The invite is used up, so leaving and rejoining a private party needs a new one.
        roster.invited.remove(id);
        roster.members.add(id);
        byMember.put(id, roster);
        texts.tellAll(online(roster), PartyMessages::getJoined, Map.of("player", player.getName()));
        return true;
    }

    /**
     * The player leaves their party; a leader leaving disbands it.
     *
     * @return the id of the player who left, empty when the player was in no party
     */
    public Optional<UUID> leave(Player player) {
        UUID id = player.getUniqueId();
        Roster roster = byMember.get(id);
        if (roster == null) {
            texts.refuse(player, PartyMessages::getNoParty, Map.of());
            return Optional.empty();
        }
        // The leaver is told first, because after this they are no longer in the recipient list.
        texts.tell(player, PartyMessages::getYouLeft, Map.of());
        if (roster.leader.equals(id)) {
            // Removing every member's entry disbands the party, and the former members are then in
            // no party.
            roster.members.forEach(byMember::remove);
            // Without the leader in the roster, online(roster) reaches only the former members for
            // the disband notice.
            roster.members.remove(id);
            texts.tellAll(online(roster), PartyMessages::getDisbanded, Map.of());
            log.info("Party of " + player.getName() + " disbanded.");
        } else {
            roster.members.remove(id);
            byMember.remove(id);
            texts.tellAll(online(roster), PartyMessages::getLeft, Map.of("player", player.getName()));
        }
        return Optional.of(id);
    }

    /**
     * The leader removes a member.
     *
     * @return the kicked player's id, empty when nothing was kicked
     */
    public Optional<UUID> kick(Player player, String targetName) {
        Roster roster = ledBy(player);
        if (roster == null) {
            return Optional.empty();
        }
        // The name is checked first because memberNamed would otherwise find the leader.
        if (targetName != null && targetName.equalsIgnoreCase(player.getName())) {
            texts.refuse(player, PartyMessages::getKickSelf, Map.of());
            return Optional.empty();
        }
        Optional<UUID> target = memberNamed(roster, targetName);
        if (target.isEmpty()) {
            texts.refuse(player, PartyMessages::getKickNoMember, Map.of("player", String.valueOf(targetName)));
            return Optional.empty();
        }
        UUID kicked = target.get();
        roster.members.remove(kicked);
        byMember.remove(kicked);
        String name = nameOf(kicked);
        texts.tellAll(online(roster), PartyMessages::getKicked, Map.of("player", name));
        // An offline kicked player gets no notice; the roster notice goes only to online members.
        Player gone = Bukkit.getPlayer(kicked);
        if (gone != null) {
            texts.tell(gone, PartyMessages::getYouKicked, Map.of());
        }
        return target;
    }

    /** The leader makes the party public (anyone may join) or private (invite only). */
    public void setMode(Player player, String modeName) {
        Roster roster = ledBy(player);
        if (roster == null) {
            return;
        }
        // Null becomes "", which matches neither mode and is refused. Lowercasing with Locale.ROOT
        // keeps matching independent of the server locale.
        String mode = modeName == null ? "" : modeName.trim().toLowerCase(Locale.ROOT);
        if (!mode.equals(PUBLIC) && !mode.equals(PRIVATE)) {
            texts.refuse(player, PartyMessages::getModeInvalid, Map.of("mode", String.valueOf(modeName)));
            return;
        }
        roster.open = mode.equals(PUBLIC);
        texts.tellAll(online(roster), PartyMessages::getModeSet, Map.of("mode", roster.mode()));
    }

    /** The leader hands leadership to another member. */
    public void setLeader(Player player, String targetName) {
        Roster roster = ledBy(player);
        if (roster == null) {
            return;
        }
        Optional<UUID> target = memberNamed(roster, targetName);
        // Naming oneself is refused with the same line as naming a non-member.
        if (target.isEmpty() || target.get().equals(player.getUniqueId())) {
            texts.refuse(player, PartyMessages::getLeaderNoMember, Map.of("player", String.valueOf(targetName)));
            return;
        }
        // The old leader stays a member, and their entry in byMember is unchanged.
        roster.leader = target.get();
        String name = nameOf(roster.leader);
        texts.tell(player, PartyMessages::getLeaderSet, Map.of("player", name));
        List<Player> others = online(roster);
        // The old leader already got LeaderSet, so they are left out of the promotion notice.
        others.remove(player);
        texts.tellAll(others, PartyMessages::getLeaderPromoted, Map.of("player", name));
    }

    /** Shows the player their party's roster, leader tagged. */
    public void list(Player player) {
        Roster roster = byMember.get(player.getUniqueId());
        if (roster == null) {
            texts.refuse(player, PartyMessages::getNoParty, Map.of());
            return;
        }
        texts.tell(player, PartyMessages::getListHeader, Map.of(
                "count", String.valueOf(roster.members.size()),
                "max", String.valueOf(maxSize()),
                "mode", roster.mode()));
        // The listing follows join order, so after a leader change the leader may not be listed
        // first.
        for (UUID member : roster.members) {
            boolean leads = member.equals(roster.leader);
            texts.tell(player, PartyMessages::getListMember, Map.of("player", nameOf(member),
                    "leader", leads ? texts.party().getListLeaderTag() : ""));
        }
    }

    /** A snapshot of the party the player is in. */
    public Optional<Party> partyOf(UUID playerId) {
        Roster roster = playerId == null ? null : byMember.get(playerId);
        return roster == null ? Optional.empty() : Optional.of(roster.snapshot());
    }

    /** The party the player leads; tells the player why not and answers null otherwise. */
    private Roster ledBy(Player player) {
        Roster roster = byMember.get(player.getUniqueId());
        if (roster == null) {
            texts.refuse(player, PartyMessages::getNoParty, Map.of());
            return null;
        }
        if (!roster.leader.equals(player.getUniqueId())) {
            texts.refuse(player, PartyMessages::getLeaderOnly, Map.of());
            return null;
        }
        return roster;
    }

    private int maxSize() {
        // Values below 1 count as 1. For example, a configured 0 gives 1, so only the leader fits
        // and every invite and join is refused.
        return Math.max(1, settings.getMaxSize());
    }

    private static Optional<UUID> memberNamed(Roster roster, String name) {
        if (name == null) {
            return Optional.empty();
        }
        // Matching ignores case and uses nameOf. A member with no known name matches only the text
        // of their UUID.
        return roster.members.stream().filter(member -> name.equalsIgnoreCase(nameOf(member))).findFirst();
    }

    private static String nameOf(UUID id) {
        OfflinePlayer known = Bukkit.getOfflinePlayer(id);
        String name = known == null ? null : known.getName();
        // A player the server has never seen may have no name, so the UUID text stands in.
        return name == null ? id.toString() : name;
    }

    private static List<Player> online(Roster roster) {
        // A fresh list is built, so callers may remove from it. Offline members are skipped.
        List<Player> out = new ArrayList<>();
        for (UUID member : roster.members) {
            Player player = Bukkit.getPlayer(member);
            if (player != null) {
                out.add(player);
            }
        }
        return out;
    }
}
