package net.pelrelin.app

import android.os.Bundle

/**
 * The lifecycle NativePelreLinService drives: onCreate starts a recording, onDestroy ends it.
 */
interface IProcessing {
    /*подготавливает запись*/
    fun onCreate()
    /*применяет параметры*/
    fun applyOptions(options: Bundle)
    /*закрывает запись*/
    fun onDestroy()
}
