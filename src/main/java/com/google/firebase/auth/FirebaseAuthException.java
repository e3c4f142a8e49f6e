package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.FirebaseException;

/**
 * Base-class for FirebaseAuth exceptions. Each exception has an associated, non-empty error code
 * next to its message.
 */
public class FirebaseAuthException extends FirebaseException {

    private final String zza;

    /**
     * Creates a new FirebaseAuthException with the given error code and message.
     */
    public FirebaseAuthException(@NonNull String errorCode, @NonNull String errorMessage) {
        super(errorMessage);
        // Throws if the error code is null or empty, so a() never returns an empty code.
        this.zza = Preconditions.checkNotEmpty(errorCode);
    }

    /**
     * Gets the error code associated with the exception.
     *
     * @return The error code
     */
    public @NonNull
    String a() {
        // Always non-empty, as enforced by the constructor.
        return zza;
    }
}
