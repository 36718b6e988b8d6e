/*
 * Tells the options caller whether the dialog was confirmed or cancelled.
 */
package com.sydarel.animationtester.android

import java.io.Serializable

enum class ResultadoOpciones: Serializable {
   Aceptado,
   Cancelado
}
