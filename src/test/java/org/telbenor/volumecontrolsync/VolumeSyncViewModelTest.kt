/*
 * Checks VolumeSyncViewModel against Robolectric's AudioManager with every stream maximum set to
 * 10. A master drag scales each stream from its level at drag start and clamps at the maximum.
 * During a drag, stream changes and refreshes are ignored. A zero maximum yields zero progress
 * everywhere.
 */
package org.telbenor.volumecontrolsync

import android.app.Application
import android.content.Context
import android.media.AudioManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class VolumeSyncViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private fun viewModelAt(vararg levels: Int): VolumeSyncViewModel {
        // A maximum of 10 makes every level a tenth, so level 4 is progress 0.4.
        shadowOf(audio).setStreamMaxVolume(10)
        VolumeType.values().forEachIndexed { i, type -> audio.setStreamVolume(type.streamType, levels[i], 0) }
        return VolumeSyncViewModel(app)
    }

    private fun volumes() = VolumeType.values().map { audio.getStreamVolume(it.streamType) }

    @Test
    fun masterDragScalesFromTheDragStartLevelsAndClampsAtTheTop() {
        val viewModel = viewModelAt(2, 4, 4, 8, 2) // master 0.4
        // 0.6 is 1.5 times the start value 0.4, so 2→3, 4→6 and 8→12, clamped to 10; the clamped
        // Alarm shows progress 1.
        viewModel.onMasterVolumeChanged(0.6f)
        assertEquals(listOf(3, 6, 6, 10, 3), volumes())
        assertEquals(1f, viewModel.uiState.value.streams[3].progressPercentage)
        // Back to the start value within the same drag: the clamped stream returns to its own level.
        viewModel.onMasterVolumeChanged(0.4f)
        viewModel.onMasterDragFinished()
        assertEquals(listOf(2, 4, 4, 8, 2), volumes())
    }

    @Test
    fun fromSilenceEveryStreamTakesTheMasterAndAStreamChangeMidDragIsIgnored() {
        val viewModel = viewModelAt(0, 0, 0, 0, 0)
        // From all zero there is nothing to scale, so each stream takes the master's fraction: 0.5
        // of 10 is 5.
        viewModel.onMasterVolumeChanged(0.5f)
        // Alarm is the fourth stream; with the drag still open this change has no effect.
        viewModel.onIndividualVolumeChanged(VolumeType.ALARM, 1f)
        assertEquals(listOf(5, 5, 5, 5, 5), volumes())
        viewModel.onMasterDragFinished()
        // Once the drag has finished, the same call sets Alarm to 10.
        viewModel.onIndividualVolumeChanged(VolumeType.ALARM, 1f)
        assertEquals(listOf(5, 5, 5, 10, 5), volumes())
    }

    @Test
    fun refreshIsSkippedMidDragAndGivesZeroForAZeroMaximum() {
        val viewModel = viewModelAt(2, 4, 4, 8, 2)
        // The drag moves Media from 2 to 3. While it stays open, refresh keeps 3 even though the
        // system now holds 9.
        viewModel.onMasterVolumeChanged(0.6f)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0)
        viewModel.refreshVolumes()
        assertEquals(3, viewModel.uiState.value.streams[0].currentVolume)
        viewModel.onMasterDragFinished()
        viewModel.refreshVolumes()
        assertEquals(9, viewModel.uiState.value.streams[0].currentVolume)

        // With a maximum of 0 every progress and the master come out as 0, with no division by
        // zero.
        shadowOf(audio).setStreamMaxVolume(0)
        viewModel.refreshVolumes()
        assertEquals(List(5) { 0f }, viewModel.uiState.value.streams.map { it.progressPercentage })
        assertEquals(0f, viewModel.uiState.value.masterProgress)
    }
}
