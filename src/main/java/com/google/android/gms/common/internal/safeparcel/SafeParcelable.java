/*
 * Declares a Parcelable subtype and a set of nested annotation types whose string attributes share
 * one sentinel default equal to NULL, so an unset attribute can be told apart by comparing against
 * NULL. None declares @Retention, so Java keeps them in class files but reflection cannot read
 * them at run time.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

public interface SafeParcelable extends Parcelable {
    public @interface a {
        @RecentlyNonNull
        String creator();

        /**
         * Defaults to false, so uses that omit it get no validation flag.
         */
        boolean validate() default false;
    }

    /**
     * Declares no attributes, so it can only mark an element.
     */
    public @interface b {
    }

    public @interface d_2 {
        @RecentlyNonNull
        String getter() default "SAFE_PARCELABLE_NULL_STRING";
    }

    public @interface e_2 {
        int id();
    }

    public @interface c_2 {
        @RecentlyNonNull
        String defaultValue() default "SAFE_PARCELABLE_NULL_STRING";

        @RecentlyNonNull
        String defaultValueUnchecked() default "SAFE_PARCELABLE_NULL_STRING";

        @RecentlyNonNull
        String getter() default "SAFE_PARCELABLE_NULL_STRING";

        /**
         * Has no default, so every use must give an id.
         */
        int id();

        @RecentlyNonNull
        String type() default "SAFE_PARCELABLE_NULL_STRING";
    }

    public @interface g_2 {
        @RecentlyNonNull
        String getter() default "SAFE_PARCELABLE_NULL_STRING";

        int id();

        @RecentlyNonNull
        String type() default "SAFE_PARCELABLE_NULL_STRING";
    }

    public @interface f_2 {
        /**
         * Has no default, so every use must list its int values.
         */
        @RecentlyNonNull
        int[] value();
    }

    @RecentlyNonNull
    String NULL = "SAFE_PARCELABLE_NULL_STRING";
}
