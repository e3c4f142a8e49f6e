/*
 * Reads details of the Firebase user who is currently signed in. It returns an empty string, or
 * false, when there is no user, when the field is empty, or when Firebase throws. isCurrentUser
 * compares a given email with the signed-in one, ignoring case.
 */
package org.lansaza.lib.utils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import kit.lang.text.base.TextChecks;

import org.lansaza.lib.KLog;

public class AuthHelper {

    private static final String LOG_TAG = KLog.makeLogTag(AuthHelper.class);

    /**
     * An empty input or a missing signed-in email gives false, so two empty values never count as
     * a match.
     */
    public static boolean isCurrentUser(String email) {
        if (TextChecks.isEmpty(email)) {
            return false;
        }

        String loggedInEmail = getUserEmail();
        if (TextChecks.isEmpty(loggedInEmail)) {
            return false;
        }

        return TextChecks.equalsIgnoreCase(email, loggedInEmail);
    }

    public static String getUserName() {
        FirebaseUser user = getCurrentUser();
        // Returns k() when it is non-empty and "" otherwise, so callers never receive null.
        if (user != null && !TextChecks.isEmpty(user.k())) {
            return user.k();
        } else {
            return "";
        }
    }

    /**
     * Any exception from FirebaseAuth is logged at debug level and treated as having no signed-in
     * user.
     */
    private static FirebaseUser getCurrentUser() {
        try {
            return FirebaseAuth.getInstance().getCurrentUser();
        } catch (Exception e) {
            KLog.debug(LOG_TAG, "Unable to get current logged in user");
            return null;
        }
    }

    public static String getUserEmail() {
        FirebaseUser user = getCurrentUser();
        if (user != null && !TextChecks.isEmpty(user.pb())) {
            return user.pb();
        } else {
            return "";
        }
    }

}
