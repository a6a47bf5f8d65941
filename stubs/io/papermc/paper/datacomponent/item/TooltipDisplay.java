// Stand-in for the Paper API: which parts of an item's tooltip show.
package io.papermc.paper.datacomponent.item;

import java.util.Set;

import io.papermc.paper.datacomponent.DataComponentType;

public record TooltipDisplay(boolean hideTooltip, Set<DataComponentType> hiddenComponents) {
    public static Builder tooltipDisplay() {
        return new Builder();
    }

    public static final class Builder {
        private boolean hide;
        private Set<DataComponentType> hidden = Set.of();

        public Builder hideTooltip(boolean hide) {
            this.hide = hide;
            return this;
        }

        public Builder hiddenComponents(Set<DataComponentType> components) {
            this.hidden = Set.copyOf(components);
            return this;
        }

        public TooltipDisplay build() {
            return new TooltipDisplay(hide, hidden);
        }
    }
}
