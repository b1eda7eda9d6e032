package net.pelrelin.app

/**
 * Contract for a recorder whose session id, duration and recording state are polled between
 * start() and stop().
 */
interface AudioRecorder {
    /*идентификатор аудиосессии*/
    val audioSessionId: Int
    /*длительность записи*/
    val duration: Long
    /*стартует запись*/
    fun start()
    /*проверяет поток записи*/
    val isRecording: Boolean
    /*стоп запись*/
    fun stop()
}
