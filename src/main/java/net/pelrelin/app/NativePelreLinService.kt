/*
 * Routes recording calls to an IProcessing; startRecording must run first, because stopRecording
 * and applyOptions read the lateinit field and throw before it is set.
 */
package net.pelrelin.app

import android.os.Bundle

class NativePelreLinService {

    lateinit var processing: IProcessing

    fun startRecording(nativeRecordingListener: NativeRecordingListener) {
        processing = PelreLinProcessing(nativeRecordingListener)
        processing.onCreate()
    }

    fun stopRecording() {
        processing.onDestroy()
    }

    fun applyOptions(options: Bundle) {
        processing.applyOptions(options)
    }

}
