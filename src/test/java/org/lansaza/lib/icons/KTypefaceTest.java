/*
 * Registers KTypeface's font with Iconics, then checks three things. Looking up the "kst" prefix
 * returns the KTypeface singleton, "kst_logo" returns its icon, and the typeface built from the
 * asset is not the default and is reused on later calls. Native graphics mode lets a real Typeface
 * be built from the font file.
 */
package org.lansaza.lib.icons;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.typeface.ITypeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class KTypefaceTest {

    /** Registered as the start does, the "kst" prefix finds the font and its asset loads once. */
    @Test
    public void kstLogoTypefaceLoadsFromAssets() {
        Context context = RuntimeEnvironment.getApplication();
        Iconics.init(context);
        // Registered through the icon's typeface, which the next lookup expects to be the
        // singleton.
        Iconics.registerFont(KTypeface.Icon.kst_logo.getTypeface());

        ITypeface font = Iconics.findFont(context, "kst");
        assertSame(KTypeface.INSTANCE, font);
        assertSame(KTypeface.Icon.kst_logo, font.getIcon("kst_logo"));
        Typeface typeface = font.getTypeface(context);
        // Not the default typeface, which shows the asset was actually loaded.
        assertNotSame(Typeface.DEFAULT, typeface);
        // A second call returns the same instance, so the typeface is loaded once and cached.
        assertSame(typeface, KTypeface.INSTANCE.getTypeface(context));
    }
}
