/*
 * Setting row that signs the user in with Google and then into Firebase, and signs them out again.
 * When no user is cached, performAction starts the Google sign-in activity; otherwise it asks
 * whether to log out. The activity result comes back through onActivityResult, and
 * firebaseAuthWithGoogle turns the Google account into a Firebase credential. The cached
 * currentUser feeds both the title and the displayed value, and setValue records the outcome after
 * each sign-in or sign-out.
 */
package org.lansaza.lib.settings.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import b.a.a.l;
import b.e.b.b.f.h_2;
import b.h.d.a.e_2;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import k.a.a.b.g_2;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.utils.UniqueStaticID;

public class AuthenticateSettingItem extends SettingItem {
    private static final String TAG = KLog.makeLogTag(AuthenticateSettingItem.class);

    /**
     * Fixed once at class load; onActivityResult handles only results that carry this code.
     */
    private static final int REQUEST_CODE_SIGN_IN = UniqueStaticID.nextId();

    /**
     * Filled lazily by getCurrentUser and cleared on logout or failed sign-in, so the next read
     * asks FirebaseAuth again.
     */
    private FirebaseUser currentUser;

    public AuthenticateSettingItem(String name) {
        super(name);
    }

    private void startGoogleSignIn(Context ctx) {
        // The builder is given the default_web_client_id string resource.
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.f)
                .a(ctx.getString(R.string.default_web_client_id))
                .d()
                .b();

        GoogleSignInOptions gso = gsoBuilder.a();

        // startActivityForResult needs an Activity, so with any other Context the call does
        // nothing.
        if (ctx instanceof Activity) {
            Intent signInIntent = GoogleSignIn.getClient(ctx, gso).h();
            ((Activity) ctx).startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
        }
    }

    private FirebaseUser getCurrentUser() {
        // A null from FirebaseAuth is not cached, so each call queries again until a user appears.
        if (currentUser == null) {
            currentUser = FirebaseAuth.getInstance().a();
        }
        return currentUser;
    }

    @Override
    protected String formatValue(Context ctx, String value) {
        FirebaseUser fUser = getCurrentUser();
        // Shows the user's pb() only when there is a user and the g_2.a test on k() is false;
        // otherwise it shows the not-logged-in string, whatever the stored value.
        if (fUser != null && !g_2.a((CharSequence) fUser.k())) {
            return fUser.pb();
        }
        return ctx.getString(R.string.settings_login_not_logged_in);
    }

    @Override
    public boolean performAction(final Context context) {
        if (getCurrentUser() == null) {
            startGoogleSignIn(context);
        } else {
            new l.a_2(context)
                    .a(R.string.settings_logout)
                    .e(android.R.string.ok)
                    .c(android.R.string.cancel)
                    .d((dialog, which) -> {
                        // After sign-out, the stored value becomes "logged_out" and the cache is
                        // dropped, so the title and value fall back.
                        FirebaseAuth.getInstance().b();
                        setValue(context, "logged_out");
                        currentUser = null;
                    }).d();
        }
        // Both paths return false, whether sign-in was launched or the dialog was shown.
        return false;
    }

    @Override
    protected e_2 getTitle() {
        FirebaseUser fUser = getCurrentUser();
        // Uses the same test as formatValue; with no usable user, the base title is used.
        if (fUser != null && !g_2.a((CharSequence) fUser.k())) {
            return new e_2(fUser.k());
        }
        return super.getTitle();
    }

    @Override
    public boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            h_2<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // If task.a throws ApiException, the int from e.b() is turned into text by
                // GoogleSignInStatusCodes and passed to KEnv.handleException.
                GoogleSignInAccount account = task.a(ApiException.class);
                firebaseAuthWithGoogle(context, account);
            } catch (ApiException e) {
                int code = e.b();
                String message = com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes.getStatusCodeString(code);
                KEnv.handleException(context, new RuntimeException(message));
            }
            // Returns true for this request code even on failure, so the result is not passed on
            // to super.
            return true;
        }
        return super.onActivityResult(context, requestCode, resultCode, data);
    }

    private void firebaseAuthWithGoogle(final Context ctx, GoogleSignInAccount acct) {
        KLog.logMessage(TAG, "FirebaseAuthWithGoogle:" + acct.N());
        // The credential is built from acct.O() with null as the second argument.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.O(), null);
        FirebaseAuth
                .getInstance()
                .a(credential)
                .a((b.e.b.b.f.c_2<AuthResult>) task -> {
                    if (task.e()) {
                        KLog.logFormatted(TAG, "signInWithCredential:success");
                        currentUser = task.b().getUser();
                        // On success, the cached user is replaced and its pb() is stored, or ""
                        // when pb() is null.
                        setValue(ctx, currentUser.pb() != null ? currentUser.pb() : "");
                    } else {
                        KLog.logException(TAG, "signInWithCredential:failure", task.a());
                        KEnv.handleException(ctx, new RuntimeException("Authentication Failed"));
                        // On failure, the error is reported and the item is reset to the same
                        // logged-out state as a manual sign-out.
                        currentUser = null;
                        setValue(ctx, "logged_out");
                    }
                });
    }
}
