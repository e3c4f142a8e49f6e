/*
 * Checks each ShaderDef's flags against its shader source. NONE maps to no source text. For every
 * other value, hasColor, hasColor2 and hasScroll must each be true exactly when the source
 * declares the matching uniform float.
 */
package org.lansaza.lib.options;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShaderDefTest {

    @Test
    public void noneHasNoSource() {
        assertEquals("", ShaderSources.INSTANCE.getShaderSource(ShaderDef.NONE));
    }

    @Test
    public void flagsMatchTheUniformsEachSourceReads() {
        for (ShaderDef def : ShaderDef.values()) {
            if (def == ShaderDef.NONE) continue;
            String src = ShaderSources.INSTANCE.getShaderSource(def);
            assertEquals(def + " color", def.getHasColor(), src.contains("uniform float color1r"));
            assertEquals(def + " color2", def.getHasColor2(), src.contains("uniform float color2r"));
            assertEquals(def + " scroll", def.getHasScroll(), src.contains("uniform float scroll"));
        }
    }
}
