/*
 * Carries one nullable token string and gives it value semantics: equals, hashCode and toString
 * all read only that field.
 */
package auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Objects;

import annotations.PublicApi;

/** Wraps an authentication token. */
@PublicApi
public class AuthToken {
    @Nullable
    private String token;

    @PublicApi
    public AuthToken(@Nullable String token) {
        this.token = token;
    }

    @PublicApi
    @Nullable
    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // The instanceof test also turns away null, and because the class is not final it accepts
        // subclasses too.
        if (!(o instanceof AuthToken)) {
            return false;
        }
        AuthToken authToken = (AuthToken) o;
        return Objects.equal(this.token, authToken.token);
    }

    @Override
    public int hashCode() {
        // Two instances that both hold null get the same hash, which matches equals treating them
        // as equal.
        return Objects.hashCode(this.token);
    }

    @Override
    @NonNull
    public String toString() {
        return Objects.toStringHelper(this).add("token", this.token).toString();
    }
}
