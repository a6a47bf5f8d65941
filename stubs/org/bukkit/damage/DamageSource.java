// Stand-in for the Paper API: what dealt damage.
package org.bukkit.damage;

import org.bukkit.entity.Entity;

public record DamageSource(Entity getCausingEntity, Entity getDirectEntity) {
}
