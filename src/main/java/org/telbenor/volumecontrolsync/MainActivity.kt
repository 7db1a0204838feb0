/*
 * Hosts the volume sync screen: the activity builds a VolumeSyncViewModel, renders
 * VolumeControlScreen with it, and turns volume key extras on incoming intents into master volume
 * steps. Key intents reach applyVolumeKey from onCreate on a fresh start and from onNewIntent
 * afterwards, and each one becomes a change call followed by a drag-finish call. Back presses set
 * the shared isFadingOut flow, which the screen collects to fade and slide itself right, calling
 * finish() when the fade ends. onResume asks the view model to reread volumes each time the
 * activity comes back to the foreground.
 */
package org.telbenor.volumecontrolsync

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class MainActivity : ComponentActivity() {

    // A factory of its own: the shared AndroidViewModelFactory keeps the first Application it was given.
    private val viewModel: VolumeSyncViewModel by viewModels { ViewModelProvider.AndroidViewModelFactory(application) }
    /**
     * The back callback sets this and the composable collects it; the shown code only ever sets it
     * to true, so once a dismissal starts the screen stays on its way out.
     */
    private val isFadingOut = MutableStateFlow(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // orEmpty keeps a null versionName from reaching the About text.
        val version = packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        // Back fades the screen out first; it finishes the activity once the fade is complete.
        onBackPressedDispatcher.addCallback(this) { isFadingOut.value = true }
        setContent {
            MaterialTheme {
                VolumeControlScreen(viewModel, version, isFadingOut) { finish() }
            }
        }
        // Only on a fresh start: after recreation, such as a rotation, the launching intent is
        // still attached, and applying it again would step the volume a second time.
        if (savedInstanceState == null) applyVolumeKey(intent)
    }

    // VolumeButtonInterceptor starts this activity SINGLE_TOP, so a later key press arrives here.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        applyVolumeKey(intent)
    }

    override fun onResume() {
        super.onResume()
        viewModel.refreshVolumes()
    }

    // A volume key moves the master one step (1/15, the view model's fallback maximum) as one whole drag.
    private fun applyVolumeKey(intent: Intent) {
        // A missing or unknown extra returns early, so ordinary launches leave the volume
        // untouched.
        val step = when (intent.getStringExtra("VOLUME_KEY_DIRECTION")) {
            "UP" -> 1f / 15
            "DOWN" -> -1f / 15
            else -> return
        }
        // Worked example: master at 0.5 plus UP gives about 0.567; master at 0.98 plus UP gives
        // about 1.047, which is clamped to 1.
        viewModel.onMasterVolumeChanged((viewModel.uiState.value.masterProgress + step).coerceIn(0f, 1f))
        // Called straight after the change, so each key press forms its own start-and-finish pair.
        viewModel.onMasterDragFinished()
    }
}

/**
 * TopAppBar is marked experimental in Material3, hence the opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VolumeControlScreen(
    viewModel: VolumeSyncViewModel,
    version: String,
    isFadingOutFlow: StateFlow<Boolean>,
    onFadeTransitionComplete: () -> Unit
) {
    // Recomposes the whole screen whenever the view model publishes a new state.
    val uiState by viewModel.uiState.collectAsState()
    val isFadingOut by isFadingOutFlow.collectAsState()
    val context = LocalContext.current
    // Used as the slide target, so by the end of the dismissal the content sits just past the
    // right edge.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp

    var showMenu by remember { mutableStateOf(false) }
    var showHelpDialog by remember { mutableStateOf(false) }

    // Notify the caller once the fade-out has fully finished
    val animatedAlpha by animateFloatAsState(
        targetValue = if (isFadingOut) 0f else 1f,
        animationSpec = tween(durationMillis = 300),
        label = "AlphaDismissAnimation",
        finishedListener = { if (it == 0f) onFadeTransitionComplete() }
    )

    // Runs alongside the alpha animation with the same 300 ms tween, so both end together; only
    // the alpha animation reports completion.
    val animatedXOffset by animateDpAsState(
        targetValue = if (isFadingOut) screenWidth else 0.dp,
        animationSpec = tween(durationMillis = 300),
        label = "RightSlideDismissAnimation"
    )

    Scaffold(
        modifier = Modifier.graphicsLayer {
            alpha = animatedAlpha
            translationX = animatedXOffset.toPx()
        },
        topBar = {
            TopAppBar(
                title = { Text("Volume Control Sync") },
                actions = {
                    IconButton(onClick = { showMenu = !showMenu }) {
                        Icon(Icons.Filled.MoreVert, contentDescription = "Menu Options")
                    }
                    DropdownMenu(
                        expanded = showMenu,
                        onDismissRequest = { showMenu = false }
                    ) {
                        DropdownMenuItem(
                            text = { Text("Help") },
                            onClick = {
                                showMenu = false
                                showHelpDialog = true
                            }
                        )
                        // Shows the version read in onCreate in a long toast instead of opening a
                        // dialog.
                        DropdownMenuItem(
                            text = { Text("About") },
                            onClick = {
                                showMenu = false
                                Toast.makeText(context, "Volume Control Sync version $version\n(c) Alex Sample & Sample Apps 2026\nalex@sample.example", Toast.LENGTH_LONG).show()
                            }
                        )
                    }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The header and the minimums card are fixed leading items; one row per stream follows
            // them.
            item {
                VolumeHeaderItem(uiState = uiState, viewModel = viewModel)
            }

            item {
                MinimumsCard()
            }

            // Keying by the stream type name keeps each row's state attached to its stream when
            // the list changes; two streams with the same type name would break the unique keys
            // LazyColumn requires.
            items(uiState.streams, key = { it.type.name }) { stream ->
                VolumeStreamItem(stream = stream, viewModel = viewModel)
            }
        }
    }

    // The dialog sits outside the Scaffold but inside this composable, so it shares the remembered
    // flag and disappears as soon as the flag is cleared.
    if (showHelpDialog) {
        AlertDialog(
            onDismissRequest = { showHelpDialog = false },
            title = { Text("Restoring Accessibility Service") },
            text = {
                Text("If you toggled accessibility off for any reason, hardware button presses will not be intercepted. Follow these steps to restore functional sync:\n\n" +
                        "1. Click 'Open Settings' below.\n" +
                        "2. Scroll to 'Downloaded/Installed Apps' and choose 'Volume Control Sync'.\n" +
                        "3. Toggle the switch to ON.\n" +
                        "4. Back in this app, verify the green 'Active' banner is visible.")
            },
            confirmButton = {
                TextButton(onClick = { showHelpDialog = false }) { Text("Close") }
            },
            dismissButton = {
                Button(onClick = {
                    showHelpDialog = false
                    try {
                        // The platform action that opens the system accessibility list, where the
                        // user can re-enable the service.
                        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).apply {
                            // NEW_TASK starts the settings screen in its own task rather than on
                            // this activity's back stack.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        // Any exception from the launch, such as no activity handling the settings
                        // action, is shown as a short toast instead of crashing the screen.
                        Toast.makeText(context, "Unable to open Accessibility settings", Toast.LENGTH_SHORT).show()
                    }
                }) { Text("Open Settings") }
            }
        )
    }
}
