package org.telbenor.volumecontrolsync

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent

class VolumeButtonInterceptor : AccessibilityService() {

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        // We do NOT need to monitor screen elements. This stays empty.
    }

    override fun onInterrupt() {
        // Required override.
    }

    // System-wide hardware key capture
    override fun onKeyEvent(event: KeyEvent?): Boolean {
        // A null event leaves keyCode and action null, so it falls through to super unchanged.
        val keyCode = event?.keyCode
        val action = event?.action

        // Only key-down opens the activity. Volume-key key-up events are not consumed and go to
        // super.
        if (action == KeyEvent.ACTION_DOWN) {
            val direction = when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> "UP"
                KeyEvent.KEYCODE_VOLUME_DOWN -> "DOWN"
                else -> null
            }

            if (direction != null) {
                // If a volume key is pressed anywhere, launch our Sync activity
                val intent = Intent(this, MainActivity::class.java).apply {
                    // NEW_TASK is required to start an activity from a service context. SINGLE_TOP
                    // reuses a MainActivity already on top instead of stacking one per press.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    // The extra is always "UP" or "DOWN" here.
                    putExtra("VOLUME_KEY_DIRECTION", direction)
                }
                startActivity(intent)
                return true // Consume the event so it doesn't alter the system volume separately
            }
        }

        // Pass any other keys on to the default handling
        return super.onKeyEvent(event)
    }
}
