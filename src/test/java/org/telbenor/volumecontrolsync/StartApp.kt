package org.telbenor.volumecontrolsync

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here, where Robolectric is the host: launches MainActivity as the launcher does, with
 * VOLUME_KEY_DIRECTION when -Ddirection=UP or DOWN is given, prints what is on its screen and saves it as
 * target/screen.png. Not a test (it asserts nothing): `mvn test -Dtest=StartApp [-Ddirection=UP]`.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1200dp")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        System.getProperty("direction")?.let { intent.putExtra("VOLUME_KEY_DIRECTION", it) }
        ActivityScenario.launch<MainActivity>(intent).use {
            println(compose.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE))
            File("target/screen.png").outputStream().use { png ->
                compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, png)
            }
        }
    }
}
