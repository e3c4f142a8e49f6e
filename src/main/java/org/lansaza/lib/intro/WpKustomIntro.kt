/*
 * Intro activity whose onCreate only delegates to BaseIntroActivity, adding nothing.
 */
package org.lansaza.lib.intro

import android.os.Bundle

class WpKustomIntro : BaseIntroActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
    }
}
