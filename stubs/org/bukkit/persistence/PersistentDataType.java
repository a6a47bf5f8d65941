// Stand-in for the Paper API: how a value is stored in a persistent data container.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Boolean> BOOLEAN = () -> Boolean.class;
    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
