/*
 * Drives a PartyFacade built on a PaidBench through creating, inviting, joining and leaving a
 * party, and through the cases it refuses. Each step checks the facade's return value and the chat
 * lines that PaidBench.received reports for each player. Every test gets a new bench in a
 * temporary folder with Alice, Bob and Carol joined, and the bench is closed afterwards, so no
 * party outlives its test.
 */
package com.syvolor.jmanhunt.party;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesRegistrar;
import com.syvolor.jmanhunt.message.SoundService;

import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PartyFacadeTest {

    PaidBench bench;
    PartyFacade parties;
    Player alice;
    Player bob;
    Player carol;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        bench = new PaidBench(dir);
        // The facade gets this registrar's playlists config, and the second test changes the party
        // size limit on that config after construction and expects the change to apply.
        ConfigRegistrar config = bench.get(ConfigRegistrar.class);
        // Built as MatchModule builds it, behind the gate on the premium edition.
        parties = new PartyFacade(new PartyFacade.PartyFacadeDeps(Edition.PAID, config.getPlaylists(),
                bench.get(MessageService.class), bench.get(SoundService.class),
                bench.get(MessagesRegistrar.class).getMessagesConfig().getParty(), bench.get(JManhuntLogger.class)));
        alice = bench.join("Alice");
        bob = bench.join("Bob");
        carol = bench.join("Carol");
    }

    @AfterEach
    void stop() {
        bench.close();
    }

    @Test
    void createInviteJoinQueueTogetherAndLeave() {
        // A new party is private, so Bob needs Alice's invite before his join succeeds.
        parties.create(alice);
        assertTrue(PaidBench.received(alice).contains("Party created."));
        parties.invite(alice, "Bob");
        assertTrue(PaidBench.received(bob).contains("Alice invited you to their party."));
        // join returns true only when the player actually entered the party; the refusals in the
        // next test return false.
        assertTrue(parties.join(bob, "Alice"));
        assertTrue(PaidBench.received(alice).contains("Bob joined the party."));
        // The whole roster enters the queue with either member, and the leader is Alice.
        assertEquals(Set.of(alice.getUniqueId(), bob.getUniqueId()), parties.queueMembers(bob.getUniqueId()));
        assertEquals(Optional.of(alice.getUniqueId()), parties.leaderOf(bob.getUniqueId()));
        // A player in no party queues alone, so the set holds only Carol.
        assertEquals(Set.of(carol.getUniqueId()), parties.queueMembers(carol.getUniqueId()));

        // leave returns the id of the player who left, here Bob.
        assertEquals(Optional.of(bob.getUniqueId()), parties.leave(bob));
        assertTrue(PaidBench.received(alice).contains("Bob left the party."));
        // Once out of the party, Bob queues by himself again.
        assertEquals(Set.of(bob.getUniqueId()), parties.queueMembers(bob.getUniqueId()));
        // The leader leaving disbands the party.
        parties.setMode(alice, "public");
        // Bob rejoins without a new invite because the party is now public; the next test shows a
        // private party refusing an uninvited join.
        parties.join(bob, "Alice");
        // Bob's messages from rejoining are read and dropped before Alice leaves.
        PaidBench.received(bob);
        parties.leave(alice);
        assertTrue(PaidBench.received(bob).contains("The party was disbanded."));
        // After the disband Bob has no leader, so the party no longer exists for him.
        assertEquals(Optional.empty(), parties.leaderOf(bob.getUniqueId()));
    }

    @Test
    void aPartyRefusesUninvitedPlayersAMemberOfAnotherPartyAndPlayersPastItsSize() {
        // A maximum of 2 counts the leader, so the party is full once Bob is in.
        bench.get(ConfigRegistrar.class).getPlaylists().getParties().setMaxSize(2);
        parties.create(alice);
        // A private party refuses a join without an invite, returns false and tells the joiner
        // why.
        assertFalse(parties.join(bob, "Alice"));
        assertTrue(PaidBench.received(bob).contains("That party is private."));
        parties.setMode(alice, "public");
        assertTrue(parties.join(bob, "Alice"));
        // Inviting into a full party is refused, and the notice goes to the inviter, Alice, with
        // the limit of 2 in the text.
        parties.invite(alice, "Carol");
        assertTrue(PaidBench.received(alice).contains("Your party is full (2 players)."));
        assertFalse(parties.join(carol, "Alice"));
        assertTrue(PaidBench.received(carol).contains("That party is full (2 players)."));
        // Bob is already a member, so he cannot found a second party.
        parties.create(bob);
        assertTrue(PaidBench.received(bob).contains("You are already in a party."));
        // Only Alice leads this party, so Bob's invite is refused.
        parties.invite(bob, "Carol");
        assertTrue(PaidBench.received(bob).contains("Only the party leader can do that."));
    }
}
