/*
 * Exercises MainActivity end to end under Robolectric: the start-up banner and sample copy,
 * picking a sheet through the chooser, the options dialog, and how the animation plays. The
 * helpers feed results back through the shadow activity and then idle the main looper, so
 * callbacks and posted work finish before the asserts. Playback is checked by sampling what the
 * view really draws and matching it against the sheet's cells. Some checks read private fields of
 * ElementoAnimado through reflection.
 */
package com.sydarel.animationtester.android

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdView
import com.sydarel.animationtester.android.animacion.ElementoAnimado
import com.sydarel.animationtester.android.animacion.VisualizacionAnimacion
import com.sydarel.animationtester.android.animacion.VistaAnimacion
import com.sydarel.multifireads.ADUNIT_BANNER_TEST
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.ScheduledExecutorService

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * This is a getter rather than a stored value, so the folder is looked up each time it is
     * used.
     */
    private val downloads get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    /**
     * Entorno is a shared object whose values outlive a single activity. Resetting it before each
     * test gives every test the same starting point: no file, a 4 x 4 grid, 5 fps, and repetition
     * on.
     */
    @Before
    fun defaultEntorno() {
        Entorno.imgUri = null
        Entorno.fileSelected = false
        Entorno.columns = 4
        Entorno.rows = 4
        Entorno.fps = 5
        Entorno.repetition = true
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Plays the whole chooser round trip: click, take the launched intent, deliver the result,
     * then idle. It returns the launched intent so callers can check its action and type.
     */
    private fun pick(activity: MainActivity, resultCode: Int, data: Intent?): Intent {
        activity.findViewById<Button>(R.id.button_pick).performClick()
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(chooser, resultCode, data)
        idle()
        return chooser
    }

    /**
     * This points at the copy that start() placed in Downloads, so it is only valid after the
     * activity has been started.
     */
    private fun sheet() = Intent().setData(Uri.fromFile(File(downloads, SAMPLE_SHEET)))

    /**
     * ViewGroup.getChildAt returns null for a missing index, so this is null while nothing has
     * been built.
     */
    private fun animationView(activity: MainActivity) =
        activity.findViewById<RelativeLayout>(R.id.animation_frame).getChildAt(0) as VistaAnimacion?

    /** Distinct values that read gives one after another during the time. */
    private fun <T> sample(millis: Long, read: () -> T?): List<T> {
        val seen = mutableListOf<T>()
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // Nulls are skipped and only changes are kept. For example, reads of 1, 1, null, 2, 2,
            // 1 give [1, 2, 1].
            read()?.let { if (seen.lastOrNull() != it) seen.add(it) }
            Thread.sleep(5)
        }
        return seen
    }

    /** The frame (1-based, row by row) whose cell in the sheet has the colour drawn at the view's centre. */
    private fun frameShown(view: VistaAnimacion): Int? {
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        val v = view.visualization
        // This assumes each cell has a distinct colour at its centre. For example, with 4 columns
        // of 32 x 32 cells, frame 6 sits in column (6-1)%4 = 1 and row (6-1)/4 = 1, so it is
        // matched at pixel (48, 48). The result is null when no cell matches.
        return (1..v.numcols * v.numrows).firstOrNull { f ->
            v.bitmap.getPixel((f - 1) % v.numcols * v.spriteWidth + v.spriteWidth / 2,
                (f - 1) / v.numcols * v.spriteHeight + v.spriteHeight / 2) == shot.getPixel(view.width / 2, view.height / 2)
        }
    }

    @Test
    fun startShowsTheTestBannerAndCopiesTheSampleOnce() {
        val controller = start()
        val ad = controller.get().findViewById<RelativeLayout>(R.id.banner_container).getChildAt(0) as AdView
        // The start-up banner uses the test ad unit.
        assertEquals(ADUNIT_BANNER_TEST, ad.adUnitId)
        // The controller's pause and resume reach the banner through onPause and onResume.
        controller.pause()
        assertTrue(ad.isPaused)
        controller.resume()
        assertFalse(ad.isPaused)

        val copy = File(downloads, SAMPLE_SHEET)
        assertArrayEquals(controller.get().assets.open(SAMPLE_SHEET).readBytes(), copy.readBytes())
        // The copy is overwritten and the app is started again. If the text is still "kept", the
        // second start left an existing file alone.
        copy.writeText("kept")
        start()
        assertEquals("kept", copy.readText())
    }

    @Test
    fun aPickedSheetIsAnimatedInTheFrameAndRebuiltAfterRecreation() {
        // This is set before start so that onCreate and the later pick both see 2 columns, while
        // rows stay at the default of 4.
        Entorno.columns = 2
        val controller = start()
        val chooser = pick(controller.get(), RESULT_OK, sheet())
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.action)
        assertEquals("image/*", chooser.type)
        assertTrue(Entorno.fileSelected)
        assertTrue(Entorno.showingAnimation)
        // 128 x 128 sheet in 2 columns and 4 rows: 64 x 32 cells, fitted to the frame's width
        val frame = controller.get().findViewById<RelativeLayout>(R.id.animation_frame)
        val view = animationView(controller.get())!!
        assertEquals(frame.width, view.layoutParams.width)
        assertEquals(frame.width / 2, view.layoutParams.height)

        // The new activity finds Entorno.fileSelected still true, so its onCreate builds the
        // animation again without a new pick.
        controller.recreate()
        idle()
        assertNotNull(animationView(controller.get()))
    }

    @Test
    fun aChooserWithoutAnImageBuildsNothing() {
        val activity = start().get()
        // A cancelled chooser is silent, but an OK reply with no data produces the file_failed
        // toast.
        pick(activity, RESULT_CANCELED, sheet())
        assertNull(ShadowToast.getLatestToast())
        pick(activity, RESULT_OK, null)
        assertEquals(activity.getString(R.string.file_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(Entorno.fileSelected)
        assertNull(animationView(activity))
    }

    /**
     * Checks that the dialog opens pre-filled from Entorno, in the order columns, rows, fps. It
     * then types the new texts, always unticks repeat, and presses the given button.
     */
    private fun options(activity: MainActivity, columns: String, rows: String, fps: String, button: Int) {
        activity.findViewById<Button>(R.id.button_options).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val fields = listOf(R.id.inputc, R.id.inputr, R.id.inputf).map { dialog.findViewById<EditText>(it) }
        assertEquals(listOf(Entorno.columns, Entorno.rows, Entorno.fps).map { "$it" }, fields.map { "${it.text}" })
        assertEquals(Entorno.repetition, dialog.findViewById<CheckBox>(R.id.cbrepeat).isChecked)
        listOf(columns, rows, fps).forEachIndexed { i, text -> fields[i].setText(text) }
        dialog.findViewById<CheckBox>(R.id.cbrepeat).isChecked = false
        dialog.getButton(button).performClick()
        idle()
    }

    @Test
    fun okStoresTheOptionsAndRebuildsTheAnimation() {
        val activity = start().get()
        pick(activity, RESULT_OK, sheet())
        val before = animationView(activity)
        options(activity, "2", "1", "20", DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf(2, 1, 20), listOf(Entorno.columns, Entorno.rows, Entorno.fps))
        assertFalse(Entorno.repetition)
        val after = animationView(activity)!!.visualization
        assertNotSame(before!!.visualization, after)
        // Reading the old view's private executor shows that rebuilding shut down the previous
        // animation's scheduled work.
        val pool = ElementoAnimado::class.java.getDeclaredField("mExecutor").apply { isAccessible = true }
        assertTrue((pool.get(before) as ScheduledExecutorService).isShutdown)
        // toF is 2 × 1 = 2 frames and refresco is 1000 / 20 = 50 ms for 20 fps.
        assertEquals(listOf(2, 1, 2, 50), listOf(after.numcols, after.numrows, after.toF, after.refresco))
        assertFalse(after.doRepeat)
    }

    @Test
    fun badOrCancelledOptionsKeepTheirOldValues() {
        val activity = start().get()
        // Each field is checked on its own: "x" and 101 are rejected with toasts, while the valid
        // fps of 20 is still stored.
        options(activity, "x", "101", "20", DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf(4, 4, 20), listOf(Entorno.columns, Entorno.rows, Entorno.fps))
        assertTrue(ShadowToast.showedToast("x is not a number for Columns"))
        assertTrue(ShadowToast.showedToast("Rows must be in the range [1,100]"))

        // Cancel leaves every value as it was. Repetition is already false from the OK above,
        // because the helper unticks it.
        options(activity, "2", "2", "2", DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf(4, 4, 20), listOf(Entorno.columns, Entorno.rows, Entorno.fps))
        assertFalse(Entorno.repetition)
    }

    @Test
    fun playStepsFramesRowByRowAtItsSpeedAndATapStopsAndStartsIt() {
        val activity = start().get()
        pick(activity, RESULT_OK, sheet())
        val view = animationView(activity)!!
        val frames = sample(1000) { frameShown(view) }
        // At 5 fps one second shows about five frames; the range 4..7 allows for timing jitter.
        assertTrue("5 fps for 1 s: $frames", frames.size in 4..7)
        // With 16 cells, each next frame is the previous one plus one, and 16 wraps back to 1.
        frames.zipWithNext().forEach { (a, b) -> assertEquals(a % 16 + 1, b) }

        view.performClick()
        assertFalse(Entorno.runningAnimation)
        // While stopped, half a second of sampling sees only a single frame.
        assertEquals(1, sample(500) { frameShown(view) }.size)
        view.performClick()
        assertTrue(Entorno.runningAnimation)
        assertTrue(sample(600) { frameShown(view) }.size >= 2)
    }

    @Test
    fun aRunWithoutRepeatStopsAfterItsLastFrameOnItsFirst() {
        // At 20 fps the 16 frames take about 16 × 50 = 800 ms, which fits well inside the 1.5 s
        // sample.
        Entorno.fps = 20
        Entorno.repetition = false
        val activity = start().get()
        pick(activity, RESULT_OK, sheet())
        val view = animationView(activity)!!
        val frames = sample(1500) { frameShown(view) }
        assertTrue("$frames", frames.contains(16))
        assertEquals(1, frames.last())
        assertEquals(listOf(1), sample(300) { frameShown(view) })
    }

    @Test
    fun spinAndFlipTurnByTheirStepsAndStopWhenNotRepeating() {
        val activity = start().get()
        val degrees = ElementoAnimado::class.java.getDeclaredField("accumulatedDegrees").apply { isAccessible = true }
        // Builds a VistaAnimacion directly over a blank 8 x 8 bitmap and samples its private
        // accumulatedDegrees for 900 ms. It stops the view afterwards so its ticks do not outlive
        // the helper.
        fun turns(tipo: Int, speed: Int, repeat: Boolean): List<Int> {
            val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
            val view = VistaAnimacion(activity, VisualizacionAnimacion(bitmap, tipo, speed, 8, 8, 1, 1, 1, 1, repeat), 8, 8)
            view.start()
            return sample(900) { degrees.getInt(view) }.also { view.stop() }
        }
        // A drop between two consecutive samples means the turn started over.
        fun wraps(seen: List<Int>) = seen.zipWithNext().any { (a, b) -> b < a }
        // 2 turns a second, GRADOSGIRO degrees a tick; a single turn ends back at 0
        val spin = turns(VisualizacionAnimacion.GIRO, 2, false)
        assertTrue("$spin", spin.max() >= 300 && spin.all { it % VisualizacionAnimacion.GRADOSGIRO == 0 })
        assertEquals(0, spin.last())
        assertTrue(wraps(turns(VisualizacionAnimacion.GIRO, 2, true)))
        // GRADOSVOLCAR degrees a tick up to 80: a single flip stays there, a repeating one starts again
        val flip = turns(VisualizacionAnimacion.VOLCADO, 20, false)
        assertTrue("$flip", flip.containsAll(listOf(20, 40, 60)))
        assertEquals(80, flip.last())
        assertTrue(wraps(turns(VisualizacionAnimacion.VOLCADO, 20, true)))
    }

    @Test
    fun appSpecificFoldersAreMadeAndReturned() {
        val activity = start().get()
        val archivos = Archivos(activity)
        // The folder is created under the app's external Downloads files directory. A second call
        // returns the same, already existing folder.
        val sheets = archivos.getAppSpecificDownloadsStorageDir(activity, "sheets")!!
        assertEquals(File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "sheets"), sheets)
        assertTrue(sheets.isDirectory)
        assertEquals(sheets, archivos.getAppSpecificDownloadsStorageDir(activity, "sheets"))
        val album = archivos.getAppSpecificAlbumStorageDir(activity, "shots")!!
        assertEquals(File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shots"), album)
        assertTrue(album.isDirectory)
    }
}
