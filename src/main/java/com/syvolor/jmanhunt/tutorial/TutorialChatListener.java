package com.syvolor.jmanhunt.tutorial;

import com.syvolor.jmanhunt.core.TaskScheduler;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Takes the chat lines of players with the setup guide open as their answers, so those lines
 * are not broadcast; a player who leaves closes their guide.
 */
public final class TutorialChatListener implements Listener {

    private final TaskScheduler tasks;
    private final TutorialService tutorial;

    public TutorialChatListener(TaskScheduler tasks, TutorialService tutorial) {
        this.tasks = tasks;
        this.tutorial = tutorial;
    }

    /**
     * LOWEST runs before other chat listeners, so they see the line already cancelled and it is
     * never broadcast.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        if (!tutorial.isActive(event.getPlayer().getUniqueId())) {
            return;
        }
        event.setCancelled(true);
        // The text is flattened here, before leaving the chat thread, so the task carries only the
        // plain string.
        String answer = plain(event.message());
        // Chat arrives off the server thread; the answer is acted on back on it.
        tasks.run(() -> tutorial.answer(event.getPlayer(), answer));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        tutorial.stop(event.getPlayer().getUniqueId());
    }

    /**
     * Only text components add content, each parent before its children; other component kinds add
     * nothing. A "he" with a child "llo" gives "hello".
     */
    private static String plain(Component component) {
        StringBuilder out = new StringBuilder();
        flatten(component, out);
        return out.toString();
    }

    private static void flatten(Component component, StringBuilder out) {
        if (component instanceof TextComponent text) {
            out.append(text.content());
        }
        for (Component child : component.children()) {
            flatten(child, out);
        }
    }
}
