/*
 * Billing-aware base activity whose dark and light overrides use the AppTheme styles.
 */
package org.lansaza.app

import org.lansaza.apptheme.R

abstract class ThemedActivity : BillingActivity() {

    override val darkThemeRes: Int
        get() = R.style.AppTheme_Dark

    override val lightThemeRes: Int
        get() = R.style.AppTheme_Light

}
