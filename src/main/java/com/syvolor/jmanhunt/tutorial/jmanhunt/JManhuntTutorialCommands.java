package com.syvolor.jmanhunt.tutorial.jmanhunt;

import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.tutorial.TutorialService;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Runs a setup-guide answer's command as the player on the server; a refused command plays the
 * angry sound.
 */
public final class JManhuntTutorialCommands implements TutorialService.Commands {

    private final SoundService sounds;

    public JManhuntTutorialCommands(SoundService sounds) {
        this.sounds = sounds;
    }

    @Override
    public boolean run(Player player, String command) {
        // Dispatched as the player, so the player's own permissions apply. A false result plays
        // the angry sound here, and TutorialService logs it.
        boolean ran = Bukkit.dispatchCommand(player, command);
        if (!ran) {
            sounds.playAngrySound(player);
        }
        return ran;
    }
}
