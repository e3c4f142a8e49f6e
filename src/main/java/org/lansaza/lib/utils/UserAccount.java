/*
 * Reads the signed-in Firebase user's email and display name, turning a missing user or a blank
 * value into an empty string, and compares a given email with the current one. Each call asks
 * FirebaseAuth afresh, and a failure to reach it is logged and treated as no user.
 */
package org.lansaza.lib.utils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.Logger;

public class UserAccount {
    private static final String TAG = Logger.getTag(UserAccount.class);

    /**
     * Returns an empty string, never null, when no user is signed in or the email is blank.
     */
    @NonNull
    public static String getEmail() {
        FirebaseUser user = getCurrentUser();
        if (user == null || StringUtils.isBlank(user.getEmail())) {
            return "";
        }
        return user.getEmail();
    }

    @NonNull
    public static String getDisplayName() {
        // The same empty-string rule as getEmail, applied to the display name.
        FirebaseUser user = getCurrentUser();
        if (user == null || StringUtils.isBlank(user.getDisplayName())) {
            return "";
        }
        return user.getDisplayName();
    }

    @Nullable
    private static FirebaseUser getCurrentUser() {
        // Any exception while getting the auth instance or the user is logged and treated as
        // signed out.
        try {
            return FirebaseAuth.getInstance().getCurrentUser();
        } catch (Exception e) {
            Logger.warn(TAG, "Unable to get current logged in user");
            return null;
        }
    }

    /**
     * False whenever either email is blank; only then are the two compared, ignoring case.
     */
    public static boolean isEmailOfCurrentUser(@Nullable String email) {
        if (StringUtils.isBlank(email)) {
            return false;
        }
        String userEmail = UserAccount.getEmail();
        if (StringUtils.isBlank(userEmail)) {
            return false;
        }
        // The match ignores case but not whitespace, so surrounding spaces make otherwise equal
        // emails differ.
        return StringUtils.equalsIgnoreCase(email, userEmail);
    }
}
