package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Win-condition phrases, joined into each side's list for the match status.
 */
@Getter @Setter
public class WinconMessages extends OkaeriConfig {

    /** {role} is the other side's plural role name. */
    @CustomKey("eliminate-all") private String eliminateAll = "eliminate all {role}";
    /**
     * Phrases start lowercase and end without a period because they are joined into a list.
     */
    @CustomKey("acquire-item") private String acquireItem = "obtain {item}";
    @CustomKey("exit-end") private String exitEnd = "reach the credits screen";
    @CustomKey("kill-mob") private String killMob = "slay {mob}";
    @CustomKey("reach-advancement") private String reachAdvancement = "reach the advancement {advancement}";
    /** {time} is a duration such as 30m. */
    @CustomKey("survive-time") private String surviveTime = "survive {time}";
    /**
     * The text used when a side has no phrase to list.
     */
    @CustomKey("none") private String none = "none";
}
