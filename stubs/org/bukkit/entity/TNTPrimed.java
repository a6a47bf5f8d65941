// Stand-in for the Paper API: lit TNT.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class TNTPrimed extends Entity implements Explosive {
    private float yield = 4;
    private int fuseTicks = 80;
    private Entity source;

    public TNTPrimed(UUID id, Location location) {
        super(id, EntityType.TNT, location);
    }

    @Override public float getYield() { return yield; }
    @Override public void setYield(float yield) { this.yield = yield; }
    public int getFuseTicks() { return fuseTicks; }
    public void setFuseTicks(int ticks) { this.fuseTicks = ticks; }
    public Entity getSource() { return source; }
    public void setSource(Entity source) { this.source = source; }
}
