/*
 * Builds the list's header item from a remembered flag and the master card. The flag says whether
 * VolumeButtonInterceptor appears among the enabled accessibility services in secure settings. It
 * is set only by isInterceptorEnabled inside a resume effect, and it picks both the banner's
 * colours and its text. The ui state is handed on to VolumeControlItemCard wrapped as an updated
 * State.
 */
package org.telbenor.volumecontrolsync

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect

/**
 * The list's first item: the service banner, then the master card. The banner is read again on every
 * resume, so it is right after the user comes back from the accessibility settings.
 */
@Composable
fun LazyItemScope.VolumeHeaderItem(uiState: VolumeUiState, viewModel: VolumeSyncViewModel) {
    val context = LocalContext.current
    // Starts false, so the banner reads not active until the resume effect below has run once.
    var serviceActive by remember { mutableStateOf(false) }
    // Keyed on Unit, so recomposition does not restart it; only a lifecycle resume runs the check
    // again.
    LifecycleResumeEffect(Unit) {
        serviceActive = isInterceptorEnabled(context)
        // There is nothing to undo on pause, but the effect's block must end with
        // onPauseOrDispose.
        onPauseOrDispose { }
    }

    Column {
        // Green with white text when the service is enabled; the default card colours otherwise.
        val colors = if (serviceActive) {
            CardDefaults.cardColors(containerColor = Color(0xFF2E7D32), contentColor = Color.White)
        } else {
            CardDefaults.cardColors()
        }
        Card(modifier = Modifier.fillMaxWidth(), colors = colors) {
            Text(
                text = if (serviceActive) "Volume key sync: Active" else "Volume key sync: not active (see Help)",
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(16.dp)
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        // rememberUpdatedState gives the card a State that holds the newest uiState after each
        // recomposition of this item.
        VolumeControlItemCard(uiState = rememberUpdatedState(uiState), viewModel = viewModel)
    }
}

// Settings.Secure keeps the enabled accessibility services as ':'-separated component names.
private fun isInterceptorEnabled(context: Context): Boolean {
    // Names this app's interceptor class, to compare against each enabled entry.
    val interceptor = ComponentName(context, VolumeButtonInterceptor::class.java)
    val enabled = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
    // For example "other.app/.Service:org.telbenor.volumecontrolsync/.VolumeButtonInterceptor"
    // splits into two names, and unflattenFromString expands the second one's leading dot into its
    // package, so that entry equals the interceptor. A null setting becomes an empty string
    // through orEmpty.
    return enabled.orEmpty().split(':').any { ComponentName.unflattenFromString(it) == interceptor }
}
