/*
 * Fills three fields of IconPackPickerActivity. create stores one provider each for
 * IconPackRepository, IcomoonApi and IconifyApi, and each call to a gets a value from every
 * provider and passes it to the matching static inject method. Those static methods are public, so
 * they can also be called directly.
 */
package org.lansaza.app;

import dagger.g_2;
import dagger.internal.e_2;
import dagger.internal.k_2;
import dagger.internal.w_2;
import dagger.internal.z_2;

import org.lansaza.feature.icons.icomoon.IcomoonApi;
import org.lansaza.feature.icons.iconify.IconifyApi;
import org.lansaza.lib.iconpicker.pack.data.IconPackRepository;

@e_2
@z_2
public final class IconPackPickerActivityMembersInjector implements g_2<IconPackPickerActivity> {
    /**
     * Holds the IconPackRepository provider; its value goes into the settings field.
     */
    private final w_2<IconPackRepository> settingsProvider;

    private final w_2<IcomoonApi> icomoonApiProvider;

    private final w_2<IconifyApi> iconifyApiProvider;

    private IconPackPickerActivityMembersInjector(w_2<IconPackRepository> settingsProvider,
                                                  w_2<IcomoonApi> icomoonApiProvider, w_2<IconifyApi> iconifyApiProvider) {
        this.settingsProvider = settingsProvider;
        this.icomoonApiProvider = icomoonApiProvider;
        this.iconifyApiProvider = iconifyApiProvider;
    }

    public static g_2<IconPackPickerActivity> create(
            w_2<IconPackRepository> settingsProvider, w_2<IcomoonApi> icomoonApiProvider,
            w_2<IconifyApi> iconifyApiProvider) {
        return new IconPackPickerActivityMembersInjector(settingsProvider, icomoonApiProvider, iconifyApiProvider);
    }

    @Override
    public void a(IconPackPickerActivity instance) {
        // Fixed order: settings, then icomoonApi, then iconifyApi. Each get() runs at injection
        // time, not in create, and if a get() throws, the fields after it stay unset.
        injectSettings(instance, settingsProvider.get());
        injectIcomoonApi(instance, icomoonApiProvider.get());
        injectIconifyApi(instance, iconifyApiProvider.get());
    }


    @k_2("org.lansaza.app.IconPackPickerActivity.icomoonApi")
    public static void injectIcomoonApi(IconPackPickerActivity instance, IcomoonApi icomoonApi) {
        // Assigns what it is given, including null, with no check.
        instance.icomoonApi = icomoonApi;
    }

    @k_2("org.lansaza.app.IconPackPickerActivity.iconifyApi")
    public static void injectIconifyApi(IconPackPickerActivity instance, IconifyApi iconifyApi) {
        instance.iconifyApi = iconifyApi;
    }

    @k_2("org.lansaza.app.IconPackPickerActivity.settings")
    public static void injectSettings(IconPackPickerActivity instance, IconPackRepository settings) {
        // The field named settings receives an IconPackRepository.
        instance.settings = settings;
    }
}
