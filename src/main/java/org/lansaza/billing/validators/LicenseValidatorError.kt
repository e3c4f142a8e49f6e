package org.lansaza.billing.validators

/**
 * Possible errors reported to the listener.
 */
enum class LicenseValidatorError {
    KEY_RELEASE_TOO_OLD,
    KEY_SIGNATURE_MISMATCH,
    KEY_LICENSE_CHECK_FAILED,
    KEY_INSTALLER_INVALID,
    GOOGLE_SERVICES_ERROR,
}
