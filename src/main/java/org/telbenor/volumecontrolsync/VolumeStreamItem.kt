/*
 * Draws one stream's card: its label, its level as current over maximum, and a slider placed at
 * the stream's progress fraction.
 */
package org.telbenor.volumecontrolsync

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun VolumeStreamItem(stream: StreamState, viewModel: VolumeSyncViewModel) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = stream.type.label, style = MaterialTheme.typography.titleMedium)
            Text(text = "${stream.currentVolume} / ${stream.maxVolume}", style = MaterialTheme.typography.bodyMedium)
            Slider(
                value = stream.progressPercentage,
                onValueChange = StreamVolumeChangeHandler(viewModel, stream)
            )
        }
    }
}
