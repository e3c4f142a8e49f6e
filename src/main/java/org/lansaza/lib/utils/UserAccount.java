package org.lansaza.lib.utils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.utils.StringUtils;
import org.lansaza.lib.Logger;

public class UserAccount {
    private static final String TAG = Logger.getTag(UserAccount.class);

    /**
     * Returns an empty string, never null, when no user is signed in or the email fails the
     * StringUtils.H0 check.
     */
    @NonNull
    public static String getEmail() {
        FirebaseUser user = getCurrentUser();
        if (user == null || StringUtils.H0(user.getEmail())) {
            return "";
        }
        return user.getEmail();
    }

    @NonNull
    public static String getDisplayName() {
        FirebaseUser user = getCurrentUser();
        if (user == null || StringUtils.H0(user.Q0())) {
            return "";
        }
        return user.Q0();
    }

    @Nullable
    private static FirebaseUser getCurrentUser() {
        try {
            return FirebaseAuth.getInstance().m();
        } catch (Exception e) {
            Logger.warn(TAG, "Unable to get current logged in user");
            return null;
        }
    }

    /**
     * False whenever either email fails the H0 check; only then are the two compared with
     * StringUtils.U.
     */
    public static boolean isEmailOfCurrentUser(@Nullable String email) {
        if (StringUtils.H0(email)) {
            return false;
        }
        String userEmail = UserAccount.getEmail();
        if (StringUtils.H0(userEmail)) {
            return false;
        }
        return StringUtils.U(email, userEmail);
    }
}
