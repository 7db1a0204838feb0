/*
 * Runs MainActivity under Robolectric and checks the real stream volumes through its Compose
 * screen: start-up values, master and stream sliders, volume-key intents, rereading on resume, the
 * back fade, the menus and the dialogs. Helpers set and read the five VolumeType streams in
 * declaration order and launch with an optional VOLUME_KEY_DIRECTION extra. They find a slider by
 * its SetProgress action next to a given text. Each test sets the volumes before launching, since
 * the screen reads them at start.
 */
package org.telbenor.volumecontrolsync

import android.app.Application
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1200dp")
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    // Robolectric's maxima: Media 15, the other streams 7.
    private fun setVolumes(vararg levels: Int) =
        VolumeType.values().forEachIndexed { i, type -> audio.setStreamVolume(type.streamType, levels[i], 0) }

    /**
     * Levels come back in the same VolumeType order that setVolumes uses.
     */
    private fun volumes() = VolumeType.values().map { audio.getStreamVolume(it.streamType) }

    private fun keyIntent(direction: String?) =
        Intent(app, MainActivity::class.java).apply { direction?.let { putExtra("VOLUME_KEY_DIRECTION", it) } }

    /**
     * setup runs create, start and resume, so the screen is composed and any key direction is
     * acted on before it returns.
     */
    private fun launch(direction: String? = null) =
        Robolectric.buildActivity(MainActivity::class.java, keyIntent(direction)).setup()

    /**
     * Sliders have no text of their own; the sibling text picks which card's slider is meant.
     */
    private val slider = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)
    private fun sliderBeside(text: String) = compose.onNode(slider and hasAnySibling(hasText(text)))
    /**
     * ProgressBarRangeInfo.current is the slider's value, a fraction in 0..1 here.
     */
    private fun progress(node: SemanticsNodeInteraction) =
        node.fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].current

    private fun slide(node: SemanticsNodeInteraction, to: Float) {
        // waitForIdle lets the volume changes and recomposition finish before the caller asserts.
        node.performSemanticsAction(SemanticsActions.SetProgress) { it(to) }
        compose.waitForIdle()
    }

    private fun menu(item: String) {
        compose.onNodeWithContentDescription("Menu Options").performClick()
        compose.onNodeWithText(item).performClick()
    }

    @Test
    fun opensWithTheSystemVolumes() {
        setVolumes(9, 3, 4, 5, 6)
        launch()
        listOf("Volume Control Sync", "Master Volume (Sync)", "Minimums", "Media", "9 / 15", "Ringtone", "3 / 7",
            "Notification", "4 / 7", "Alarm", "5 / 7", "System", "6 / 7").forEach { compose.onNodeWithText(it).assertExists() }
        // The master is the mean of the five fractions: Media 9/15 plus (3+4+5+6)/7 = 18/7,
        // divided by 5.
        assertEquals((9 / 15f + 18 / 7f) / 5, progress(sliderBeside("Master Volume (Sync)")), 1e-4f)
    }

    @Test
    fun masterSliderScalesEveryStreamFromItsDragStartLevel() {
        setVolumes(6, 2, 4, 6, 7)
        launch()
        val master = sliderBeside("Master Volume (Sync)")
        // Raising the master 1.5 times scales each stream from its starting level: 6→9, 2→3, 4→6,
        // 6→9 clamped to 7, and 7→10.5 clamped to 7.
        slide(master, progress(master) * 1.5f)
        assertEquals(listOf(9, 3, 6, 7, 7), volumes())
    }

    @Test
    fun streamSliderSetsOnlyItsStreamAndTheMasterBecomesTheMean() {
        setVolumes(6, 2, 4, 6, 5)
        launch()
        // Progress 1 puts Ringtone at 7 of 7 and leaves the other four streams as they were.
        slide(sliderBeside("Ringtone"), 1f)
        assertEquals(listOf(6, 7, 4, 6, 5), volumes())
        compose.onNodeWithText("7 / 7").assertExists()
        // (6/15 + 7/7 + (4+6+5)/7)/5, the mean after Ringtone has changed.
        assertEquals((6 / 15f + 1f + 15 / 7f) / 5, progress(sliderBeside("Master Volume (Sync)")), 1e-4f)
    }

    @Test
    fun volumeKeyAtStartMovesEveryStreamOneMasterStep() {
        // With every stream at 7 of 15, one UP press moves each stream to 8. A second launch with
        // DOWN starts from those levels and brings them back to 7.
        shadowOf(audio).setStreamMaxVolume(15)
        setVolumes(7, 7, 7, 7, 7)
        launch("UP")
        assertEquals(listOf(8, 8, 8, 8, 8), volumes())
        launch("DOWN")
        assertEquals(listOf(7, 7, 7, 7, 7), volumes())
    }

    @Test
    fun volumeKeyReachesTheRunningActivity() {
        setVolumes(6, 2, 4, 6, 7)
        val controller = launch()
        assertEquals(listOf(6, 2, 4, 6, 7), volumes())
        // newIntent delivers DOWN to the activity that is already running, and each stream drops
        // by one.
        controller.newIntent(keyIntent("DOWN"))
        assertEquals(listOf(5, 1, 3, 5, 6), volumes())
    }

    @Test
    fun bannerAndVolumesAreReadAgainOnResume() {
        setVolumes(6, 2, 4, 6, 7)
        val controller = launch()
        compose.onNodeWithText("Volume key sync: not active (see Help)").assertExists()
        // Enables this app's interceptor beside another service, and the alarm change just after
        // it checks that the volumes are reread too.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "other.app/.Service:org.telbenor.volumecontrolsync/.VolumeButtonInterceptor")
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0)
        // Pausing and resuming is what makes the screen read both again.
        controller.pause().resume()
        compose.onNodeWithText("Volume key sync: Active").assertExists()
        compose.onNodeWithText("1 / 7").assertExists()
    }

    @Test
    fun backFadesTheScreenThenFinishes() {
        val activity = launch().get()
        // A manual clock lets the fade be stepped: not finished at 150 ms, finished by 550 ms.
        compose.mainClock.autoAdvance = false
        activity.onBackPressedDispatcher.onBackPressed()
        compose.mainClock.advanceTimeBy(150)
        assertFalse(activity.isFinishing)
        compose.mainClock.advanceTimeBy(400)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun helpOpensTheAccessibilitySettingsOrClosesOrSaysItCannot() {
        launch()
        menu("Help")
        compose.onNodeWithText("Restoring Accessibility Service").assertExists()
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("Restoring Accessibility Service").assertDoesNotExist()

        menu("Help")
        compose.onNodeWithText("Open Settings").performClick()
        // While activities are not checked, the click records the accessibility-settings intent as
        // started.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).nextStartedActivity.action)

        // checkActivities(true) makes starting an activity that nothing resolves throw, so this
        // click takes the path that shows the toast.
        shadowOf(app).checkActivities(true)
        menu("Help")
        compose.onNodeWithText("Open Settings").performClick()
        compose.waitForIdle()
        assertEquals("Unable to open Accessibility settings", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aboutShowsTheVersionAsASelfClosingDialog() {
        launch()
        menu("About")
        // The About dialog is a framework AlertDialog, so ShadowAlertDialog can find it.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Volume Control Sync version 1.0\n(c) Alex Sample & Sample Apps 2026\nalex@sample.example",
            shadowOf(dialog).message)
    }

    @Test
    fun aLongMessageShowsAsADialogThatClosesItselfAfterItsDuration() {
        // Toast resolves to this package's class, as android.widget.Toast is not imported. This
        // text, longer than fifty characters, is shown as an AlertDialog.
        Toast.makeText(launch().get(), "A single line that is longer than fifty characters.", Toast.LENGTH_SHORT).show()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // A real sleep past the duration plus a margin; idling the main looper then runs the
        // delayed dismiss.
        Thread.sleep(Toast.LENGTH_SHORT + 500L)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun secondTopBarSetsTheHelpFlagAndShowsTheVersion() {
        val activity = launch().get()
        // The test owns these states, so it can read what the top bar's menu writes into them.
        val showMenu = mutableStateOf(false)
        val showHelp = mutableStateOf(false)
        // Replaces the activity's screen with only this top bar, given the version "1.0".
        activity.setContent { VolumeControlTopBar(showMenu, showHelp, activity, "1.0") }
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Help").performClick()
        assertTrue(showHelp.value)
        assertFalse(showMenu.value)
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("About").performClick()
        assertEquals("VolumeControlSync v1.0", ShadowToast.getTextOfLatestToast())
    }
}
