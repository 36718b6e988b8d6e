/*
 * Lets the user pick an image through a system chooser and keeps the chosen Uri in Entorno, and
 * also gives helpers for app storage folders and for copying an asset into public Downloads.
 * selectFile stores the callback and launches the intent; the activity's result launcher must then
 * pass its ActivityResult to chooserEnded, which reads the Uri and calls the stored callback. Only
 * one pending callback is kept, so a new selection replaces the earlier one.
 */
package com.sydarel.animationtester.android

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.os.Environment
import android.util.Log
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity

import java.io.File
import java.io.IOException

private const val TAG_ARCHIVOS = "Archivos"

class Archivos (private val actividad:AppCompatActivity) {
    /**
     * Holds the callback from the latest selectFile call; it starts as a no-op, so chooserEnded
     * can always call it.
     */
    private var clausuraPendiente:(resultadoSeleccion:ResultadoArchivos) -> Unit = {}

    fun selectFile(launcher: ActivityResultLauncher<Intent>, bloqueFin:(resultadoSeleccion:ResultadoArchivos) -> Unit) {
        val chooseFile = Intent()
        chooseFile.setType("image/*")
        chooseFile.setAction(Intent.ACTION_GET_CONTENT)
        clausuraPendiente = bloqueFin
        launcher.launch(chooseFile)
    }
    fun chooserEnded(res:ActivityResult) {
        // A cancelled chooser returns without calling the callback, so callers get no
        // ArchivoFallido in that case.
        if (res.resultCode != RESULT_OK)
            return
        val intent = res.data
        if (intent == null) {
            clausuraPendiente(ResultadoArchivos.ArchivoFallido)
            return
        }

        val uri = intent.data
        if (uri == null) {
            clausuraPendiente(ResultadoArchivos.ArchivoFallido)
            return
        }
        informar("popup input imageuri = ${uri}")
        // The Uri is stored in Entorno before the callback runs, so the callback can already read
        // it there.
        Entorno.imgUri = uri

        clausuraPendiente(ResultadoArchivos.Exito)
    }

    /**
     * Returns the named subfolder of the app's external Downloads files folder, or null when it
     * neither exists nor can be created.
     */
    fun getAppSpecificDownloadsStorageDir(context: Context, albumName: String): File? {
        // Get the downloads directory that's inside the app-specific directory on
        // external storage.
        val file = File(context.getExternalFilesDir(
            Environment.DIRECTORY_DOWNLOADS), albumName)
//        Si ya existe no lo vuelve a crear
        if (!file.mkdirs() && !file.isDirectory) {
            Log.e("Archivos", "Directory $file not created!")
            return null
        }
        return file
    }

    /**
     * Devuelve el directorio de fotos de la app-specific directory on external storage
     */
    fun getAppSpecificAlbumStorageDir(context: Context, albumName: String): File? {
        // Get the pictures directory that's inside the app-specific directory on
        // external storage.
        val file = File(context.getExternalFilesDir(
            Environment.DIRECTORY_PICTURES), albumName)
//        Si ya existe no lo vuelve a crear
        if (!file.mkdirs() && !file.isDirectory) {
            Log.e("Archivos", "Directory $file not created")
            return null
        }
        return file
    }

    /**
     * Used to copy assets files to the public downloads folder
     */
    fun copyAssetToPublicDownloads(assetManager: AssetManager, assetsFileName: String) {
        // If the asset can't be opened, this only logs and returns, so callers can't tell success
        // from failure.
        val inputStream = try {
            assetManager.open(assetsFileName)
        } catch (e: IOException) {
            Log.e("Archivos", "Failed to open asset file $assetsFileName", e)
            return
        }
        try {
            // use closes the asset stream on every path, including the early returns below.
            inputStream.use {
                val outputFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                if (!outputFolder.canWrite()) {
                    Log.e("Archivos", "Cannot write asset $assetsFileName to $outputFolder")
                    return
                }
                val outputFile = File(outputFolder, assetsFileName)
                // An existing file with the same name is never overwritten, even if its contents
                // differ.
                if (outputFile.exists()) {
                    Log.i("Archivos", "The asset file is already copied to $outputFile")
                    return
                }
                Log.i("Archivos", "Copying asset $assetsFileName file to $outputFile ...")
                outputFile.outputStream().use { outputStream ->
                    val bytes = inputStream.copyTo(outputStream)
                    Log.i("Archivos", "copied $bytes bytes as $assetsFileName file")
                }
            }
        } catch (e: IOException) {
            Log.e("Archivos", "Failed to copy $assetsFileName to downloads folder", e)
        }
    }
    private fun informar(msg:String) {
        Log.i(TAG_ARCHIVOS, msg)
    }
    /**
     * Logs the message as an error and also shows it briefly on the activity.
     */
    private fun problemToast(msg:String) {
        Log.e(TAG_ARCHIVOS, msg)
        Toast.makeText(actividad, msg, Toast.LENGTH_SHORT).show()
    }
}
