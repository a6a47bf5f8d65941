/*
 * Holds a parsed behavior file as blocks keyed by id; each block maps list names to command lines
 * and also carries runsOn entries and an options node.
 */
package com.syvolor.jmhvalidator.core.model;

import java.util.List;
import java.util.Map;

public record BehaviorFile(Map<String, BehaviorBlock> blocks) {

    public record BehaviorBlock(Map<String, List<String>> lists,
                                List<String> runsOn, OptionsNode options) {
        public BehaviorBlock(Map<String, List<String>> lists, List<String> runsOn) {
            this(lists, runsOn, OptionsNode.empty());
        }
    }

    public static BehaviorFile empty() {
        return new BehaviorFile(Map.of());
    }
}
