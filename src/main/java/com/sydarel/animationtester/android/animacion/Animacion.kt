/*
 * Loads the image at Entorno.imgUri as a sprite sheet of Entorno.columns by Entorno.rows cells. It
 * then shows a VistaAnimacion inside marco, sized to the largest fit that keeps one cell's aspect
 * ratio. createAnimation first tears down any previous animation by stopping it, removing views
 * and recycling bitmaps. It then loads the bitmap and posts view creation to marco. The start and
 * stop calls keep the view and Entorno.runningAnimation in step, and the tap listener reads that
 * flag to toggle.
 */
package com.sydarel.animationtester.android.animacion

import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.sydarel.animationtester.android.Entorno

internal class Animacion(
   private val actividad: AppCompatActivity,
   private val marco: RelativeLayout,
   private val metrics: DisplayMetrics
) {

   private var mOriginalBitmap: Bitmap? = null
   private var mAnimationToRun: VisualizacionAnimacion? = null
   private var mAnimationView: VistaAnimacion? = null

   fun stopAnimation(){
      mAnimationView?.stop()
      Entorno.runningAnimation = false
   }

   fun startAnimation(){
      mAnimationView?.start()
      Entorno.runningAnimation = true
   }

   /**
    * Stops first so the shared running flag is false before the views and bitmaps are released.
    */
   fun deleteAnimation() {
      stopAnimation()
      marco.removeAllViews()
      mOriginalBitmap?.recycle()
      mOriginalBitmap = null
      mAnimationToRun?.let { animation ->
         animation.bitmap?.recycle()
         animation.bitmap=null
      }

      mAnimationView=null
   }

   /**
    * bloqueFin gets false at once when there is no URI or loading fails. It gets true only later,
    * from the posted block, once the view exists.
    */
   fun createAnimation(start: Boolean, bloqueFin: (Boolean) -> Unit) {
      deleteAnimation()
      val imgUri = Entorno.imgUri
      if (imgUri == null) {
         bloqueFin(false)
         return
      }
      if (!cargarBitmap(imgUri)) {
         bloqueFin(false)
         return
      }
      val ob = mOriginalBitmap ?: run {
         bloqueFin(false)
         return
      }

      // Posting defers the work to a later pass of the UI thread, so marco's width and height are
      // read after it has been laid out.
      marco.post {
         crearVistaAnimacion(ob, start)
         bloqueFin(true)
      }
   }

   private fun cargarBitmap(imageUri: Uri): Boolean {
      try {
         // Any exception while decoding, such as an unreadable URI, is caught below. The method
         // then returns false, and mOriginalBitmap stays null from deleteAnimation.
         val bitmap = MediaStore.Images.Media.getBitmap(actividad.contentResolver,imageUri)
         mOriginalBitmap = bitmap
         informar(
            "Bitmap original: " + bitmap.width + " x " + bitmap.height
         )
         return true
      } catch (ex: Exception) {
         Log.e(TAG, "ERROR Cargando uri de imagen $imageUri : $ex")
         return false
      }
   }

   private fun crearVistaAnimacion(ob: Bitmap, start: Boolean) {
      // Cell size in bitmap pixels, for example a 400 x 300 sheet with 4 columns and 3 rows gives
      // 100 x 100.
      val frameWidth: Float = ob.width.toFloat() / Entorno.columns
      val frameHeigth: Float = ob.height.toFloat() / Entorno.rows
      var viewWidth: Int
      var viewHeigth: Int

      // Fit the view inside the frame keeping the cell aspect ratio
      if (marco.width < marco.height) {
         // Example for a 1080 x 1920 marco with a 100 x 50 cell: width 1080 gives height 540,
         // which fits.
         viewWidth = marco.width
         viewHeigth = (viewWidth * frameHeigth / frameWidth).toInt()
         // Too tall for marco, so the fit falls back to full height and width is rescaled from it.
         if (viewHeigth > marco.height) {
            viewHeigth = marco.height
            viewWidth = (viewHeigth * frameWidth / frameHeigth).toInt()
         }
      } else {
         viewHeigth = marco.height
         viewWidth = (viewHeigth * frameWidth / frameHeigth).toInt()
         // Same clamp for the landscape branch. Example for a 1920 x 1080 marco with a 200 x 50
         // cell: 4320 is too wide, so width becomes 1920 and height becomes 480.
         if (viewWidth > marco.width) {
            viewWidth = marco.width
            viewHeigth = (viewWidth * frameHeigth / frameWidth).toInt()
         }
      }
      informar("Bitmap ajustado: $viewWidth x $viewHeigth" )

      // Positional, in the Java constructor's order: (bitmap, tipo, velocidad, spriteWidth,
      // spriteHeight, numcols, numrows, fromF, toF, doRepeat).
      val animation = VisualizacionAnimacion(
         ob,
         VisualizacionAnimacion.ANIMACION,
         Entorno.fps,
         frameWidth.toInt(),
         frameHeigth.toInt(),
         Entorno.columns,
         Entorno.rows,
         1,
         Entorno.columns * Entorno.rows,
         Entorno.repetition
      )

      val animationView = VistaAnimacion(actividad, animation, viewWidth, viewHeigth)
      mAnimationToRun = animation
      animationView.layoutParams = RelativeLayout.LayoutParams(viewWidth, viewHeigth)
      marco.addView(animationView)
      mAnimationView = animationView
      // Each tap flips between running and stopped, based on Entorno.runningAnimation.
      animationView.setOnClickListener {
         if (Entorno.runningAnimation) {
            stopAnimation()
         } else {
            startAnimation()
         }
      }
      // Deferred until after the view is added. When start is false the view is put in its paused
      // state instead.
      animationView.post {
         if (start) {
            startAnimation()
         } else animationView.paused()
      }
   }

   private fun informar(msg: String) {
      Log.i(TAG, msg)
   }
}
