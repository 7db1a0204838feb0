/*
 * Shows a full-width card titled Minimums. Its text explains that the system may keep a stream
 * above its minimum, so the stream can differ from its slider until the volumes are read again. It
 * also says that a change Do Not Disturb refuses leaves the stream where it is.
 */
package org.telbenor.volumecontrolsync

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun MinimumsCard() {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = "Minimums", style = MaterialTheme.typography.titleMedium)
            Text(
                text = "The system may hold a stream above its minimum; it can then differ from its slider until " +
                        "the volumes are read again. A change that Do Not Disturb refuses leaves the stream where it is.",
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
