// Stand-in for the Paper API: flags that change how a teleport treats an entity.
package io.papermc.paper.entity;

public interface TeleportFlag {
    /**
     * Paper also has other entity-state flags.
     */
    enum EntityState implements TeleportFlag { RETAIN_PASSENGERS }
}
