package org.lansaza.lib.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppLogger;

/**
 * Helper for loading the current user details
 */
public class CurrentUserUtils {

    private final static String LOG_TAG = AppLogger.tagFor(CurrentUserUtils.class);

    /**
     * @return The current logged in user email address or empty string
     */
    public static @NonNull String getCurrentUserEmail() {
        FirebaseUser user = getCurrentUser();
        // Returns "" rather than null when there is no user or the lookup failed.
        return user == null || StringUtils.H0(user.getEmail()) ? "" : user.getEmail();
    }

    /**
     * @return The current logged in user display name or empty string
     */
    public static @NonNull String getCurrentUserDisplayName() {
        FirebaseUser user = getCurrentUser();
        return user == null || StringUtils.H0(user.q()) ? "" : user.q();
    }

    /**
     * @return The current logged in user or null
     */
    private static @Nullable FirebaseUser getCurrentUser() {
        // Any exception from FirebaseAuth is logged and treated as "no user".
        try {
            return FirebaseAuth.getInstance().getCurrentUser();
        } catch (Exception e) {
            AppLogger.warn(LOG_TAG, "Unable to get current logged in user");
        }
        return null;
    }

    /**
     * @param email E-Mail to check against
     * @return True if matches the current logged in user email address
     */
    public static boolean isCurrentUserEmail(@Nullable String email) {
        if (StringUtils.H0(email)) {
            return false;
        }
        // This is "" when no user is signed in or the lookup failed.
        String currentUser = getCurrentUserEmail();
        if (StringUtils.H0(currentUser)) {
            return false;
        }
        return StringUtils.U(email, currentUser);
    }
}
