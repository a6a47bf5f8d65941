/*
 * Calls the premium item and particle tag resolvers directly with a TagContext whose PaidArgGate
 * is built for a chosen edition. Warnings from the tag scope and from item building all go into
 * one list, so each test ends by checking how many were raised.
 */
package com.syvolor.jmanhunt.command.tags.paid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.command.ModifierTagScope;
import com.syvolor.jmanhunt.command.PaidArgGate;
import com.syvolor.jmanhunt.command.TagContext;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionUpsell;
import com.syvolor.jmanhunt.items.JmhItemApplier;
import com.syvolor.jmanhunt.items.JmhItemData;
import com.syvolor.jmanhunt.message.UpsellMessages;
import com.syvolor.jmanhunt.particles.ParticleShape;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The premium item and particle tags, resolved with a tag context on the premium edition. */
class PaidTagsTest {

    /**
     * Collects the warnings the tag code reports. JUnit's default lifecycle gives each test a new
     * instance, so each count starts from zero.
     */
    final List<String> warnings = new ArrayList<>();

    /**
     * Builds a context for a scope named Alice whose warnings land in the shared list; only the
     * edition changes between calls.
     */
    TagContext context(Edition edition) {
        PaidArgGate gate = new PaidArgGate(edition, new EditionUpsell(new UpsellMessages()), new HashSet<>());
        return new TagContext(new ModifierTagScope("Alice", List.of(), warnings::add), 1L, "mod", gate,
                null, null);
    }

    @Test
    void itemTagAndItemKeepReadTheItemInAPlayersSlot() {
        Bukkit.setServer(new Server());
        Player alice = Bukkit.getServer().join("Alice");
        // Builds an iron sword carrying the tag "relic" and the keep flag, puts it in slot 0 (the
        // main hand), and puts a plain leather helmet in slot 39 (the head slot).
        ItemStack sword = JmhItemApplier.apply(new ItemStack(Material.IRON_SWORD),
                new JmhItemData(Optional.empty(), List.of(), Optional.empty(), List.of(), Optional.of("relic"),
                        List.of(), Optional.empty(), Optional.of(true)),
                warnings::add, Component::text, null);
        alice.getInventory().setItem(0, sword);
        alice.getInventory().setItem(39, new ItemStack(Material.LEATHER_HELMET));
        TagContext context = context(Edition.PAID);
        // Each resolver takes the whole tag and its "player,slot" argument. The tagged sword gives
        // "relic" and "true", and the plain helmet gives an empty tag and "false". An unknown
        // player or a missing slot gives "null", and exactly two warnings must have been raised.
        assertEquals("relic", PaidTagItemOps.itemtag("<itemtag:Alice,mainhand>", "Alice,mainhand", context));
        assertEquals("true", PaidTagItemOps.itemkeep("<itemkeep:Alice,mainhand>", "Alice,mainhand", context));
        assertEquals("", PaidTagItemOps.itemtag("<itemtag:Alice,head>", "Alice,head", context));
        assertEquals("false", PaidTagItemOps.itemkeep("<itemkeep:Alice,head>", "Alice,head", context));
        assertEquals("null", PaidTagItemOps.itemtag("<itemtag:Bob,mainhand>", "Bob,mainhand", context));
        assertEquals("null", PaidTagItemOps.itemtag("<itemtag:Alice>", "Alice", context));
        assertEquals(2, warnings.size(), warnings.toString());
    }

    @Test
    void theParticleGroupsBuildTheirShapesAndTheFountainIsPremium() {
        // With centre [1, 2, 3] and a second argument of 2, the box reaches 1 each way: from 0,1,2
        // to 2,3,4.
        var cube = PaidTagParticles.buildPaid("<particles.cube:...>", "cube", List.of("[1, 2, 3]", "2"), context(Edition.PAID));
        ParticleShape.Box box = assertInstanceOf(ParticleShape.Box.class, cube.orElseThrow().shape());
        assertEquals(List.of(0.0, 1.0, 2.0), List.of(box.min()[0], box.min()[1], box.min()[2]));
        assertEquals(List.of(2.0, 3.0, 4.0), List.of(box.max()[0], box.max()[1], box.max()[2]));
        List<String> fountain = List.of("[0, 64, 0]", "5", "1");
        var built = PaidTagParticles.buildPaid("<particles.fountain:...>", "fountain", fountain, context(Edition.PAID));
        assertInstanceOf(ParticleShape.Fountain.class, built.orElseThrow().shape());
        // On the free edition the fountain builds to empty; across the whole test, exactly one
        // warning is expected.
        assertTrue(PaidTagParticles.buildPaid("<particles.fountain:...>", "fountain", fountain,
                context(Edition.FREE)).isEmpty());
        assertEquals(1, warnings.size(), warnings.toString());
    }
}
