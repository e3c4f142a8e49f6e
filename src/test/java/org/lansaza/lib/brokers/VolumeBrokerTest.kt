/*
 * Checks that si(ringer) shows the ringer mode that the volume broker follows from system
 * broadcasts. The mode starts as NORMAL and becomes VIBRATE once the mode is set and the main
 * looper delivers the ringer-mode broadcast. A second test checks that VolumeAction.MUTE, with
 * SDK_INT forced to 22, returns the lower direction that is passed in.
 */
package org.lansaza.lib.brokers

import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.options.VolumeAction
import org.lansaza.lib.parser.ExpressionTemplate
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** The system formula reads the ringer mode the volume broker follows from system broadcasts. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoLiveWallpaper::class])
class VolumeBrokerTest {

    @After
    fun stop() = clearBrokersAndCrashHandler()

    @Test
    fun ringerModeChangeReachesTheSystemFormula() {
        val app = RuntimeEnvironment.getApplication()
        BrokerManager.clearInstance()
        val audio = app.getSystemService(AudioManager::class.java)!!
        audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
        val template = ExpressionTemplate(BrokerTestContext(app)).setText("\$si(ringer)$")
        assertEquals(RingerMode.NORMAL.toString(), template.evaluate())
        // Visibility is set after the first read has built the broker and before the mode changes.
        BrokerManager.getInstance(app).setVisible(true)

        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        app.sendBroadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RingerMode.VIBRATE.toString(), template.evaluate())
    }

    @Test
    fun muteBelowApi23LowersTheVolume() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static final field, so reflection forces it, and finally restores the saved
        // value so later tests keep the configured SDK.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1)
        try {
            // MUTE gets 50 plus the raise and lower directions, and must return the lower one it
            // was given.
            assertEquals(AudioManager.ADJUST_LOWER,
                VolumeAction.MUTE.getAndroidDirection(50, AudioManager.ADJUST_RAISE, AudioManager.ADJUST_LOWER))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
