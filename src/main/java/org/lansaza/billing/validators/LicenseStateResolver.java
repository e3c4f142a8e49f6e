package org.lansaza.billing.validators;

import org.jetbrains.annotations.NotNull;
import org.lansaza.billing.LicenseState;

/**
 * Interface for resolving license states from product identifiers.
 */
public interface LicenseStateResolver {

    /**
     * Resolves the license state for a given product/license key.
     *
     * @param productId the product identifier or license key
     * @return the resolved license state
     */
    @NotNull
    LicenseState resolveLicenseState(@NotNull String productId);
}
