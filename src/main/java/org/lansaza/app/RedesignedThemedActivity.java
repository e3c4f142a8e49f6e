/*
 * Pins the theme resources that ThemedActivity requests to the shared app theme's dark and light
 * styles, which every subclass inherits unless it overrides getDarkTheme or getLightTheme.
 */
package org.lansaza.app;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred( parameters = 0 )
public abstract class RedesignedThemedActivity extends ThemedActivity
    {
    public static final int STABILITY_FLAGS = 8;

    private final int darkThemeRes;
    private final int lightThemeRes;

    /**
     * Both ids are resolved once here; the getters only return them.
     */
    public RedesignedThemedActivity( )
        {
        darkThemeRes = org.lansaza.apptheme.R.style.AppTheme_Dark;
        lightThemeRes = org.lansaza.apptheme.R.style.AppTheme_Light;
        }

    @Override
    protected int getDarkTheme( )
        {
        return darkThemeRes;
        }

    @Override
    protected int getLightTheme( )
        {
        return lightThemeRes;
        }
    }
