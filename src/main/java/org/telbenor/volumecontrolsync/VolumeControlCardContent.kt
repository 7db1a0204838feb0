/*
 * Renders the master volume section: a title, an 8 dp gap and a slider bound to the master
 * progress held in the UI state. Each slider movement sends the new progress to the view model,
 * and the end of a drag triggers a separate view model call. Both callbacks must stay wired so the
 * view model sees the whole gesture.
 */
package org.telbenor.volumecontrolsync

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.VolumeControlCardContent(
    uiState: State<VolumeUiState>,
    viewModel: VolumeSyncViewModel
) {
    Column(
        modifier = Modifier.padding(16.dp)
    ) {
        Text(
            style = MaterialTheme.typography.titleMedium,
            text = "Master Volume (Sync)",
            color = MaterialTheme.colorScheme.onPrimaryContainer
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Uses Slider's default range of 0 to 1, and steps = 0 keeps it continuous with no tick
        // marks.
        Slider(
            value = uiState.value.masterProgress,
            onValueChange = { progress -> viewModel.onMasterVolumeChanged(progress) },
            steps = 0,
            onValueChangeFinished = { viewModel.onMasterDragFinished() },
            colors = SliderDefaults.colors(
                thumbColor = MaterialTheme.colorScheme.primary
            )
        )
    }
}
