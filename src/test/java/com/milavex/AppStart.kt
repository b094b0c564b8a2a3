package com.milavex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app the way Android would (not a test; it asserts nothing): the backend stand-in
 * runs, UberApp is created, SplashActivity is launched from the launcher intent and its countdown
 * runs; then the screen the app reached is printed with its visible texts, and a screenshot is
 * written to target/start.png. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.milavex", SplashActivity::class.java.name)
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        idle()
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        val next = shadowOf(screen).nextStartedActivity
        if (next != null) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<Activity>
            screen = Robolectric.buildActivity(cls, next).setup().get()
            idle()
        }
        println("Backend stand-in: $base")
        println("Screen reached: ${screen.javaClass.name}")
        println("Visible texts: " + texts(screen.window.decorView).joinToString(" | "))
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start.png").apply { parentFile.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
