/*
 * Checks that ModifierConfigSerdes round-trips a ModifierConfig through config text. A modifier is
 * built with one setting that has a value, an int spec with default and allowed values, a named
 * meta and one child setting, plus an exclusive group. It is saved, loaded into a new holder, and
 * must save to the same text with its values readable.
 */
package com.syvolor.jmanhunt.modifiers.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ModifierConfigSerdesTest {
    /**
     * Holder gives the ModifierConfig a field to be saved from and registers the serdes in its
     * constructor, so both the saving and the loading holder use it.
     */
    static class Holder extends OkaeriConfig {
        ModifierConfig modifier = new ModifierConfig();

        Holder() {
            withSerializer(new ModifierConfigSerdes());
        }
    }

    @Test
    void serializedModifierComesBackEqual() {
        ModifierSettingNode leaf = new ModifierSettingNode();
        leaf.setValuePresent(true);
        leaf.setValue("x");
        ModifierSettingNode node = new ModifierSettingNode();
        node.setValuePresent(true);
        node.setValue(2);
        ModifierSettingSpec spec = new ModifierSettingSpec();
        spec.setType("int");
        spec.setDefaultValue(1);
        spec.setAllowed(List.of(1, 2, 3));
        node.getDef().setValue(spec);
        node.getDef().setMeta(new ModifierSettingMeta());
        node.getDef().getMeta().setName("Speed");
        node.getDef().addChild(new ModifierSettingChild("inner", leaf));
        Holder holder = new Holder();
        holder.modifier.getSettings().put("speed", node);
        holder.modifier.getAdvanced().setExclusiveGroup("movement");
        String text = holder.saveToString();

        Holder back = new Holder();
        back.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        // Equal text from the second save shows that nothing was dropped or altered. The reads
        // below check particular values.
        assertEquals(text, back.saveToString());
        ModifierSettingNode read = back.modifier.getSettings().get("speed");
        assertEquals(2, read.getValue());
        // The child added with addChild comes back as the first entry of getFolder.
        assertEquals("x", read.getDef().getFolder().getFirst().getNode().getValue());
        assertEquals("movement", back.modifier.getAdvanced().getExclusiveGroup());
    }
}
