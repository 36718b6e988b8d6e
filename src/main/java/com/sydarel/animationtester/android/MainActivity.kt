/*
 * Runs the app's one screen. onCreate wires the pick and options buttons, starts the ads and
 * copies the sample sheet. Each path that ends with a usable sheet calls crearAnimacion to build
 * the animation inside animation_frame. State that must outlive the activity, such as whether a
 * file was chosen and whether an animation is showing, is kept in Entorno, so a re-created
 * activity can rebuild what was shown. The banner follows the activity's pause and resume, but
 * only after Ads reports that it is initialized.
 */
package com.sydarel.animationtester.android

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.sydarel.animationtester.android.animacion.Animacion

/**
 * Sample sprite sheet in the assets, copied to the public Downloads folder for the chooser.
 */
internal const val SAMPLE_SHEET = "sprite_sample.png"

/**
 * Main screen: picks a sprite sheet, edits the options, plays the animation and shows the banner.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var archivos: Archivos
    private lateinit var animacion: Animacion

    /**
     * Both launchers are registered as property initializers because AndroidX accepts registration
     * only before the activity is started. The chooser's raw result goes straight to archivos,
     * which then calls back the lambda that was passed to selectFile.
     */
    private val chooser = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        archivos.chooserEnded(it)
    }
    private val storagePermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) archivos.copyAssetToPublicDownloads(assets, SAMPLE_SHEET)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // archivos must be assigned before copiarEjemplo runs and before any launcher result
        // arrives, since both launcher callbacks above read this lateinit field.
        archivos = Archivos(this)
        animacion = Animacion(this, findViewById(R.id.animation_frame), resources.displayMetrics)

        findViewById<Button>(R.id.button_pick).setOnClickListener {
            archivos.selectFile(chooser) { resultado ->
                if (resultado == ResultadoArchivos.Exito) {
                    // The flag has to be set here because it is what lets the options dialog and a
                    // re-created activity rebuild the animation later.
                    Entorno.fileSelected = true
                    crearAnimacion()
                } else {
                    Toast.makeText(this, R.string.file_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
        findViewById<Button>(R.id.button_options).setOnClickListener {
            // When no sheet has been picked yet, accepted options only change the stored values
            // and nothing is drawn.
            Opciones(this).setOptions(layoutInflater, findViewById<ConstraintLayout>(R.id.main_root)) { resultado ->
                if (resultado == ResultadoOpciones.Aceptado && Entorno.fileSelected) crearAnimacion()
            }
        }

        // The banner is requested only from Ads.start's callback, so the request is made after the
        // ads SDK has started.
        Ads.start(this) {
            Ads.manager.loadTestBannerAd(this, findViewById<RelativeLayout>(R.id.banner_container), null) {}
        }
        copiarEjemplo()

        // Re-created (a rotation): the chosen file and options are still in Entorno.
        if (Entorno.fileSelected) crearAnimacion()
    }

    override fun onPause() {
        // Ads.manager is touched only when Ads.initialized is true, so a pause or resume that
        // happens before Ads.start finishes does nothing.
        if (Ads.initialized) Ads.manager.pauseAds()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (Ads.initialized) Ads.manager.resumeAds()
    }

    private fun crearAnimacion() {
        // The callback writes to Entorno.showingAnimation whatever value Animacion reports.
        animacion.createAnimation(true) { Entorno.showingAnimation = it }
    }

    /**
     * Up to Android 9 writing to the public Downloads folder needs the storage permission.
     */
    private fun copiarEjemplo() {
        // On Android 10 and later the copy goes ahead with no permission check. If the permission
        // request is denied, nothing is copied.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            archivos.copyAssetToPublicDownloads(assets, SAMPLE_SHEET)
        } else {
            storagePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }
}
