/*
 * Reports whether a file operation succeeded or failed.
 */
package com.sydarel.animationtester.android

import java.io.Serializable

enum class ResultadoArchivos: Serializable {
   Exito,
   ArchivoFallido
}
