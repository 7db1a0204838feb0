/*
 * Holds the master slider value and every stream's state for the screen.
 */
package org.telbenor.volumecontrolsync

data class VolumeUiState(
    val masterProgress: Float = 0.5f,
    val streams: List<StreamState> = emptyList()
)
