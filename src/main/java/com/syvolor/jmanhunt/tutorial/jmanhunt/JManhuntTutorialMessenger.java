/*
 * Adapts TutorialService.Messenger to MessageService: each guide line goes to messageRaw with its
 * template and placeholder values, such as step, total and prompt, exactly as given.
 */
package com.syvolor.jmanhunt.tutorial.jmanhunt;

import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.tutorial.TutorialService;

import java.util.Map;

import org.bukkit.entity.Player;

/** Sends the setup guide's lines through the plugin's {@link MessageService}. */
public final class JManhuntTutorialMessenger implements TutorialService.Messenger {

    private final MessageService messages;

    public JManhuntTutorialMessenger(MessageService messages) {
        this.messages = messages;
    }

    @Override
    public void send(Player player, String template, Map<String, String> values) {
        messages.messageRaw(player, template, values);
    }
}
