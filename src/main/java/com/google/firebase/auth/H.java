/*
 * Decodes an ActionCodeSettings from a safe-parcel by walking field headers up to the end position
 * returned by i0. Field ids 1 to 10 go to ten locals, and any other id is passed to h0. When a
 * field is absent, strings stay null, the two booleans stay false and the int stays 0. The locals
 * reach the constructor in field-id order, which differs from the order they are declared in.
 */
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class H implements Parcelable.Creator {

    /**
     * Returns an empty typed array of the requested size, as Parcelable.Creator requires.
     */
    @Override
    public final Object[] newArray(int size) {
        return new ActionCodeSettings[size];
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        int validate = SafeParcelReader.i0(in);
        String url = null;
        String iosBundle = null;
        String iosAppStoreId = null;
        String androidPackageName = null;
        String androidMinimumVersion = null;
        String dynamicLinkDomain = null;
        String localeHeader = null;
        boolean androidInstallApp = false;
        boolean handleCodeInApp = false;
        int androidMinimumVersionCode = 0;
        // Each pass reads one header with X, and the switch on O(header) picks the field by its
        // id.
        while (in.dataPosition() < validate) {
            int header = SafeParcelReader.X(in);
            switch (SafeParcelReader.O(header)) {
                case 1:
                    url = SafeParcelReader.G(in, header);
                    break;
                case 2:
                    iosBundle = SafeParcelReader.G(in, header);
                    break;
                case 3:
                    iosAppStoreId = SafeParcelReader.G(in, header);
                    break;
                case 4:
                    androidPackageName = SafeParcelReader.G(in, header);
                    break;
                case 5:
                    androidInstallApp = SafeParcelReader.P(in, header);
                    break;
                case 6:
                    androidMinimumVersion = SafeParcelReader.G(in, header);
                    break;
                case 7:
                    handleCodeInApp = SafeParcelReader.P(in, header);
                    break;
                case 8:
                    dynamicLinkDomain = SafeParcelReader.G(in, header);
                    break;
                case 9:
                    // Field 9 is the only int field, so it is read with Z rather than G or P.
                    androidMinimumVersionCode = SafeParcelReader.Z(in, header);
                    break;
                case 10:
                    localeHeader = SafeParcelReader.G(in, header);
                    break;
                default:
                    SafeParcelReader.h0(in, header);
                    break;
            }
        }
        SafeParcelReader.N(in, validate);
        // Ten arguments in id order 1 through 10. Reordering them would silently swap same-typed
        // values, for example url and iosBundle, or androidInstallApp and handleCodeInApp.
        return new ActionCodeSettings(url, iosBundle, iosAppStoreId, androidPackageName, androidInstallApp,
                androidMinimumVersion, handleCodeInApp, dynamicLinkDomain, androidMinimumVersionCode, localeHeader);
    }
}
