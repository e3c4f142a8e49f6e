/*
 * Gives KustomActivity two fixed style IDs, AppTheme_Dark and AppTheme_Light, through getDarkTheme
 * and getLightTheme.
 */
package org.lansaza.app;

import theme.R;

public abstract class ThemedActivity extends KustomActivity {

    private final int darkThemeRes = R.style.AppTheme_Dark;

    private final int lightThemeRes = R.style.AppTheme_Light;

    @Override
    protected int getDarkTheme() {
        return darkThemeRes;
    }

    @Override
    protected int getLightTheme() {
        return lightThemeRes;
    }
}
