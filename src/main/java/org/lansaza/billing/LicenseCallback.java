package org.lansaza.billing;

import android.app.PendingIntent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lansaza.billing.validators.LicenseValidatorError;

/**
 * Callback interface for license state changes and errors.
 */
public interface LicenseCallback {
    /**
     * Called when an error occurred.
     *
     * @param error the error that occurred
     * @param message a text for the error
     * @param resolution an optional intent to resolve the error
     */
    void onError(@NotNull LicenseValidatorError error, @NotNull String message, @Nullable PendingIntent resolution);

    /**
     * Takes no state or error; callers get only the signal itself.
     */
    void onComplete();

    /**
     * Called when the license state changes.
     *
     * @param state the new state for the license
     */
    void onLicenseStateChanged(@NotNull LicenseState state, boolean isUpgrade);
}
