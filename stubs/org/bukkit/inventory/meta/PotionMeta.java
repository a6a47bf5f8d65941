// Stand-in for the Paper API: a potion's colour and effects.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.potion.PotionEffect;

public class PotionMeta extends ItemMeta {
    private List<PotionEffect> effects = new ArrayList<>();
    private Color color;

    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }
    public List<PotionEffect> getCustomEffects() { return List.copyOf(effects); }

    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).getType().equals(effect.getType())) {
                if (!overwrite) return false;
                // Overwriting with an effect of equal level, duration and ambience still returns
                // true in this stub; Paper returns false for that.
                effects.set(i, effect);
                return true;
            }
        }
        return effects.add(effect);
    }

    @Override
    public PotionMeta clone() {
        PotionMeta copy = (PotionMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }
}
