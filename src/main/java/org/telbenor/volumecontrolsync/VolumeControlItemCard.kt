/*
 * Wraps the master volume content in a full-width card filled with the theme's primary container
 * color. It hands the same UI state and view model straight through to that content.
 */
package org.telbenor.volumecontrolsync

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

@Composable
fun LazyItemScope.VolumeControlItemCard(
    uiState: State<VolumeUiState>,
    viewModel: VolumeSyncViewModel
) {
    val colors = CardDefaults.cardColors(
        containerColor = MaterialTheme.colorScheme.primaryContainer
    )

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = colors) {

        // The State object is passed on rather than its current value, so the content reads the
        // latest value when it composes.
        VolumeControlCardContent(
            uiState = uiState,
            viewModel = viewModel
        )

    }
}
