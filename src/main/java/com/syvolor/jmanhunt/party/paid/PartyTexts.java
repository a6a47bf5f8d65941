package com.syvolor.jmanhunt.party.paid;

import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.PartyMessages;
import com.syvolor.jmanhunt.message.SoundService;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.entity.Player;

/**
 * The party service's texts: each line is taken from the viewer's language, falling back to the
 * construction-time bundle for a catalogue without a party section. Refusals also play the angry
 * sound.
 */
public record PartyTexts(MessageService messages, SoundService sounds, PartyMessages party) {

    /** Sends one player a confirmation or notice. */
    public void tell(Player player, Function<PartyMessages, String> line, Map<String, String> values) {
        // The section is resolved per viewer, so each recipient reads their own language's line.
        messages.messageEach(player, config -> line.apply(section(config)), values);
    }

    /** Sends one player a refusal, with the angry sound. */
    public void refuse(Player player, Function<PartyMessages, String> line, Map<String, String> values) {
        // The text goes out before the sound.
        tell(player, line, values);
        sounds.playAngrySound(player);
    }

    /** Sends every recipient the line in their own language. */
    public void tellAll(Collection<? extends Player> recipients, Function<PartyMessages, String> line,
                        Map<String, String> values) {
        messages.sendToEach(recipients, config -> line.apply(section(config)), values);
    }

    private PartyMessages section(MessagesConfig config) {
        // A null config or a missing party section falls back to the bundle given at construction.
        return config == null || config.getParty() == null ? party : config.getParty();
    }
}
