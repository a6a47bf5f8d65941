/*
 * Handles the asynchronous chat event of every player. The flattened text goes to TeamChatService,
 * and a line that service turns into a team message is cancelled for public chat and sent on the
 * main thread. Every line, team or public, is then recorded through plugin.run as a chat flow fact
 * for the sender's match, if the sender is in one.
 */
package com.syvolor.jmanhunt.match.listeners;

import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.match.TeamChatService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.score.ScoreFacts;
import com.syvolor.jmanhunt.score.ScoreService;

import java.util.Optional;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Routes prefixed chat of match players to their team (on the main thread) instead of the public
 * chat, and counts every chat line of a match player for the score.
 */
public final class TeamChatListener implements Listener {
    private final BukkitPluginHandle plugin;
    private final TeamChatService chat;
    private final MatchQuery queries;
    private final PlayerStateStore states;
    private final ScoreService scores;

    public TeamChatListener(BukkitPluginHandle plugin, TeamChatService chat, MatchQuery queries,
                            PlayerStateStore states, ScoreService scores) {
        this.plugin = plugin;
        this.chat = chat;
        this.queries = queries;
        this.states = states;
        this.scores = scores;
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Player sender = event.getPlayer();
        // Flattens the component to its text, so the team prefix check sees the typed characters
        // without formatting.
        String text = plain(event.message());
        Optional<String> team = chat.teamMessage(sender, text);
        if (team.isPresent()) {
            // Cancelling at LOW priority stops the public broadcast; the team send itself runs
            // later through plugin.run.
            event.setCancelled(true);
            plugin.run(() -> chat.send(sender, team.get()));
        }
        // The match lookup and score record run through plugin.run rather than on the chat thread;
        // a sender who is not in a match records nothing.
        plugin.run(() -> queries.instanceOf(sender.getUniqueId()).ifPresent(instance ->
                scores.recordFlow(new ScoreFacts.FlowFacts(instance.matchId(), ScoreFacts.FlowKind.CHAT,
                        sender.getUniqueId(), sender.getName(), states.role(sender), System.currentTimeMillis()))));
    }

    // The text of a chat line: text parts in order, children after their parent.
    private static String plain(Component component) {
        StringBuilder out = new StringBuilder();
        append(component, out);
        return out.toString();
    }

    private static void append(Component component, StringBuilder out) {
        // Only TextComponent content is kept, but the children of every kind are still walked; for
        // example, the text "Hi " with a child text "team" yields "Hi team".
        if (component instanceof TextComponent text) {
            out.append(text.content());
        }
        for (Component child : component.children()) {
            append(child, out);
        }
    }
}
