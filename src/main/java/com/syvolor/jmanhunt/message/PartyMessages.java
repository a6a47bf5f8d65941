/*
 * Holds the chat templates for party commands: creating, inviting, joining, leaving, kicking,
 * changing mode or leader, and listing members. Most templates begin with {prefix} and one of
 * {success-color}, {error-color} or {plain-color}. The list-member line has no {prefix}, and the
 * leader tag has neither a prefix nor a colour. Values such as {player}, {max}, {mode} and {count}
 * are filled in by whatever renders the string, not by this class.
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;

/**
 * Party command messages. Each value is a message template with placeholders such as {@code {prefix}},
 * {@code {player}}, {@code {max}}, {@code {mode}} and {@code {count}}.
 */
@Getter
public class PartyMessages extends OkaeriConfig {

    // ===== lifecycle =====

    @CustomKey("created")
    private String created = "{prefix}{success-color}Party created. Invite players with "
            + "/mh party invite <player>.";

    /**
     * The text names /mh party leave, so renaming that subcommand means editing this string as
     * well.
     */
    @CustomKey("already-in-party")
    private String alreadyInParty = "{prefix}{error-color}You are already in a party. "
            + "Leave it first with /mh party leave.";

    // ===== invites =====

    @CustomKey("invite-sent")
    private String inviteSent = "{prefix}{success-color}Invited {player} to your party.";

    /**
     * {player} appears twice, as the inviter's name and as the join argument, so the hint only
     * works when that value is the name /mh party join accepts.
     */
    @CustomKey("invite-received")
    private String inviteReceived = "{prefix}{plain-color}{player} invited you to their party. "
            + "Join with /mh party join {player}.";

    @CustomKey("invite-no-target")
    private String inviteNoTarget = "{prefix}{error-color}Player '{player}' is not online.";

    @CustomKey("invite-already-member")
    private String inviteAlreadyMember = "{prefix}{error-color}{player} is already in your party.";

    /**
     * Invite-party-full refers to the sender's own party and join-full to someone else's; both
     * take {max}.
     */
    @CustomKey("invite-party-full")
    private String invitePartyFull = "{prefix}{error-color}Your party is full ({max} players).";

    // ===== leader-only =====

    @CustomKey("leader-only")
    private String leaderOnly = "{prefix}{error-color}Only the party leader can do that.";

    // ===== join =====

    @CustomKey("joined")
    private String joined = "{prefix}{success-color}{player} joined the party.";

    @CustomKey("join-no-party")
    private String joinNoParty = "{prefix}{error-color}{player} does not lead a party you can join.";

    @CustomKey("join-full")
    private String joinFull = "{prefix}{error-color}That party is full ({max} players).";

    @CustomKey("join-private")
    private String joinPrivate = "{prefix}{error-color}That party is private. Ask the leader for an invite.";

    /**
     * Join-queued concerns the joining player's own queue state, while join-party-queued concerns
     * the target party's, so each tells a different person to leave the queue.
     */
    @CustomKey("join-queued")
    private String joinQueued = "{prefix}{error-color}You cannot join a party while queued. "
            + "Leave the queue first.";

    @CustomKey("join-party-queued")
    private String joinPartyQueued = "{prefix}{error-color}That party is queued for a match. "
            + "Ask them to leave the queue first.";

    // ===== leave / disband / kick =====

    @CustomKey("you-left")
    private String youLeft = "{prefix}{plain-color}You left the party.";

    /**
     * Left carries {player} and is worded for the other members, whereas you-left has no
     * placeholder and addresses the leaver.
     */
    @CustomKey("left")
    private String left = "{prefix}{plain-color}{player} left the party.";

    @CustomKey("no-party")
    private String noParty = "{prefix}{error-color}You are not in a party.";

    @CustomKey("disbanded")
    private String disbanded = "{prefix}{plain-color}The party was disbanded.";

    /**
     * Kicked names the removed player with {player}, whereas you-kicked has no placeholder and
     * addresses the player who was removed.
     */
    @CustomKey("kicked")
    private String kicked = "{prefix}{plain-color}{player} was kicked from the party.";

    @CustomKey("you-kicked")
    private String youKicked = "{prefix}{error-color}You were kicked from the party.";

    @CustomKey("kick-self")
    private String kickSelf = "{prefix}{error-color}You cannot kick yourself. Leave or disband instead.";

    /**
     * Kick-no-member and leader-no-member have identical default text but separate keys, so each
     * can be reworded on its own.
     */
    @CustomKey("kick-no-member")
    private String kickNoMember = "{prefix}{error-color}{player} is not in your party.";

    // ===== mode / leader transfer =====

    @CustomKey("mode-set")
    private String modeSet = "{prefix}{success-color}Party is now {mode}.";

    /**
     * The accepted modes public and private are only named in this text; changing the accepted
     * modes means updating this wording by hand.
     */
    @CustomKey("mode-invalid")
    private String modeInvalid = "{prefix}{error-color}Unknown party mode '{mode}'. Use public or private.";

    @CustomKey("leader-set")
    private String leaderSet = "{prefix}{success-color}{player} is now the party leader.";

    /**
     * Leader-promoted has the same default text as leader-set but a plain colour instead of the
     * success colour, and it is a separate key so each can be reworded on its own.
     */
    @CustomKey("leader-promoted")
    private String leaderPromoted = "{prefix}{plain-color}{player} is now the party leader.";

    @CustomKey("leader-no-member")
    private String leaderNoMember = "{prefix}{error-color}{player} is not in your party.";

    // ===== party list view =====

    /** Summary line over the member list: placeholders {count}, {max}, and {mode}. */
    @CustomKey("list-header")
    private String listHeader = "{prefix}{plain-color}Party ({count}/{max}, {mode}):";

    /** One member line. Placeholders: {player} and {leader} (the leader tag below, or empty). */
    @CustomKey("list-member")
    private String listMember = "{plain-color}- {player}{leader}";

    /** Fragment appended to the leader's name on a member line. */
    @CustomKey("list-leader-tag")
    private String listLeaderTag = " (leader)";
}
