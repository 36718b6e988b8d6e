/*
 * Shows a dialog form for the animation settings kept in Entorno: column count, row count, frames
 * per second and repetition. The fields are pre-filled with the current values. Pressing OK runs
 * each number through a parse-and-range check, writes the results back to Entorno, then calls
 * bloqueFin with Aceptado. Pressing Cancel leaves Entorno unchanged and reports Cancelado.
 */
package com.sydarel.animationtester.android

import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

internal class Opciones(private val actividad: AppCompatActivity) {

   fun setOptions(
      inflater: LayoutInflater,
      view: ConstraintLayout,
      bloqueFin: (ResultadoOpciones) -> Unit
   ) {

      // The parent is passed only to resolve layout parameters; attachToRoot is false so the
      // dialog, not view, holds the inflated form.
      val layout: View = inflater.inflate(
         R.layout.form_options, view, false
      )
      val inputColumns = layout.findViewById<EditText>(R.id.inputc)
      inputColumns.setText(Entorno.columns.toString())
      val inputRows = layout.findViewById<EditText>(R.id.inputr)
      inputRows.setText(Entorno.rows.toString())
      val inputFps = layout.findViewById<EditText>(R.id.inputf)
      inputFps.setText(Entorno.fps.toString())
      val repeatBox = layout.findViewById<CheckBox>(R.id.cbrepeat)
      repeatBox.isChecked = Entorno.repetition

      AlertDialog.Builder(actividad)
         .setTitle(R.string.form2_title)
         .setView(layout)
         .setPositiveButton(R.string.form_ok) { _: DialogInterface, _: Int ->
            Entorno.columns = getInputNumber(
               inputColumns.text.toString(),
               actividad.getString(R.string.form2_cols),
               Entorno.columns,
               1,
               100
            )
            Entorno.rows = getInputNumber(
               inputRows.text.toString(),
               actividad.getString(R.string.form2_rows),
               Entorno.rows,
               1,
               100
            )
            // Frames per second accepts a narrower range, 1 to 20, than columns and rows (1 to
            // 100).
            Entorno.fps = getInputNumber(
               inputFps.text.toString(),
               actividad.getString(R.string.form2_fps),
               Entorno.fps,
               1,
               20
            )
            // The checkbox is copied as is, with no validation.
            Entorno.repetition = repeatBox.isChecked
            // This runs after every field has been written, so the callback already sees the new
            // Entorno values.
            bloqueFin(ResultadoOpciones.Aceptado)
         }
         .setNegativeButton(R.string.form_cancel) { di: DialogInterface, _: Int ->
            di.cancel()
            // Cancel writes nothing back, so any text typed into the fields is dropped.
            bloqueFin(ResultadoOpciones.Cancelado)
         }
         .create()
         .show()
   }

   /**
    * Returns the parsed value when it lies in the inclusive range, otherwise previousValue. An
    * error toast names the field. Example for the range 1 to 100: "abc" or "99999999999" gives
    * null from toIntOrNull, "0" is out of range, and "12" is logged and returned.
    */
   private fun getInputNumber(
      inputValue: String, valueName: String, previousValue: Int, minvalue: Int, maxvalue: Int
   ): Int {
      val intValue: Int? = inputValue.toIntOrNull()
      if (intValue == null) {
         problemToast(
            inputValue + " " + actividad.getString(R.string.form2_check_notnumber) + " " + valueName
         )
         return previousValue
      }
      if(minvalue<=intValue && intValue<=maxvalue){
         informar(valueName + " " + actividad.getString(R.string.form2_check_changedto) + " " + intValue)
         return intValue
      }else{
         problemToast(valueName + " " + actividad.getString(R.string.form2_check_notinrange) + " [" + minvalue + "," + maxvalue + "]")
         return previousValue
      }
   }

   private fun informar(msg: String) {
      Log.i(TAG, msg)
   }

   /**
    * Problems are both logged as errors and shown briefly to the user.
    */
   private fun problemToast(msg: String) {
      Log.e(TAG, msg)
      Toast.makeText(actividad, msg, Toast.LENGTH_SHORT).show()
   }
}
