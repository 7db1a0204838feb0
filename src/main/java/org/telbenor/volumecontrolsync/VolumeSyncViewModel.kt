/*
 * Keeps a state of every VolumeType stream in step with AudioManager and writes slider moves back
 * to it. refreshVolumes reads each stream and sets the master to their mean. A master drag scales
 * all streams from a snapshot taken on its first move, while a single slider sets one stream and
 * recomputes the mean. Each master drag must end with onMasterDragFinished, because until then
 * refreshes and single-slider changes are ignored.
 */
package org.telbenor.volumecontrolsync

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.util.Log

import androidx.lifecycle.AndroidViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class VolumeSyncViewModel(application: Application) : AndroidViewModel(application) {

    private val audioManager = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private val _uiState = MutableStateFlow(VolumeUiState())
    val uiState: StateFlow<VolumeUiState> = _uiState.asStateFlow()

    /**
     * The master value and per-stream percentages are captured on the first onMasterVolumeChanged
     * of a drag and stay fixed until the next drag starts.
     */
    private var masterDragStartProgress = 0f
    // Progress of every stream when the master drag starts, used to keep their proportions
    private var streamSnapshotsAtDragStart = emptyList<Float>()

    private var isDraggingMaster = false

    init {
        refreshVolumes()
    }

    fun refreshVolumes() {
        // Skipped mid-drag so that fresh system reads cannot overwrite the scaled values being
        // applied.
        if (isDraggingMaster) return

        val streamStates = VolumeType.values().map { type ->
            val current = try { audioManager.getStreamVolume(type.streamType) } catch (e: Exception) { 0 }
            // A failed read falls back to zero or to this maximum, so one stream cannot abort the
            // whole refresh.
            val max = try { audioManager.getStreamMaxVolume(type.streamType) } catch (e: Exception) { 15 }
            val percent = if (max > 0) current.toFloat() / max.toFloat() else 0f
            StreamState(type, current, max, percent)
        }

        val avgMaster = streamStates.map { it.progressPercentage }.average().toFloat()
        _uiState.value = VolumeUiState(masterProgress = avgMaster, streams = streamStates)
    }

    fun onMasterVolumeChanged(newMasterProgress: Float) {
        if (!isDraggingMaster) {
            isDraggingMaster = true
            masterDragStartProgress = _uiState.value.masterProgress
            // Snapshot the current percentages of every track at moment of touch
            streamSnapshotsAtDragStart = _uiState.value.streams.map { it.progressPercentage }
        }

        _uiState.update { state ->
            val updatedStreams = state.streams.mapIndexed { index, stream ->
                // Grab the baseline percentage at drag start
                val startPct = streamSnapshotsAtDragStart.getOrElse(index) { stream.progressPercentage }

                // Scale by the master's ratio to its drag-start value, preserving relative levels
                val targetPct = if (masterDragStartProgress > 0.01f) {
                    // For example, a master of 0.5 at the start dragged to 0.75 gives a scale of
                    // 1.5, so a stream at 0.4 goes to 0.6 and one at 0.8 clamps to 1.0.
                    val scale = newMasterProgress / masterDragStartProgress
                    (startPct * scale).coerceIn(0f, 1f)
                } else {
                    // Near a zero start, dividing would blow up, so every stream takes the master
                    // value directly.
                    newMasterProgress
                }

                // This truncates, so a max of 7 at 0.5 gives 3, while progressPercentage keeps 0.5
                // until the next refresh.
                val targetVolume = (stream.maxVolume * targetPct).toInt()

                try {
                    audioManager.setStreamVolume(stream.type.streamType, targetVolume, 0)
                } catch (e: SecurityException) {
                    Log.w("VolumeSyncViewModel", "Bypassed protected channel ${stream.type.label} due to DND/Zen Mode policy constraints.")
                    // A stream that DND refused keeps the level it has.
                    return@mapIndexed stream
                }

                stream.copy(currentVolume = targetVolume, progressPercentage = targetPct)
            }
            // The master keeps the requested value rather than the streams' mean, so clamped or
            // refused streams can make the two differ.
            state.copy(masterProgress = newMasterProgress, streams = updatedStreams)
        }
    }

    fun onIndividualVolumeChanged(type: VolumeType, newProgress: Float) {
        // Ignored during a master drag, which owns every stream's level until it finishes.
        if (isDraggingMaster) return

        _uiState.update { state ->
            val updatedStreams = state.streams.map { stream ->
                if (stream.type == type) {
                    val targetVolume = (stream.maxVolume * newProgress).toInt()
                    try {
                        audioManager.setStreamVolume(type.streamType, targetVolume, 0)
                    } catch (e: SecurityException) {
                        Log.w("VolumeSyncViewModel", "Failed to alter manual slider channel ${type.label} due to active DND restrictions.")
                        return@map stream
                    }
                    stream.copy(currentVolume = targetVolume, progressPercentage = newProgress)
                } else stream
            }
            // The master becomes the plain mean, so streams at 0.2, 0.4, 0.6, 0.8 and 1.0 give
            // 0.6.
            val recalculatedMaster = updatedStreams.map { it.progressPercentage }.average().toFloat()
            state.copy(masterProgress = recalculatedMaster, streams = updatedStreams)
        }
    }

    fun onMasterDragFinished() {
        isDraggingMaster = false
    }
}
