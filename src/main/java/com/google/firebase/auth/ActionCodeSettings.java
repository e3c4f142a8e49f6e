package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * Settings used when sending email action links.
 */
@SafeParcelable.Class(creator = "ActionCodeSettingsCreator")
public class ActionCodeSettings extends AbstractSafeParcelable {

    /**
     * Builder for {@link ActionCodeSettings}.
     */
    public static class a {

        /**
         * The continue URL.
         */
        private String a;

        /**
         * The iOS bundle identifier.
         */
        private String b;

        /**
         * The minimum version of the Android app.
         */
        @Nullable
        private String e;

        /**
         * The Android package name.
         */
        private String c;
        /**
         * Whether to install the Android app; set only together with the package name through f().
         */
        private boolean d;

        /**
         * The dynamic link domain.
         */
        private String g;

        /**
         * Whether the code can be handled in the app.
         */
        private boolean f = false;

        // Instances are created through T2() and U2().
        private a() {
        }

        /**
         * Sets whether the code can be handled in the app.
         *
         * @param canHandleCodeInApp Whether to handle the email sign-in link in app.
         * @return This builder instance
         */
        @NonNull
        public a h(boolean canHandleCodeInApp) {
            // Defaults to false when h() is never called.
            this.f = canHandleCodeInApp;
            return this;
        }

        /**
         * Returns whether or not to handle the email sign-in link in app.
         *
         * @return Whether or not to handle the email sign-in link in app.
         */
        @KeepForSdk
        public boolean c() {
            return f;
        }

        /**
         * Sets the dynamic link domain.
         *
         * @param dynamicLinkDomain A dynamic link domain.
         * @return This builder instance
         */
        @NonNull
        public a g(@RecentlyNonNull String dynamicLinkDomain) {
            this.g = dynamicLinkDomain;
            return this;
        }

        /**
         * Gets the dynamic link domain.
         *
         * @return The dynamic link domain.
         */
        @RecentlyNonNull
        @KeepForSdk
        public String b() {
            return g;
        }

        /**
         * Sets the Android details.
         *
         * @param androidPackageName           An Android application package name.
         * @param installIfNotAvailable        Whether to install the Android application.
         * @param minimumAndroidVersionNumeric The minimum Android version.
         * @return This builder instance
         */
        @NonNull
        public a f(@RecentlyNonNull String androidPackageName, boolean installIfNotAvailable, @Nullable
                String minimumAndroidVersionNumeric) {
            // Sets all three Android values at once. The minimum version may be null, and a later
            // call replaces all three.
            this.c = androidPackageName;
            this.d = installIfNotAvailable;
            this.e = minimumAndroidVersionNumeric;
            return this;
        }

        /**
         * Sets the iOS bundle identifier.
         *
         * @param iosBundle An iOS bundle ID.
         * @return This builder instance
         */
        @NonNull
        public a i(@RecentlyNonNull String iosBundle) {
            this.b = iosBundle;
            return this;
        }

        /**
         * Sets the continue URL.
         *
         * @param url A continue URL.
         * @return This builder instance
         */
        @NonNull
        public a j(@RecentlyNonNull String url) {
            this.a = url;
            return this;
        }

        /**
         * Gets the continue URL.
         *
         * @return The continue URL.
         */
        @NonNull
        @KeepForSdk
        public String e() {
            return a;
        }

        /**
         * Gets the iOS bundle identifier.
         *
         * @return The iOS bundle ID.
         */
        @RecentlyNullable
        @KeepForSdk
        public String d() {
            return b;
        }

        /**
         * Builds the settings.
         *
         * @return The configured {@link ActionCodeSettings} instance
         */
        @NonNull
        public ActionCodeSettings a() {
            // Only null is rejected here; an empty URL still builds.
            if (a == null) {
                throw new IllegalArgumentException("Cannot build ActionCodeSettings with null URL. Call #setUrl(String) before calling build()");
            }

            // The builder's values are copied at this point, so changing the builder afterwards
            // does not affect the returned settings.
            return new ActionCodeSettings(this);
        }

    }

    /**
     * The generated creator calls this when reading a parcel. Each param id must match the field
     * id and the id used in writeToParcel, or values land in the wrong field.
     */
    @SafeParcelable.Constructor
    ActionCodeSettings(
            @SafeParcelable.Param(id = 1) String continueUrl,
            @SafeParcelable.Param(id = 2) String iOSBundle,
            @SafeParcelable.Param(id = 3) String iOSAppStoreId,
            @SafeParcelable.Param(id = 4) String androidPackageName,
            @SafeParcelable.Param(id = 5) boolean androidInstallApp,
            @SafeParcelable.Param(id = 6) String androidMinimumNumericVersionCode,
            @SafeParcelable.Param(id = 7) boolean canHandleCodeInApp,
            @SafeParcelable.Param(id = 8) String localeHeader,
            @SafeParcelable.Param(id = 9) int requestType,
            @SafeParcelable.Param(id = 10) String dynamicLinkDomain) {
        this.a_4 = continueUrl;
        this.b = iOSBundle;
        this.c = iOSAppStoreId;
        this.d = androidPackageName;
        this.h = androidInstallApp;
        this.k = androidMinimumNumericVersionCode;
        this.n = canHandleCodeInApp;
        this.s = localeHeader;
        this.u = requestType;
        this.v = dynamicLinkDomain;
    }

    /**
     * The continue URL.
     */
    @SafeParcelable.Field(id = 1, getter = "getUrl")
    private final String a_4;

    /**
     * The iOS bundle identifier.
     */
    @SafeParcelable.Field(id = 2, getter = "getIOSBundle")
    private final String b;

    /**
     * The iOS App Store ID.
     */
    @SafeParcelable.Field(id = 3, getter = "getIOSAppStoreId")
    private final String c;

    /**
     * The Android package name.
     */
    @SafeParcelable.Field(id = 4, getter = "getAndroidPackageName")
    private final String d;

    /**
     * Whether to install the Android app.
     */
    @SafeParcelable.Field(id = 5, getter = "getAndroidInstallApp")
    private final boolean h;

    /**
     * The minimum version of the Android app.
     */
    @Nullable
    @SafeParcelable.Field(id = 6, getter = "getAndroidMinimumVersion")
    private final String k;

    /**
     * Whether the code can be handled in the app.
     */
    @SafeParcelable.Field(id = 7, getter = "canHandleCodeInApp")
    private final boolean n;

    /**
     * The locale header.
     */
    @SafeParcelable.Field(id = 8, getter = "getLocaleHeader")
    private String s;

    /**
     * The request type.
     */
    @SafeParcelable.Field(id = 9, getter = "getRequestType")
    private int u;

    /**
     * The dynamic link domain.
     */
    @SafeParcelable.Field(id = 10, getter = "getDynamicLinkDomain")
    private String v;

    /**
     * @return A new builder instance
     */
    @NonNull
    public static a T2() {
        // Every setter on the returned builder must be called before a(), because a() takes a
        // snapshot.
        return new a();
    }

    /**
     * @return an {@link ActionCodeSettings} instance built from an empty builder
     */
    @RecentlyNonNull
    public static ActionCodeSettings U2() {
        // This goes straight to the private constructor and skips a()'s URL check, so every string
        // field stays null and every flag is false.
        return new ActionCodeSettings(T2());
    }

    /**
     * The locale header and request type are not taken from the builder. They stay null and 0
     * until k3 and w3 are called.
     */
    private ActionCodeSettings(a builder) {
        this.a_4 = builder.a;
        this.b = builder.b;
        // Always null when built from a builder; only the parcel constructor can set the App Store
        // ID.
        this.c = null;
        this.d = builder.c;
        this.h = builder.d;
        this.k = builder.e;
        this.n = builder.f;
        this.v = builder.g;
    }

    /**
     * Gets the continue URL.
     *
     * @return The continue URL.
     */
    @NonNull
    public String getUrl() {
        return a_4;
    }

    /**
     * Gets whether the email action link should be handled in the app.
     *
     * @return Whether the code can be handled in the app.
     */
    public boolean canHandleCodeInApp() {
        return n;
    }

    /**
     * Gets the iOS bundle identifier.
     *
     * @return The iOS bundle ID.
     */
    @RecentlyNullable
    public String getIOSBundle() {
        return b;
    }

    /**
     * Gets the iOS App Store ID.
     *
     * @return The iOS App Store ID.
     */
    @RecentlyNullable
    public final String getIOSAppStoreId() {
        return c;
    }

    /**
     * Gets the Android package name.
     *
     * @return The Android package name.
     */
    @RecentlyNullable
    public String getAndroidPackageName() {
        return d;
    }

    /**
     * Gets whether the Android app should be installed.
     *
     * @return Whether to install the Android app.
     */
    public boolean getAndroidInstallApp() {
        return h;
    }

    /**
     * Gets the minimum Android version.
     *
     * @return The minimum Android version.
     */
    @RecentlyNullable
    public String getAndroidMinimumVersion() {
        return k;
    }

    /**
     * Sets the locale header.
     *
     * @param locale The locale header.
     */
    public final void k3(@RecentlyNonNull String locale) {
        // Unlike the final fields, this can be changed after the settings are built.
        s = locale;
    }

    /**
     * Gets the locale header.
     *
     * @return The locale header.
     */
    @NonNull
    public final String getLocaleHeader() {
        // For builder-built settings this is null until k3 has been called.
        return s;
    }

    /**
     * Sets the request type.
     *
     * @param requestType The request type.
     */
    public final void w3(int requestType) {
        // Can be changed after building; it starts at 0 unless the value came from a parcel.
        this.u = requestType;
    }

    /**
     * Gets the request type.
     *
     * @return The request type.
     */
    public final int getRequestType() {
        return u;
    }

    /**
     * Gets the dynamic link domain.
     *
     * @return The dynamic link domain.
     */
    @NonNull
    public final String getDynamicLinkDomain() {
        // Null unless g() was called on the builder or the value came from a parcel.
        return v;
    }

    /**
     * Field ids 1 to 10 must match the constructor params. With writeNull set to false, a null
     * string is left out and reads back as null.
     */
    @Override
    public void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
        int mark = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 1, getUrl(), false);
        SafeParcelWriter.writeString(out, 2, getIOSBundle(), false);
        SafeParcelWriter.writeString(out, 3, c, false);
        SafeParcelWriter.writeString(out, 4, getAndroidPackageName(), false);
        SafeParcelWriter.writeBoolean(out, 5, getAndroidInstallApp());
        SafeParcelWriter.writeString(out, 6, getAndroidMinimumVersion(), false);
        SafeParcelWriter.writeBoolean(out, 7, canHandleCodeInApp());
        // The locale header and request type have no accessors here, so they are written straight
        // from the fields.
        SafeParcelWriter.writeString(out, 8, s, false);
        SafeParcelWriter.writeInt(out, 9, u);
        SafeParcelWriter.writeString(out, 10, v, false);
        SafeParcelWriter.finishObjectHeader(out, mark);
    }

    /**
     * Parcelable looks for this field by name. It must read back the same ids that writeToParcel
     * writes.
     */
    @RecentlyNonNull
    public static final Parcelable.Creator<ActionCodeSettings> CREATOR = new ActionCodeSettingsCreator();
}
