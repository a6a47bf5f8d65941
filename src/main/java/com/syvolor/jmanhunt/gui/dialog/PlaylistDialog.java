package com.syvolor.jmanhunt.gui.dialog;

import java.util.function.Consumer;
import java.util.function.IntConsumer;

import org.bukkit.entity.Player;

/**
 * Native prompts for editing playlist fields.
 */
public interface PlaylistDialog {

    /** Prompts for a playlist id, seeded with {@code currentId}. */
    void openPlaylistId(Player player, String currentId, Consumer<String> onSet, Runnable onCancel);

    /** Prompts for a playlist icon, seeded with {@code current}. */
    void openPlaylistIcon(Player player, String current, Consumer<String> onSet, Runnable onCancel);

    /** Prompts for a playlist block, seeded with {@code current}. */
    void openPlaylistBlock(Player player, String current, Consumer<String> onSet, Runnable onCancel);

    /** Prompts for a playlist mode, seeded with {@code current}. */
    void openPlaylistMode(Player player, boolean current, Consumer<Boolean> onSet, Runnable onCancel);

    /** Prompts for a side count, seeded with {@code currentCount}. */
    void openSideCount(Player player, boolean runners, int currentCount, IntConsumer onSet, Runnable onCancel);
}
