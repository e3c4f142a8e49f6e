/*
 * License results; only LICENSED counts as licensed, and both definite outcomes count as valid.
 */
package org.lansaza.billing

enum class LicenseState {
    NOT_CHECKED,
    CHECK_FAILED,
    LICENSED,
    NOT_LICENSED;

    val isLicensed: Boolean
        get() = this == LICENSED

    val isValid: Boolean
        get() = this == NOT_LICENSED || this == LICENSED

}
