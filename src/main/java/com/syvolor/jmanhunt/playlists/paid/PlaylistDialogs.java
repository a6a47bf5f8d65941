/*
 * Implements the playlist editor's prompts over one SettingDialog, which the constructor registers
 * as an event listener. Each method prompts with a title, the current value as the starting text
 * and one hint line, then checks the answer before handing it on. Ids are lowercased, while icons
 * and blocks pass through as typed. Mode and side-count answers that do not parse play the angry
 * sound and reopen the same prompt with the same callbacks, so the caller hears only a valid value
 * or the cancel.
 */
package com.syvolor.jmanhunt.playlists.paid;

import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.gui.dialog.PlaylistDialog;
import com.syvolor.jmanhunt.gui.dialog.SettingDialog;
import com.syvolor.jmanhunt.message.ManhuntGuiMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.QuickmatchMessages;
import com.syvolor.jmanhunt.message.SoundService;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The playlist editor's prompts, asked in chat through a {@link SettingDialog} of their own. Ids,
 * icons and blocks hand back the typed text; the mode and the side counts are asked again (with
 * the angry sound) until the answer reads as a mode or a whole number of at least 1.
 */
public final class PlaylistDialogs implements PlaylistDialog {

    /**
     * The same words make up the mode hint and the prompt's starting text.
     */
    private static final String RANKED = "RANKED";
    private static final String STANDARD = "STANDARD";

    /** The prompt texts. */
    public record DialogTexts(MessageService messages, QuickmatchMessages quickmatch, ManhuntGuiMessages chrome,
                              SoundService sounds) {}

    private final DialogTexts texts;
    private final SettingDialog dialog;

    public PlaylistDialogs(DialogTexts texts, TaskScheduler tasks) {
        this.texts = texts;
        // The dialog needs the plugin, and registering it lets it receive the events it answers;
        // building a second PlaylistDialogs registers a second dialog.
        this.dialog = new SettingDialog(tasks.plugin(), texts.messages());
        Bukkit.getPluginManager().registerEvents(dialog, tasks.plugin());
    }

    @Override
    public void openPlaylistId(Player player, String currentId, Consumer<String> onSet, Runnable onCancel) {
        QuickmatchMessages q = texts.quickmatch();
        // Ids are lowercased with the root locale, so "Duos" becomes "duos" before any check
        // against existing ids.
        dialog.prompt(player, q.getAdminIdTitle(), currentId, List.of(q.getAdminIdHint()),
                answer -> onSet.accept(answer.toLowerCase(Locale.ROOT)), onCancel);
    }

    @Override
    public void openPlaylistIcon(Player player, String current, Consumer<String> onSet, Runnable onCancel) {
        QuickmatchMessages q = texts.quickmatch();
        // The icon text is not checked here.
        dialog.prompt(player, q.getAdminIconTitle(), current, List.of(q.getAdminIconHint()), onSet, onCancel);
    }

    @Override
    public void openPlaylistBlock(Player player, String current, Consumer<String> onSet, Runnable onCancel) {
        QuickmatchMessages q = texts.quickmatch();
        dialog.prompt(player, q.getAdminBlockTitle(), current, List.of(q.getAdminBlockHint()), onSet, onCancel);
    }

    @Override
    public void openPlaylistMode(Player player, boolean current, Consumer<Boolean> onSet, Runnable onCancel) {
        dialog.prompt(player, texts.quickmatch().getAdminModeTitle(), current ? RANKED : STANDARD,
                List.of(texts.chrome().getTypeChoice() + ": " + STANDARD + ", " + RANKED), answer -> {
                    // Case and surrounding spaces are ignored: " ranked " becomes RANKED and gives
                    // true, while "solo" is refused and asked again.
                    String mode = answer.strip().toUpperCase(Locale.ROOT);
                    if (mode.equals(RANKED) || mode.equals(STANDARD)) {
                        onSet.accept(mode.equals(RANKED));
                    } else {
                        texts.sounds().playAngrySound(player);
                        openPlaylistMode(player, current, onSet, onCancel);
                    }
                }, onCancel);
    }

    /**
     * @param runners true for the speedrunner count, false for the hunter count
     */
    @Override
    public void openSideCount(Player player, boolean runners, int currentCount, IntConsumer onSet, Runnable onCancel) {
        QuickmatchMessages q = texts.quickmatch();
        dialog.prompt(player, runners ? q.getAdminRunnersTitle() : q.getAdminHuntersTitle(),
                String.valueOf(currentCount), List.of(texts.chrome().getTypeInteger()), answer -> {
                    // A refused answer reopens the prompt with the original count as its starting
                    // text.
                    Integer count = wholeCount(answer);
                    if (count != null) {
                        onSet.accept(count);
                    } else {
                        texts.sounds().playAngrySound(player);
                        openSideCount(player, runners, currentCount, onSet, onCancel);
                    }
                }, onCancel);
    }

    /** A whole number of at least 1, or null. */
    private static Integer wholeCount(String answer) {
        try {
            // Surrounding spaces are stripped, so " 3 " gives 3, while "0" and "-2" give null;
            // "2.5", empty text or a number beyond int range throws and also gives null.
            int value = Integer.parseInt(answer.strip());
            return value >= 1 ? value : null;
        } catch (NumberFormatException notNumber) {
            return null;
        }
    }
}
