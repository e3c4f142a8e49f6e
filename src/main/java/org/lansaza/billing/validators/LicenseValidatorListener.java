package org.lansaza.billing.validators;

import android.app.PendingIntent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listener for license validation state changes and errors.
 */
public interface LicenseValidatorListener {

    /**
     * Takes no arguments; it carries neither a validator nor an error.
     */
    void onStarted();

    /**
     * Called when an error occurs during validation.
     *
     * @param error the error code
     * @param message an error message
     * @param resolution an optional PendingIntent to resolve the error
     */
    void onError(@NotNull LicenseValidatorError error, @NotNull String message, @Nullable PendingIntent resolution);

    /**
     * Called when license state changes.
     *
     * @param validator the validator that changed state, may be null
     */
    void onStateChanged(@Nullable LicenseValidator validator);
}
