/*
 * Specializes ProcessingBase for mono 8000 Hz WAV recording and forwards the prepared, stopped and
 * released events to the NativeRecordingListener.
 */
package net.pelrelin.app

class PelreLinProcessing(
    private val listener: NativeRecordingListener
) : ProcessingBase() {

    override fun release() {
        // onDestroy returns before the listener is told, so onReleased always follows teardown.
        onDestroy()
        listener.onReleased()
    }

    override fun onPrepare() {
        super.onPrepare()
        listener.onPrepared()
    }

    override fun configureDefaults() {
        setAudioSource(1)
        setOutputFormat(0)
        setAudioEncoder(0)
        setStereo(false)
        setSampleRate(8000)
        setBitRate(0)
        setTypeRecorder(TypeRecorder.WAV)
    }

    override fun onStop() {
        listener.onStopped()
    }

    override val isSupported get() = true
    override val channelCount: Int get() = 0
    override val fileName get() = buildFileName()
}
