package com.syvolor.jmanhunt.gui.dialog;

import com.syvolor.jmanhunt.message.ManhuntGuiMessages;
import com.syvolor.jmanhunt.message.MessageService;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

/**
 * Asks a player for a value in chat and hands the typed line back. Opening a prompt closes
 * the player's menu and shows the question; the player's next chat line is taken as the
 * answer instead of being broadcast, and {@value #CANCEL} cancels. Answers arrive on the
 * chat thread and are handed back on the server thread.
 */
public final class SettingDialog implements Listener {

    /** The answer that cancels a prompt. */
    public static final String CANCEL = "cancel";

    /** What the define dialog collected; {@code folder} is true for a folder. */
    public record DefineSubmission(String name, String description, String icon, boolean folder) {}

    /** One open question. */
    private record Pending(Consumer<String> submit, Runnable cancel) {}

    private final Plugin plugin;
    private final MessageService messages;
    /**
     * This map is concurrent because onChat reads it on the chat thread, while prompt and onQuit
     * change it on the server thread.
     */
    private final Map<UUID, Pending> pending = new ConcurrentHashMap<>();

    public SettingDialog(final Plugin plugin, final MessageService messages) {
        this.plugin = plugin;
        this.messages = messages;
    }

    /** Asks {@code title}, with {@code lore} as explanation lines. */
    public void prompt(final Player player, final String title, final List<String> lore,
                       final Consumer<String> submit, final Runnable cancel) {
        prompt(player, title, null, lore, submit, cancel);
    }

    /** Asks {@code title}, showing {@code current} (when not blank) as the value now. */
    public void prompt(final Player player, final String title, final String current, final List<String> lore,
                       final Consumer<String> submit, final Runnable cancel) {
        // A question asked while another is open replaces it; the old one is dropped unanswered.
        pending.put(player.getUniqueId(), new Pending(submit, cancel));
        player.closeInventory();
        final ManhuntGuiMessages texts = messages.viewFor(player).getManhuntGui();
        messages.messageRaw(player, texts.getPromptTitle().replace("{title}", title));
        if (lore != null) {
            for (final String line : lore) messages.messageRaw(player, line);
        }
        if (current != null && !current.isBlank()) {
            messages.messageRaw(player, texts.getPromptNow(), Map.of("current", current));
        }
        // The cancel word shown is CANCEL itself, the same word onChat tests for.
        messages.messageRaw(player, texts.getPromptAnswer().replace("{answer}", CANCEL));
    }

    /**
     * The define dialog: asks in turn for the name, the description, the icon and whether
     * the entry is a folder (yes/no), then hands back all four. Cancel at any step cancels.
     */
    public void promptDefine(final Player player, final String title, final String nameLabel,
                             final String descLabel, final String iconLabel, final String folderLabel,
                             final List<String> body, final Consumer<DefineSubmission> submit,
                             final Runnable cancel) {
        final ManhuntGuiMessages texts = messages.viewFor(player).getManhuntGui();
        // Each answer's handler asks the next question, which replaces the pending entry. Earlier
        // answers are held in the closures, and every step shares the same cancel.
        prompt(player, step(texts.getPromptStep(), title, nameLabel), body, name ->
            prompt(player, step(texts.getPromptStep(), title, descLabel), List.of(), desc ->
                prompt(player, step(texts.getPromptStep(), title, iconLabel), List.of(), icon ->
                    prompt(player, step(texts.getPromptFolderStep(), title, folderLabel), List.of(), folder ->
                        submit.accept(new DefineSubmission(name, desc, icon, yes(folder))), cancel),
                    cancel),
                cancel),
            cancel);
    }

    /** Takes the chat line of a player with an open question as the answer. */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(final AsyncChatEvent event) {
        // Removed at once, so only one line answers. The next define step registers only when the
        // scheduled task runs, and a line typed before that is ordinary chat.
        final Pending open = pending.remove(event.getPlayer().getUniqueId());
        if (open == null) return;
        event.setCancelled(true);
        // Surrounding whitespace is stripped, so " cancel " still cancels.
        final String answer = plain(event.message()).strip();
        // Chat arrives off the server thread; the answer is acted on back on it.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (answer.equalsIgnoreCase(CANCEL)) {
                // Any case of the cancel word cancels. A null cancel action just drops the
                // question.
                if (open.cancel() != null) open.cancel().run();
            } else {
                open.submit().accept(answer);
            }
        });
    }

    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        // The open question is dropped on quit without running its cancel action.
        pending.remove(event.getPlayer().getUniqueId());
    }

    private static String step(final String question, final String title, final String label) {
        // Fills the {title} and {label} placeholders. Both arguments must be non-null for replace.
        return question.replace("{title}", title).replace("{label}", label);
    }

    private static boolean yes(final String answer) {
        // Locale.ROOT keeps the comparison independent of the server's locale.
        final String word = answer == null ? "" : answer.strip().toLowerCase(Locale.ROOT);
        return word.equals("yes") || word.equals("y") || word.equals("true");
    }

    private static String plain(final Component component) {
        final StringBuilder out = new StringBuilder();
        flatten(component, out);
        return out.toString();
    }

    private static void flatten(final Component component, final StringBuilder out) {
        // Only plain text content is collected, parent before children. Other component kinds add
        // only the text of their children.
        if (component instanceof TextComponent text) out.append(text.content());
        for (final Component child : component.children()) flatten(child, out);
    }
}
