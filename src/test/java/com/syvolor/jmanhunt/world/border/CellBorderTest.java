/*
 * Checks the cell border. A played match shows the start border holding the runner until the
 * hunter's hit begins the match, then the cell wall pulling her back and hurting her.
 * CellBorder.of is checked for the square it builds before and after the start, per world
 * environment. confine is checked for pulling a player back with damage only past the grace.
 */
package com.syvolor.jmanhunt.world.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;
import com.syvolor.jmanhunt.config.WorldEngineConfig;
import com.syvolor.jmanhunt.world.cell.CellOrigin;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CellBorderTest {

    @Test
    void theStartBorderHoldsTheMatchUntilItBeginsThenTheCellBorderPullsBackAndHurts(@TempDir Path server)
            throws Exception {
        // start-on-speedrunner-damage makes the match begin at Bob's hit on Alice.
        String out = StandInPlay.play(server, "join Alice", "join Bob", "op Alice",
                "Alice /mh config world-engine.enabled true", "Alice /mh config world-engine.general.world-name arena",
                "Alice /mh config settings.match.start.start-on-speedrunner-damage.enabled true",
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter", "Alice /mh start",
                "Alice move arena 18 64 0", "tick 20", "Alice where",
                "Bob damage 1 Alice", "Alice move arena 40 64 0", "tick 20", "Alice where",
                "Alice move arena 5008 64 0", "tick 20", "Alice where", "stop");
        // Before the first hit the start border (radius 10) holds her; the begun match has the whole cell.
        assertTrue(out.contains("Alice is at Location{world=arena,x=9.0,y=64.0,z=0.0"), out);
        // After the hit she moves to x=40 unhindered.
        assertTrue(out.contains("Alice is at Location{world=arena,x=40.0,y=64.0,z=0.0"), out);
        // 8 blocks past the cell's wall: pulled back a block inside, 3 damage past the 5 grace blocks.
        assertTrue(out.matches("(?s).*Alice is at Location\\{world=arena,x=4999.0,y=64.0,z=0.0,[^\n]*; health 17.0\n.*"), out);
    }

    @Test
    void theSquareIsTheStartBorderUntilTheGameBeginsScaledInTheNetherAndAbsentInTheEnd() {
        WorldEngineConfig.WorldBorder border = new WorldEngineConfig.WorldBorder();
        CellOrigin cell = new CellOrigin(1, 800, -1600);
        World overworld = new World("arena", World.Environment.NORMAL);
        // Before the start, the start border gives a half-width of 10; once begun, the square is
        // half of the 1000 size, 500.
        assertEquals(new CellBorder.Square(800, -1600, 10), CellBorder.of(border, 1000, cell, false, overworld).get());
        assertEquals(new CellBorder.Square(800, -1600, 500), CellBorder.of(border, 1000, cell, true, overworld).get());
        border.getStartBorder().setEnabled(false);
        // With the start border off, the full 500 applies even before the start.
        assertEquals(500, CellBorder.of(border, 1000, cell, false, overworld).get().half());
        // In the nether the centre and half-width are divided by 8: 800→100, −1600→−200, 500→62.5.
        assertEquals(new CellBorder.Square(100, -200, 62.5),
                CellBorder.of(border, 1000, cell, true, new World("arena_nether", World.Environment.NETHER)).get());
        // The End gets no square.
        assertTrue(CellBorder.of(border, 1000, cell, true, new World("end", World.Environment.THE_END)).isEmpty());
    }

    @Test
    void withinTheGraceAPlayerIsOnlyPulledBackAndPastItHurtPerBlock() {
        Server server = new Server();
        Bukkit.setServer(server);
        Player player = server.join("Alice");
        World world = player.getWorld();
        CellBorder.Square square = new CellBorder.Square(0, 0, 10);
        WorldEngineConfig.Damage damage = new WorldEngineConfig.Damage();
        damage.setAmount(2.0);
        // z=14 is 4 blocks past the wall at 10, within the grace of 5, so she is moved to z=9 and
        // takes no damage.
        player.teleport(new Location(world, 5, 64, 14));
        CellBorder.confine(player, square, damage);
        assertEquals(new Location(world, 5, 64, 9), player.getLocation());
        assertEquals(20.0, player.getHealth());
        // 8.5 blocks out, 3.5 past the grace of 5: 7 damage; a spot in the air is brought to the ground.
        player.teleport(new Location(world, -18.5, 80, 0));
        CellBorder.confine(player, square, damage);
        assertEquals(new Location(world, -9, 64, 0), player.getLocation());
        assertEquals(13.0, player.getHealth());
    }
}
