// Stand-in for the Paper API: the player profile a head shows.
package io.papermc.paper.datacomponent.item;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.destroystokyo.paper.profile.ProfileProperty;

public record ResolvableProfile(UUID uuid, String name, List<ProfileProperty> properties) {
    public static Builder resolvableProfile() {
        return new Builder();
    }

    public static final class Builder {
        private final List<ProfileProperty> properties = new ArrayList<>();
        private UUID uuid;
        private String name;

        public Builder uuid(UUID uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder addProperty(ProfileProperty property) {
            properties.add(property);
            return this;
        }

        public ResolvableProfile build() {
            return new ResolvableProfile(uuid, name, List.copyOf(properties));
        }
    }
}
