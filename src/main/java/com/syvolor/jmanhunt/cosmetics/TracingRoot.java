package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;

import lombok.Getter;
import lombok.Setter;

/**
 * One cosmetic root in {@link TracingRoots}: an {x, y, z} offset in target-body space.
 */
@Getter
@Setter
public class TracingRoot extends OkaeriConfig {

    /**
     * Each coordinate stays 0.0 until the config library loads a value into it.
     */
    private double x;
    private double y;
    private double z;

    /** The config library builds sections through this constructor before loading the values. */
    public TracingRoot() {
    }

    public TracingRoot(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
