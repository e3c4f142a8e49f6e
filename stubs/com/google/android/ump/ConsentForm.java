// Stand-in for Google User Messaging Platform (user-messaging-platform, not served): only the members the app calls. Consent is never required, so no form is shown and ads may be requested.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
