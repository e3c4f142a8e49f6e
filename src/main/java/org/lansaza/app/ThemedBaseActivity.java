/*
 * Returns the AppTheme_Dark and AppTheme_Light style IDs from getDarkThemeResource and
 * getLightThemeResource for ThemedActivity2 subclasses.
 */
package org.lansaza.app;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.JvmField;

import theme.R;

@StabilityInferred(parameters = 0)
public abstract class ThemedBaseActivity extends ThemedActivity2 {

    private final int darkThemeRes = R.style.AppTheme_Dark;
    private final int lightThemeRes = R.style.AppTheme_Light;

    /**
     * Copies the static ThemedActivity2.$stable value into a public static field once, when the
     * class is initialised.
     */
    @JvmField
    public static final int DEFAULT_STYLE = ThemedActivity2.$stable;

    @Override
    protected int getDarkThemeResource() {
        return darkThemeRes;
    }

    @Override
    protected int getLightThemeResource() {
        return lightThemeRes;
    }
}
