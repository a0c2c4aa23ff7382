package com.raltadex.distribution

import android.graphics.Bitmap
import android.graphics.Canvas
import com.raltadex.distribution.page.home.MainActivity
import com.raltadex.distribution.page.splash.SplashActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start, as the host runs it: App, the launcher SplashActivity and its version check
 * against the backend stand-in, then MainActivity's home tab. Prints the texts on screen and
 * writes a screenshot (the README's start command runs this).
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {

    @Test
    fun startsOnTheHomeTab() {
        server.reset()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("MainActivity") { org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null }
        val main = startedFrom(splash, MainActivity::class.java)
        waitFor("home feed") { main.shownTexts().size > 10 }
        Thread.sleep(500)
        waitFor { true }

        val texts = main.shownTexts()
        println("Screen texts:\n" + texts.joinToString("\n") { "  $it" })
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png")
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
        assertTrue(texts.contains(main.getString(R.string.home_title)))
    }
}
