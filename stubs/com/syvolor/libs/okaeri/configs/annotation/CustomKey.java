// Stand-in for the config library the plugin bundles relocated (written from its callers), over SnakeYAML.
package com.syvolor.libs.okaeri.configs.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The YAML key of a field, in place of the field's name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CustomKey {
    String value();
}
