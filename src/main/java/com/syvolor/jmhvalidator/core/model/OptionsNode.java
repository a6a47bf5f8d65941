/*
 * Carries a behavior block's scheduling and selection options as untyped values, each left null
 * when absent.
 */
package com.syvolor.jmhvalidator.core.model;

public record OptionsNode(Object interval, Object deviation,
                          Object intervalBehavior, Object chance,
                          Object chanceBehavior, Object selection,
                          Object pickCount, Object pickBehavior,
                          Object delay, Object preStartOrder) {

    /**
     * All ten components are null; BehaviorBlock's two-argument constructor uses this when a block
     * gives no options.
     */
    public static OptionsNode empty() {
        return new OptionsNode(null, null, null, null, null, null, null, null,
                null, null);
    }
}
