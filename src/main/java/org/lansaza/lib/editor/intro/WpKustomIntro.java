/*
 * Concrete intro activity that adds nothing to KustomIntro's slides or behavior.
 */
package org.lansaza.lib.editor.intro;

import android.os.Bundle;

/**
 * Intro of WP
 */
public class WpKustomIntro extends KustomIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
