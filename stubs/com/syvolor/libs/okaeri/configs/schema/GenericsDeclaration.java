// Stand-in for the config library the plugin bundles relocated (written from its callers), over SnakeYAML.
package com.syvolor.libs.okaeri.configs.schema;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/** The declared type of a value, with its type arguments (List<Integer>, Map<String, X>...). */
public record GenericsDeclaration(Type type) {

    public Class<?> raw() {
        return raw(type);
    }

    /** The index-th type argument; Object when the type has none. */
    public GenericsDeclaration argument(int index) {
        return new GenericsDeclaration(type instanceof ParameterizedType parameterized
                ? parameterized.getActualTypeArguments()[index] : Object.class);
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class<?> cls) return cls;
        if (type instanceof ParameterizedType parameterized) return raw(parameterized.getRawType());
        if (type instanceof WildcardType wildcard) return raw(wildcard.getUpperBounds()[0]);
        if (type instanceof TypeVariable<?> variable) return raw(variable.getBounds()[0]);
        return Object.class;
    }
}
