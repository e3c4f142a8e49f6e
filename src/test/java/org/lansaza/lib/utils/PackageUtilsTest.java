/*
 * Reads version data for the running test package and for a package that isn't installed.
 */
package org.lansaza.lib.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageUtilsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void versionNameComesFromTheInstalledPackage() {
        assertEquals("3.82b621115", PackageUtils.getVersionName(context, context.getPackageName()));
        // An unknown package gives an empty version name, not an exception.
        assertEquals("", PackageUtils.getVersionName(context, "org.example.missing"));
    }

    @Test
    public void kustomVersionKeepsThePartAboveOneMillion() {
        // The app itself is one of the known packages: 382621115 gives 382.
        assertEquals(382, PackageUtils.getKustomVersion(context));
    }
}
