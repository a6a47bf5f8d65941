// Stand-in for the Paper API: vanilla statistics, one of each kind, each with what it counts.
package org.bukkit;

public enum Statistic {
    DEATHS(Type.UNTYPED),
    MOB_KILLS(Type.UNTYPED),
    MINE_BLOCK(Type.BLOCK),
    USE_ITEM(Type.ITEM),
    KILL_ENTITY(Type.ENTITY);

    public enum Type { UNTYPED, ITEM, BLOCK, ENTITY }

    private final Type type;

    Statistic(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
