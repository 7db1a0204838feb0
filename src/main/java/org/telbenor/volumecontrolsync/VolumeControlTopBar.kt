/*
 * Draws the app bar with a title and an overflow menu. The menu's open flag and the help-dialog
 * flag live in MutableState objects owned by the caller, so the caller sees every change. The icon
 * button opens the menu. Choosing Help sets the dialog flag, and choosing About shows a short
 * toast built from the given version.
 */
package org.telbenor.volumecontrolsync

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * TopAppBar is an experimental Material 3 API, so this opt-in is required to call it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VolumeControlTopBar(
    showMenu: MutableState<Boolean>,
    showHelpDialog: MutableState<Boolean>,
    context: Context,
    version: String
) {
    TopAppBar(
        title = {
            Text("VolumeControlSync")
        },
        actions = {
            IconButton(onClick = { showMenu.value = true }) {
                Icon(Icons.Filled.MoreVert, contentDescription = "Menu")
            }
            DropdownMenu(
                expanded = showMenu.value,
                onDismissRequest = {
                    showMenu.value = false
                }
            ) {
                // Each item closes the menu itself after acting, because selecting an item does
                // not fire onDismissRequest.
                DropdownMenuItem(
                    text = { Text("Help") },
                    onClick = {
                        showHelpDialog.value = true
                        showMenu.value = false
                    }
                )
                // The toast uses the passed-in context and shows the app name followed by "v" and
                // the version string.
                DropdownMenuItem(
                    text = { Text("About") },
                    onClick = {
                        Toast.makeText(
                            context,
                            "VolumeControlSync v" + version,
                            Toast.LENGTH_SHORT
                        ).show()
                        showMenu.value = false
                    }
                )
            }
        }
    )
}
