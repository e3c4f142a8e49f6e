/*
 * Turns system settings notifications into volume and mute events on a producer channel. Each
 * notification re-reads the music volume and ringer mode, compares them with the shared refs,
 * stores the new values and sends an event only for the ones that changed.
 */
package com.unity3d.ads.core.data.datasource

import android.database.ContentObserver
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

class VolumeSettingsContentObserver internal constructor(private val dataSource: AndroidDynamicDeviceInfoDataSource, private val currentVolume: Ref.DoubleRef, private val callbackFlow: ProducerScope<in VolumeSettingsChange>, private val currentRingerMode: Ref.IntRef) : ContentObserver(null) {
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        // Stream 3 is the music stream
        val deviceVolume = dataSource.getStreamVolume(3)
        // The doubles are compared exactly, so any difference, however small, sends an event.
        val volumeChange = deviceVolume != this.currentVolume.element
        this.currentVolume.element = deviceVolume
        if (volumeChange) {
            // trySendBlocking blocks this thread until the channel accepts the event or closes,
            // rather than suspending.
            this.callbackFlow.trySendBlocking(VolumeSettingsChange.VolumeChange(deviceVolume))
        }
        val ringerMode = dataSource.getRingerMode()
        val ringerModeChange = ringerMode != this.currentRingerMode.element
        this.currentRingerMode.element = ringerMode
        if (ringerModeChange) {
            // Ringer mode 0 is silent
            this.callbackFlow.trySendBlocking(VolumeSettingsChange.MuteChange(ringerMode == 0))
        }
    }
}
