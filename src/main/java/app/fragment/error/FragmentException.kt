/*
 * Base exception for failures that carry the Fragment they occurred in.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

abstract class FragmentException(
    val fragment: Fragment,
    message: String? = null
) : RuntimeException(message)
