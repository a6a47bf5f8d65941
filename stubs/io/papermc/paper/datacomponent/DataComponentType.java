// Stand-in for the Paper API: a kind of item data component.
package io.papermc.paper.datacomponent;

import org.bukkit.Keyed;

public interface DataComponentType extends Keyed {
    /** A component that carries a value. */
    interface Valued<T> extends DataComponentType {
    }
}
