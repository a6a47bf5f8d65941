// Stand-in for the config library the plugin bundles relocated (written from its callers), over SnakeYAML.
package com.syvolor.libs.okaeri.configs.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Comment lines written above the field's key. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Comment {
    String[] value();
}
