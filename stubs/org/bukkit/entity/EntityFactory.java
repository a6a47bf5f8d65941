// Stand-in for the Paper API: reads an entity's data text ({id:"minecraft:creeper",...}) into a
// snapshot of that kind.
package org.bukkit.entity;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntityFactory {
    private static final Pattern ID = Pattern.compile("^\\{\\s*id\\s*:\\s*\"?(?:minecraft:)?([a-z_]+)\"?\\s*[,}]");

    public EntitySnapshot createEntitySnapshot(String input) {
        Matcher id = ID.matcher(input.strip());
        // Only the id is read; the rest goes unchecked.
        if (!id.find()) throw new IllegalArgumentException("Expected {id:...}: " + input);
        return new EntitySnapshot(EntityType.valueOf(id.group(1).toUpperCase(Locale.ROOT)), input.strip());
    }
}
