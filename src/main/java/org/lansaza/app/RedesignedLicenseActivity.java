/*
 * Fixes the dark and light theme resources that LicenseActivity asks for to the shared app theme's
 * dark and light styles.
 */
package org.lansaza.app;

public abstract class RedesignedLicenseActivity extends LicenseActivity
    {
    /**
     * Resolved once in the constructor, so both getters return the same ids for the activity's
     * whole life.
     */
    private final int darkThemeRes;
    private final int lightThemeRes;

    public RedesignedLicenseActivity( )
        {
        darkThemeRes = org.lansaza.apptheme.R.style.AppTheme_Dark;
        lightThemeRes = org.lansaza.apptheme.R.style.AppTheme_Light;
        }

    @Override
    protected int getDarkThemeRes( )
        {
        return darkThemeRes;
        }

    @Override
    protected int getLightThemeRes( )
        {
        return lightThemeRes;
        }
    }
