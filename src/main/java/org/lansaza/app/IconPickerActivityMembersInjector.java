/*
 * Fills the icomoonApi and iconifyApi fields of IconPickerActivity. create stores the two
 * providers, and each call to a gets one value from each provider and hands it to the matching
 * public static inject method.
 */
package org.lansaza.app;

import dagger.g_2;
import dagger.internal.e_2;
import dagger.internal.k_2;
import dagger.internal.w_2;
import dagger.internal.z_2;

import org.lansaza.feature.icons.icomoon.IcomoonApi;
import org.lansaza.feature.icons.iconify.IconifyApi;

@e_2
@z_2
public final class IconPickerActivityMembersInjector implements g_2<IconPickerActivity> {
    private final w_2<IcomoonApi> icomoonApiProvider;

    private final w_2<IconifyApi> iconifyApiProvider;

    private IconPickerActivityMembersInjector(w_2<IcomoonApi> icomoonApiProvider,
                                              w_2<IconifyApi> iconifyApiProvider) {
        this.icomoonApiProvider = icomoonApiProvider;
        this.iconifyApiProvider = iconifyApiProvider;
    }

    public static g_2<IconPickerActivity> create(
            w_2<IcomoonApi> icomoonApiProvider, w_2<IconifyApi> iconifyApiProvider) {
        return new IconPickerActivityMembersInjector(icomoonApiProvider, iconifyApiProvider);
    }

    @Override
    public void a(IconPickerActivity instance) {
        // icomoonApi is always set before iconifyApi. If the first get() throws, iconifyApi is
        // left unassigned.
        injectIcomoonApi(instance, icomoonApiProvider.get());
        injectIconifyApi(instance, iconifyApiProvider.get());
    }


    @k_2("org.lansaza.app.IconPickerActivity.icomoonApi")
    public static void injectIcomoonApi(IconPickerActivity instance, IcomoonApi icomoonApi) {
        // Plain assignment: no null check and no copy.
        instance.icomoonApi = icomoonApi;
    }

    @k_2("org.lansaza.app.IconPickerActivity.iconifyApi")
    public static void injectIconifyApi(IconPickerActivity instance, IconifyApi iconifyApi) {
        instance.iconifyApi = iconifyApi;
    }
}
