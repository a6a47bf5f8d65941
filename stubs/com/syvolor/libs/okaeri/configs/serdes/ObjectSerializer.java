// Stand-in for the config library the plugin bundles relocated (written from its callers), over SnakeYAML.
package com.syvolor.libs.okaeri.configs.serdes;

import com.syvolor.libs.okaeri.configs.schema.GenericsDeclaration;

/** Writes and reads one type as a YAML section of its own shape. */
public interface ObjectSerializer<T> {
    boolean supports(Class<? super T> clazz);

    void serialize(T object, SerializationData data, GenericsDeclaration generics);

    T deserialize(DeserializationData data, GenericsDeclaration generics);
}
