/*
 * Checks how the VolumeButtonInterceptor accessibility service handles keys, calling its protected
 * onKeyEvent by reflection on a service Robolectric has set up. A volume key press is consumed and
 * starts MainActivity with the direction extra and the new-task and single-top flags. Key
 * releases, other keys and a null event are not consumed and start nothing.
 */
package org.telbenor.volumecontrolsync

import android.app.Application
import android.content.Intent
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class VolumeButtonInterceptorTest {
    private val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
    private val service = Robolectric.setupService(VolumeButtonInterceptor::class.java)

    // onKeyEvent is protected, as the system calls it.
    private fun send(event: KeyEvent?) = VolumeButtonInterceptor::class.java
        .getDeclaredMethod("onKeyEvent", KeyEvent::class.java).apply { isAccessible = true }.invoke(service, event) as Boolean

    @Test
    fun volumeKeyDownStartsTheSyncScreenWithItsDirection() {
        for ((key, direction) in listOf(KeyEvent.KEYCODE_VOLUME_UP to "UP", KeyEvent.KEYCODE_VOLUME_DOWN to "DOWN")) {
            // Each press must start an activity; nextStartedActivity reads it and takes it off the
            // queue, so the next loop pass sees only its own.
            assertTrue(send(KeyEvent(KeyEvent.ACTION_DOWN, key)))
            val intent = app.nextStartedActivity
            assertEquals(MainActivity::class.java.name, intent.component?.className)
            assertEquals(direction, intent.getStringExtra("VOLUME_KEY_DIRECTION"))
            // NEW_TASK is needed to start an activity from a service; SINGLE_TOP lets a
            // MainActivity already on top get the key through onNewIntent.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.flags)
        }
    }

    @Test
    fun keyUpOtherKeysAndNoEventAreNotConsumed() {
        for (event in listOf(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP), KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), null)) {
            assertFalse(send(event))
        }
        // Nothing was queued by any of the three events.
        assertNull(app.nextStartedActivity)
    }
}
