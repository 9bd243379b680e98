/*
 * Launches MainActivity in Robolectric with native graphics, lets it run for a set time, then
 * prints what is on screen. The run time comes from the secs system property and is 3 seconds when
 * unset. The Compose semantics tree is printed as text and content-description lines, and the
 * window is saved as a PNG under target.
 */
package com.selvotro.sms

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** Starts the app in Robolectric, out of the default test run: mvn -B test -Dtest=Start, see README. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The secs property sets the run length in seconds; for example, -Dsecs=10 gives ten
        // seconds.
        val end = System.currentTimeMillis() + 1000 * (System.getProperty("secs") ?: "3").toLong()
        while (System.currentTimeMillis() < end) {
            // Runs queued main-thread work, then sleeps, so background work and coroutines also
            // get real time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(100)
        }
        // The first child of the content view is taken as the Compose host, and its first child as
        // the Compose root.
        val compose = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        // Uses the unmerged tree, so every text and description is printed, not only the merged
        // ones.
        printNode((compose.getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode)
        val root = activity.window.decorView
        // Draws the whole decor view at its laid-out size into an ARGB bitmap.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screen.png (${root.width}x${root.height})")
    }

    private fun printNode(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("text: $it") }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("description: $it") }
        node.children.forEach { printNode(it) }
    }
}
