/*
 * Gives license-aware main activities a getVariant that reads the build configuration variant from
 * the BuildEnv instance on each call, without caching it.
 */
package org.lansaza.lib.editor;

import callbacks.Callbacks;

import org.jetbrains.annotations.NotNull;
import org.lansaza.app.LicenseActivity;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.variants.ConfigVariant;

public abstract class MainAppActivity extends LicenseActivity implements Callbacks
    {

    @NotNull
    public ConfigVariant getVariant( ) {
        return BuildEnv.getInstance( ).getVariant( );
    }
}
