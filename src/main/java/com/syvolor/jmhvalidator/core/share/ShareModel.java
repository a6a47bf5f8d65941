package com.syvolor.jmhvalidator.core.share;

import java.util.List;
import java.util.Map;

/**
 * The shareable content of a modifier or preset file. A {@code null} field is a key the file
 * does not hold; settings and advanced keep the plain YAML values they were read as.
 */
public final class ShareModel {

    private ShareModel() {}

    /**
     * Settings and advanced may hold only null, Boolean, Integer, Long, Double, String, List or
     * Map values, or export throws.
     */
    public record Modifier(Meta meta, Map<String, Object> settings, Map<String, Object> advanced,
            Map<String, Behavior> behaviors) {}

    public record Preset(Meta meta, List<String> modifiers, List<String> presets) {}

    public record Meta(String name, String description, String author, Visibility visibility) {}

    /**
     * Boxed types let null mean an absent key; decode keeps null as null.
     */
    public record Visibility(String icon, String color, Boolean broadcast) {}

    public record Behavior(List<String> runsOn, String preStartOrder, Options options,
            Map<String, List<String>> commands) {}

    public record Options(Interval interval, Chance chance, Execution execution, Long delay) {}

    public record Interval(Double interval, Double deviation, String behavior) {}

    public record Chance(Double chance, String behavior) {}

    public record Execution(String selection, PickRandom pickRandom) {}

    public record PickRandom(Integer count, String behavior) {}
}
