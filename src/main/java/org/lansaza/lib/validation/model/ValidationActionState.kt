package org.lansaza.lib.validation.model

/**
 * Where a requirement stands on the validation screen: still to do, fixed by the user, or
 * ignored.
 */
enum class ValidationActionState {
    PENDING,
    FIXED,
    IGNORED,
}
