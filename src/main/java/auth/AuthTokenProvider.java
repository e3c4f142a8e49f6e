package auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

import annotations.PublicApi;

/** AuthTokenProvider allows consumers to retrieve Auth token and uid. */
@PublicApi
public interface AuthTokenProvider {

    /**
     * Returns a task that resolves to the token result.
     */
    @PublicApi
    @NonNull
    Task<GetTokenResult> getIdToken(boolean forceRefresh);

    /**
     * Returns uid.
     *
     * @return uid, or null
     */
    @PublicApi
    @Nullable
    String getUid();
}
