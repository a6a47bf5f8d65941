/*
 * Holds the whole match-score.yml tree as nine nested sections, each under its own key and created
 * with its built-in defaults, so a section left out of the file still has values. ScoreService
 * reads it through a supplier on every scoring call; for example, it takes the MVP threshold from
 * the mvp section when ranking. The registrar hands validate() to its file store as the check for
 * this file, and validate() passes each section to that section's own check.
 */
package com.syvolor.jmanhunt.score.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

/**
 * Root of match-score.yml: per-event point values plus each ladder's window
 * and range. Invalid rates fall back to their defaults via validate().
 */
@Getter
@Setter
public class MatchScoreConfig extends OkaeriConfig {

    @CustomKey("kill")
    @Comment("Kill-time awards plus their windows and ranges.")
    private ScoreKillConfig kill = new ScoreKillConfig();

    @CustomKey("death")
    @Comment("Death awards plus their windows.")
    private ScoreDeathConfig death = new ScoreDeathConfig();

    @CustomKey("damage")
    @Comment("Damage rates, saves, revenge, and unique hitters.")
    private ScoreDamageConfig damage = new ScoreDamageConfig();

    @CustomKey("block")
    @Comment("Mining and building rates.")
    private ScoreBlockConfig block = new ScoreBlockConfig();

    @CustomKey("progress")
    @Comment("Dimensions, ores, eyes, trades, handoffs, and mob kills.")
    private ScoreProgressConfig progress = new ScoreProgressConfig();

    @CustomKey("poll")
    @Comment("Time and movement awards sampled on the five second poll.")
    private ScorePollConfig poll = new ScorePollConfig();

    @CustomKey("flow")
    @Comment("Match flow awards: joins, leaves, wins, chat.")
    private ScoreFlowConfig flow = new ScoreFlowConfig();

    @CustomKey("mvp")
    @Comment("MVP threshold.")
    private ScoreMvpConfig mvp = new ScoreMvpConfig();

    @CustomKey("leader")
    @Comment("Leader trail metric tunables.")
    private ScoreLeaderConfig leader = new ScoreLeaderConfig();

    /**
     * The same warning consumer is wrapped once per section, so each section's messages are tagged
     * with that section's name; the sections are checked one after another in field order.
     */
    public void validate(Consumer<String> warn) {
        kill.validate(prefixed(warn, "kill"));
        death.validate(prefixed(warn, "death"));
        damage.validate(prefixed(warn, "damage"));
        block.validate(prefixed(warn, "block"));
        progress.validate(prefixed(warn, "progress"));
        poll.validate(prefixed(warn, "poll"));
        flow.validate(prefixed(warn, "flow"));
        mvp.validate(prefixed(warn, "mvp"));
        leader.validate(prefixed(warn, "leader"));
    }

    /**
     * Adds the section name and a dot to each message before forwarding it, so a message m raised
     * by the block section reaches warn as "block.m".
     */
    private static Consumer<String> prefixed(Consumer<String> warn, String section) {
        return message -> warn.accept(section + "." + message);
    }
}
