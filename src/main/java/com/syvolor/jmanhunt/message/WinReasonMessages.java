package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;

@Getter
public class WinReasonMessages extends OkaeriConfig {

    /** Hunter win: every runner died. */
    @CustomKey("eliminated-runners")
    @Comment("Hunter win: every runner died.")
    private String eliminatedRunners = "All runners eliminated";

    /** Runner win: every hunter died. */
    @CustomKey("eliminated-hunters")
    @Comment("Runner win: every hunter died.")
    private String eliminatedHunters = "All hunters eliminated";

    /** Hunter win: every runner left or lost the role. */
    @CustomKey("removed-runners")
    @Comment("Hunter win: every runner left or lost the role.")
    private String removedRunners = "All runners removed";

    /** Runner win: every hunter left or lost the role. */
    @CustomKey("removed-hunters")
    @Comment("Runner win: every hunter left or lost the role.")
    private String removedHunters = "All hunters removed";

    /** Hunter win: every runner disconnected. */
    @CustomKey("disconnected-runners")
    @Comment("Hunter win: every runner disconnected.")
    private String disconnectedRunners = "All runners disconnected";

    /** Runner win: every hunter disconnected. */
    @CustomKey("disconnected-hunters")
    @Comment("Runner win: every hunter disconnected.")
    private String disconnectedHunters = "All hunters disconnected";

    /** Winner reached the credits screen. */
    @CustomKey("exit-end")
    @Comment("Winner reached the credits screen.")
    private String exitEnd = "Credits screen reached";

    /** Runners outlasted the survival clock. */
    @CustomKey("survive")
    @Comment("Runners outlasted the survival clock.")
    private String survive = "Survived long enough";

    /** Runners ran out of time. */
    @CustomKey("time-limit")
    @Comment("Runners ran out of time.")
    private String timeLimit = "Time expired";

    /** Winner picked up the target item. {item} is its name. */
    @CustomKey("acquire-item")
    @Comment("Winner picked up the target item. {item} is its name.")
    private String acquireItem = "Acquired {item}";

    /** Winner reached the target advancement. {advancement} is
     * its name. */
    @CustomKey("reach-advancement")
    @Comment("Winner reached the target advancement. {advancement} is its name.")
    private String reachAdvancement = "Reached {advancement}";

    /** Winner slew the target mob. {mob} is its name. */
    @CustomKey("kill-mob")
    @Comment("Winner slew the target mob. {mob} is its name.")
    private String killMob = "Slew {mob}";
}
