package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.message.ActionBarService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The seam through which the message tags reach the players of a match: chat lines, titles,
 * action bars and sounds, each addressed by player name. Each call answers whether the player was
 * online to receive it.
 */
public interface MessageSinks {

    /** The names of everyone in the match, players and spectators, in roster order. */
    List<String> matchPlayers();

    /** Sends a MiniMessage line to the named player's chat. */
    boolean message(String name, String miniMessage);

    /** Shows a MiniMessage title and subtitle, with its fade-in, stay and fade-out in seconds. */
    boolean title(String name, String title, String subtitle, double fadeIn, double stay, double fadeOut);

    /** Shows a MiniMessage line on the named player's action bar; empty text clears it. */
    boolean actionBar(String name, String text);

    /**
     * Holds a MiniMessage line on the named player's action bar, resent for {@code staySeconds},
     * cleared {@code fadeoutSeconds} later unless another hold or a clear came first.
     */
    boolean holdActionBar(String name, String text, double staySeconds, double fadeoutSeconds);

    /** Clears the named player's action bar and stops its hold. */
    boolean clearActionBar(String name);

    /** Plays a sound, by its key, to the named player only, where the player stands. */
    boolean sound(String name, String sound, float volume, float pitch);

    /**
     * The sinks for the players {@code roster} lists, with lines parsed by {@code parse} (the
     * message service's MiniMessage parse) and held action bars kept by {@code bars}; the players
     * holding one are kept in {@code holders} until their bar is cleared.
     */
    static MessageSinks of(Supplier<Collection<? extends Player>> roster, Function<String, Component> parse,
                           ActionBarService bars, Set<UUID> holders) {
        // Every call looks the player up by exact name when it runs, so a player who has left gets
        // false instead of an error.
        return new MessageSinks() {
            @Override
            public List<String> matchPlayers() {
                // A fresh list each call, read from the roster at call time, so changes to it
                // never reach the roster.
                List<String> names = new ArrayList<>();
                for (Player player : roster.get()) {
                    names.add(player.getName());
                }
                return names;
            }

            @Override
            public boolean message(String name, String miniMessage) {
                Player player = Bukkit.getPlayerExact(name);
                if (player == null) {
                    return false;
                }
                player.sendMessage(parse.apply(miniMessage));
                return true;
            }

            @Override
            public boolean title(String name, String title, String subtitle, double fadeIn, double stay,
                                 double fadeOut) {
                Player player = Bukkit.getPlayerExact(name);
                if (player == null) {
                    return false;
                }
                player.showTitle(Title.title(parse.apply(title), parse.apply(subtitle),
                        Title.Times.times(seconds(fadeIn), seconds(stay), seconds(fadeOut))));
                return true;
            }

            @Override
            public boolean actionBar(String name, String text) {
                Player player = Bukkit.getPlayerExact(name);
                if (player == null) {
                    return false;
                }
                // Empty text sends an empty component without going through the parser, which
                // clears the bar.
                player.sendActionBar(text.isEmpty() ? Component.empty() : parse.apply(text));
                return true;
            }

            @Override
            public boolean holdActionBar(String name, String text, double staySeconds, double fadeoutSeconds) {
                Player player = Bukkit.getPlayerExact(name);
                if (player == null) {
                    return false;
                }
                bars.showTo(player, text, staySeconds, fadeoutSeconds);
                // Only recorded once the bar was handed to the service. A set, so repeated holds
                // keep one entry per player.
                holders.add(player.getUniqueId());
                return true;
            }

            @Override
            public boolean clearActionBar(String name) {
                Player player = Bukkit.getPlayerExact(name);
                if (player == null) {
                    return false;
                }
                bars.clearTo(player);
                // Pairs with the add in holdActionBar, so a cleared player leaves the holders
                // until the next hold.
                holders.remove(player.getUniqueId());
                return true;
            }

            @Override
            public boolean sound(String name, String sound, float volume, float pitch) {
                Player player = Bukkit.getPlayerExact(name);
                if (player == null) {
                    return false;
                }
                // Played at the player's own location and only to this player, so nobody nearby
                // hears it.
                player.playSound(player.getLocation(), sound, volume, pitch);
                return true;
            }
        };
    }

    /**
     * Negative seconds clamp to zero, and the result rounds to whole milliseconds: 2.25 becomes
     * 2250 ms and -1 becomes 0 ms. NaN also ends as 0, because Math.round(NaN) is 0.
     */
    private static Duration seconds(double seconds) {
        return Duration.ofMillis(Math.round(Math.max(0, seconds) * 1000));
    }
}
