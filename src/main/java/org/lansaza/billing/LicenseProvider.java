package org.lansaza.billing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lansaza.billing.validators.LicenseValidator;
import org.lansaza.billing.validators.LicenseValidatorListener;
import org.lansaza.billing.validators.LicenseStateResolver;

/**
 * Interface for providing license validators (in-app purchase and pro key).
 */
public interface LicenseProvider {

    /**
     * Gets the in-app purchase validator.
     *
     * @param listener the listener to receive state changes
     * @param licenseResolver the resolver for determining license states
     * @return the in-app validator, or null if not available
     */
    @Nullable
    LicenseValidator getInAppValidator(@NotNull LicenseValidatorListener listener, @NotNull LicenseStateResolver licenseResolver);

    /**
     * Gets the pro key validator.
     *
     * @param listener the listener to receive state changes
     * @param licenseResolver the resolver for determining license states
     * @return the pro key validator, or null if not available
     */
    @Nullable
    LicenseValidator getProKeyValidator(@NotNull LicenseValidatorListener listener, @NotNull LicenseStateResolver licenseResolver);
}
