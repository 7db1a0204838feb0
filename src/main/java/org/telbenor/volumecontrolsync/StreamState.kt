/*
 * One audio stream's current level, its maximum, and the level as a fraction.
 */
package org.telbenor.volumecontrolsync

data class StreamState(
    val type: VolumeType,
    val currentVolume: Int,
    val maxVolume: Int,
    val progressPercentage: Float // 0.0f to 1.0f
)
