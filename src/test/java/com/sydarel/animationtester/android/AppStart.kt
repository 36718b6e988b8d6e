/*
 * Drives the real MainActivity under Robolectric with native graphics and reports what ends up on
 * screen. It can optionally feed a chosen image through the chooser flow, then advances both the
 * main looper and wall-clock time so the animation gets to run. Finally it prints the view tree
 * and the Entorno state and renders the decor view into a PNG.
 */
package com.sydarel.animationtester.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.gms.ads.AdView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command, not a test: starts MainActivity as Android would, answers the chooser with
 * -Dimage=<png> when given, lets the animation run, prints the screen and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // setup() takes the activity through create, start and resume, so onCreate has already
        // wired the buttons and started the ads.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Without -Dimage, no sheet is chosen and only the start-up screen is captured.
        System.getProperty("image")?.let { image ->
            activity.findViewById<Button>(R.id.button_pick).performClick()
            // The click launches the chooser intent, which Robolectric records instead of opening;
            // taking it here also removes it from the shadow's queue.
            val chooser = shadowOf(activity).nextStartedActivityForResult
            println("chooser: ${chooser.intent}")
            // Replying with RESULT_OK and a file Uri reaches MainActivity's chooser callback, just
            // as a real picker's answer would.
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(image))))
        }
        // Twenty rounds give about two seconds. idleFor moves the paused main looper's clock
        // forward by 100 ms, and the sleep lets real time pass for any work that runs off the main
        // thread.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        val root = activity.window.decorView
        show(root, "")
        println("Entorno: file ${Entorno.imgUri} selected=${Entorno.fileSelected} showing=${Entorno.showingAnimation} " +
            "running=${Entorno.runningAnimation} ${Entorno.columns}x${Entorno.rows} at ${Entorno.fps} fps repeat=${Entorno.repetition}")
        // This draws for real only because of the native graphics mode declared on the class.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/screenshot.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screenshot.png")
    }

    /**
     * Walks the tree depth first and adds two spaces of indent per level. Views with no positive
     * id print "-", ad views add their unit and buttons add their text.
     */
    private fun show(view: View, indent: String) {
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else "-"
        val extra = if (view is AdView) " unit ${view.adUnitId}" else if (view is Button) " \"${view.text}\"" else ""
        println("$indent${view.javaClass.simpleName} $id ${view.width}x${view.height}$extra")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
