/*
 * Wraps a speaker list in a Callable so that an Rx Completable can insert all of the speakers
 * through the DAO in one vararg call.
 */
package com.eltero.data

import com.eltero.data.local.dao.SpeakerDao
import com.eltero.model.Speaker
import java.util.concurrent.Callable

class SpeakerSaveCallable internal constructor(private val speakerDao: SpeakerDao, private val speakers: List<Speaker>) : Callable<Unit> {

    @Throws(Exception::class)
    override fun call() {
        saveToDatabase()
    }

    private fun saveToDatabase() {
        speakerDao.insertSpeakers(*speakers.toTypedArray())
    }
}
