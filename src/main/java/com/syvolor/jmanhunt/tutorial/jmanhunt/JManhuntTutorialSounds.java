package com.syvolor.jmanhunt.tutorial.jmanhunt;

import com.syvolor.jmanhunt.config.SoundsConfig;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.tutorial.TutorialConfig;
import com.syvolor.jmanhunt.tutorial.TutorialService;

import org.bukkit.entity.Player;

/**
 * Plays the setup guide's sounds: the step and finish sounds of tutorial.yml, and the shared
 * angry sound for a refused answer.
 */
public final class JManhuntTutorialSounds implements TutorialService.Sounds {

    private final TutorialConfig config;
    private final SoundService sounds;

    public JManhuntTutorialSounds(TutorialConfig config, SoundService sounds) {
        this.config = config;
        this.sounds = sounds;
    }

    @Override
    public void step(Player player) {
        // The config is read on each call, so sounds changed by a reload apply from the next step.
        play(player, config.getSounds() == null ? null : config.getSounds().getStep());
    }

    @Override
    public void finished(Player player) {
        play(player, config.getSounds() == null ? null : config.getSounds().getFinished());
    }

    @Override
    public void refused(Player player) {
        sounds.playAngrySound(player);
    }

    /** Plays an entry at the player; a missing, disabled or blank entry plays nothing. */
    private static void play(Player player, SoundsConfig.SoundEntry entry) {
        // A null player, a missing sounds section or a switched-off entry plays nothing, without
        // error.
        if (player == null || entry == null || !entry.isEnabled() || entry.getSound() == null
                || entry.getSound().isBlank()) {
            return;
        }
        // The sound goes by its stripped name at the player's own location; volume and pitch are
        // narrowed to float.
        player.playSound(player.getLocation(), entry.getSound().strip(),
                (float) entry.getVolume(), (float) entry.getPitch());
    }
}
