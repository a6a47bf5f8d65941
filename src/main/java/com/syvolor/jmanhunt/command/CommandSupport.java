package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.edition.EditionUpsell;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.SoundService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * What every {@code /manhunt} subcommand shares: the sender's message view, sending a line, the
 * usage and upsell replies, the neutral sound, and the static helpers for player selectors and
 * tab completion.
 */
public final class CommandSupport {

    /** The selectors a player argument accepts besides a player name. */
    private static final List<String> SELECTORS = List.of("@s", "@a", "@p", "@r");
    /** A Minecraft player name. */
    private static final Pattern PLAYER_NAME = Pattern.compile("[A-Za-z0-9_]{1,16}");

    private final MessageService messages;
    private final SoundService sounds;

    public CommandSupport(MessageService messages, SoundService sounds) {
        this.messages = messages;
        this.sounds = sounds;
    }

    /** The message catalogue the sender reads: the player's own language or the server's. */
    public MessagesConfig viewFor(CommandSender sender) {
        return messages.viewFor(sender);
    }

    /** The sound service, for units that play a named sound. */
    public SoundService sounds() {
        return sounds;
    }

    /** Sends a line; always true, so a unit can return it as "handled". */
    public boolean message(CommandSender sender, String template) {
        return message(sender, template, Map.of());
    }

    /** Sends a line with its slots filled; always true. */
    public boolean message(CommandSender sender, String template, Map<String, String> values) {
        messages.messageRaw(sender, template, values);
        return true;
    }

    /**
     * Sends the usage template with {@code {usage}} filled by the unit's command line, and plays
     * the angry sound to a player; always true.
     */
    public boolean usage(CommandSender sender, String template, SubcommandUnit unit) {
        String tail = unit.usageArgs();
        // The tail is appended only when it has text, so a unit with a null or blank usageArgs
        // shows no trailing space. For example, primary name "party" with tail "<invite|leave>"
        // gives "/manhunt party <invite|leave>".
        String line = "/manhunt " + unit.primaryName() + (tail == null || tail.isBlank() ? "" : " " + tail);
        messages.messageRaw(sender, template, Map.of("usage", line));
        angrySound(sender);
        return true;
    }

    /** Sends the premium-edition refusal for a subject and its blockers; always true. */
    public boolean upsell(CommandSender sender, String subject, String blockers) {
        MessagesConfig view = viewFor(sender);
        messages.messageRaw(sender, new EditionUpsell(view.getUpsell()).refusal(subject, blockers));
        angrySound(sender);
        return true;
    }

    /** Plays the neutral click to a player sender. */
    public void neutralSound(CommandSender sender) {
        // The sound service may be null. A console sender never hears anything, so both sound
        // helpers are safe to call for any sender.
        if (sounds != null && sender instanceof Player player) {
            sounds.playNeutralSound(player);
        }
    }

    /** Plays the angry sound to a player sender. */
    public void angrySound(CommandSender sender) {
        if (sounds != null && sender instanceof Player player) {
            sounds.playAngrySound(player);
        }
    }

    /**
     * The options that start with what was typed, case-insensitively, in the options' order. A
     * null input counts as empty.
     */
    public static List<String> partial(String typed, Collection<String> options) {
        // Lowercasing with Locale.ROOT keeps matching the same on every server locale. An empty or
        // null input matches every non-null option.
        String prefix = typed == null ? "" : typed.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        if (options == null) {
            return out;
        }
        for (String option : options) {
            // Null options are skipped rather than failing the whole completion. Options keep
            // their original case in the result.
            if (option != null && option.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                out.add(option);
            }
        }
        return out;
    }

    /** The known lobby ids, in ascending order, as completion options. */
    public static List<String> lobbyIdOptions(LobbyService lobbies) {
        List<String> out = new ArrayList<>();
        if (lobbies == null) {
            return out;
        }
        // The TreeSet sorts the ids and drops duplicates. For example, ids {3, 1, 2} complete as
        // "1", "2", "3".
        for (Integer id : new TreeSet<>(lobbies.lobbyIds())) {
            out.add(String.valueOf(id));
        }
        return out;
    }

    /** The selectors, then the online players' names, as completion options. */
    public static List<String> selectorOptions() {
        // The selectors always come first, so they lead the list before any player names.
        List<String> out = new ArrayList<>(SELECTORS);
        for (Player player : Bukkit.getOnlinePlayers()) {
            out.add(player.getName());
        }
        return out;
    }

    /**
     * The online players a player argument names: {@code @s} the sender, {@code @a} everyone,
     * {@code @p} the nearest player, {@code @r} a random player, otherwise the player of that exact
     * name. Empty when nobody matched (a console's {@code @s}, an offline name); null when the
     * argument is not a selector or a player name at all.
     */
    public static List<Player> selectPlayers(CommandSender sender, String selector) {
        if (selector == null || selector.isBlank()) {
            return null;
        }
        // The argument is stripped first, so " @a " works. The selectors match in any case; a name
        // must fit PLAYER_NAME exactly.
        String raw = selector.strip();
        // This copies the server's live view of online players. @a returns this list, so callers
        // get a snapshot and not the view.
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        switch (raw.toLowerCase(Locale.ROOT)) {
            case "@s":
                return sender instanceof Player self ? List.of(self) : List.of();
            case "@a":
                return online;
            case "@p":
                return nearest(sender, online);
            case "@r":
                // The index is drawn from 0 to size - 1, so every online player is equally likely.
                // An empty server gives an empty list, not null.
                return online.isEmpty() ? List.of()
                        : List.of(online.get(ThreadLocalRandom.current().nextInt(online.size())));
            default:
                break;
        }
        // Text that could not be a player name gives null, which callers answer with the usage
        // line. A well-formed but offline name gives an empty list instead.
        if (!PLAYER_NAME.matcher(raw).matches()) {
            return null;
        }
        // This is a full-name lookup with no prefix matching, so "Ste" never selects a player
        // named "Steve".
        Player named = Bukkit.getPlayerExact(raw);
        return named == null ? List.of() : List.of(named);
    }

    /** The player nearest the sender; a sender with no place (the console) gets the first one. */
    private static List<Player> nearest(CommandSender sender, List<Player> online) {
        // With nobody online, even the console gets an empty list.
        if (online.isEmpty()) {
            return List.of();
        }
        if (!(sender instanceof Player self)) {
            return List.of(online.get(0));
        }
        Location from = self.getLocation();
        Player best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Player candidate : online) {
            Location at = candidate.getLocation();
            // Players in other worlds are skipped, because Location.distanceSquared throws when
            // the two worlds differ.
            if (at.getWorld() != from.getWorld()) {
                continue;
            }
            // Squared distances order the players the same way as real distances, so no square
            // root is needed.
            double distance = at.distanceSquared(from);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        // The sender stands at distance 0 from itself, so it wins whenever it is in the list; ties
        // go to the earlier player. The fallback covers a sender missing from the online list.
        return best == null ? List.of(self) : List.of(best);
    }
}
