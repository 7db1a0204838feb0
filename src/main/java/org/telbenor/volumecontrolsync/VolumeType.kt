/*
 * Lists the five audio streams the app controls, pairing each AudioManager stream constant with a
 * display label.
 */
package org.telbenor.volumecontrolsync

import android.media.AudioManager

enum class VolumeType(val streamType: Int, val label: String) {
    MUSIC(AudioManager.STREAM_MUSIC, "Media"),
    RING(AudioManager.STREAM_RING, "Ringtone"),
    NOTIFICATION(AudioManager.STREAM_NOTIFICATION, "Notification"),
    ALARM(AudioManager.STREAM_ALARM, "Alarm"),
    SYSTEM(AudioManager.STREAM_SYSTEM, "System")
}
