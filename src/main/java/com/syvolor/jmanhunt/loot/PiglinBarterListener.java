package com.syvolor.jmanhunt.loot;

import com.syvolor.jmanhunt.config.JManhuntConfig;
import com.syvolor.jmanhunt.config.MatchSettings;
import com.syvolor.jmanhunt.config.SettingsListener;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.MatchQuery;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PiglinBarterEvent;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.Yaml;

/**
 * Game boost {@code piglin-barter}: piglins bartering next to a match player roll their outcome
 * from the custom table in {@code piglin-barter.yml} of the data folder instead of vanilla's.
 * The table maps a material to its {@code weight} and {@code min}/{@code max} count. Without the
 * file (or with the boost off) bartering stays vanilla.
 */
public final class PiglinBarterListener implements Listener, SettingsListener {

    /** The custom table's file name in the data folder. */
    public static final String TABLE_FILE = "piglin-barter.yml";

    /** How close a match player must be for the barter to count as theirs. */
    private static final double BARTER_RANGE = 16.0;

    /** One weighted outcome. */
    record Outcome(Material material, int weight, int min, int max) {}

    private final Path dataFolder;

    private final JManhuntLogger log;

    private final MatchQuery queries;

    private MatchSettings.GameBoosts boosts;

    private List<Outcome> table;

    public PiglinBarterListener(Path dataFolder, JManhuntLogger log, MatchQuery queries,
            MatchSettings.GameBoosts boosts) {
        this.dataFolder = dataFolder;
        this.log = log;
        this.queries = queries;
        this.boosts = boosts;
        this.table = loadTable();
    }

    @Override
    public void onSettingsReload(JManhuntConfig root) {
        // A reload re-reads both the boost switch and the table file, so edits to the file take
        // effect on settings reload.
        this.boosts = root.getSettings().getMatch().getGameplay().getGameBoosts();
        this.table = loadTable();
    }

    @EventHandler
    public void onBarter(PiglinBarterEvent event) {
        // An empty table means vanilla bartering. Only piglins within range of an online active
        // player of a live match get the custom roll.
        if (!boosts.getPiglinBarter().isEnabled() || table.isEmpty() || !nearMatchPlayer(event.getEntity().getLocation())) {
            return;
        }
        // Clearing first replaces vanilla's drops instead of adding to them.
        event.getOutcome().clear();
        event.getOutcome().add(roll(table));
    }

    /** Rolls one outcome by weight. */
    static ItemStack roll(List<Outcome> table) {
        // The caller only rolls a non-empty table whose weights are all positive, so total is
        // positive. For example, weights 3 and 1 give total 4: picks 0 to 2 land on the first
        // outcome, and 3 lands on the second.
        int total = table.stream().mapToInt(Outcome::weight).sum();
        int pick = ThreadLocalRandom.current().nextInt(total);
        for (Outcome outcome : table) {
            pick -= outcome.weight();
            if (pick < 0) {
                // The upper bound is exclusive, hence the +1. With min 2 and max 4, the count is
                // 2, 3 or 4.
                int count = ThreadLocalRandom.current().nextInt(outcome.min(), outcome.max() + 1);
                return new ItemStack(outcome.material(), count);
            }
        }
        // Reached only if the weights no longer sum to the total drawn from.
        throw new IllegalStateException("weights changed while rolling");
    }

    private boolean nearMatchPlayer(Location at) {
        for (GameInstance instance : queries.liveInstances()) {
            for (Player player : queries.onlineActivePlayers(instance)) {
                // Worlds are compared first because Location.distance throws for locations in
                // different worlds.
                if (player.getWorld() == at.getWorld() && player.getLocation().distance(at) <= BARTER_RANGE) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Reads the table; a missing or unreadable file, or a bad entry, leaves it out with a warning. */
    private List<Outcome> loadTable() {
        Path file = dataFolder.resolve(TABLE_FILE);
        // No file means vanilla bartering, with no warning.
        if (!Files.isRegularFile(file)) {
            return List.of();
        }
        Object root;
        try (Reader in = Files.newBufferedReader(file)) {
            // SnakeYAML reports malformed YAML as a RuntimeException, hence the wider catch.
            root = new Yaml().load(in);
        } catch (IOException | RuntimeException unreadable) {
            log.warning(TABLE_FILE + " could not be read (" + unreadable.getMessage() + "); bartering stays vanilla.");
            return List.of();
        }
        List<Outcome> outcomes = new ArrayList<>();
        // A root that is not a mapping, including an empty file, yields an empty table.
        if (root instanceof Map<?, ?> entries) {
            for (Map.Entry<?, ?> entry : entries.entrySet()) {
                Material material = Material.matchMaterial(String.valueOf(entry.getKey()));
                if (material == null || !(entry.getValue() instanceof Map<?, ?> odds)
                        || !(odds.get("weight") instanceof Integer weight) || weight <= 0) {
                    log.warning(TABLE_FILE + ": skipping entry '" + entry.getKey() + "'.");
                    continue;
                }
                // Counts are at least 1. A missing min means 1, and a missing max means max equals
                // min. For example, min 5 with max 3 gives exactly 5.
                int min = odds.get("min") instanceof Integer m ? Math.max(1, m) : 1;
                int max = odds.get("max") instanceof Integer m ? Math.max(min, m) : min;
                outcomes.add(new Outcome(material, weight, min, max));
            }
        }
        // The table is immutable, so a reload swaps the whole list rather than changing the one
        // being rolled.
        return List.copyOf(outcomes);
    }
}
