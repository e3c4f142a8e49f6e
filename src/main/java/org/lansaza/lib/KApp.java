package org.lansaza.lib;

import dagger.hilt.android.HiltAndroidApp;

/**
 * The program's {@link android.app.Application}, named in the manifest: the start chain runs in
 * {@link KustomApplication} and {@link BaseApplication}; Hilt's processor makes its base Hilt_KApp.
 */
@HiltAndroidApp(BaseApplication.class)
public class KApp extends Hilt_KApp {
}
