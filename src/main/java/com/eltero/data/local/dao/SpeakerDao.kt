/*
 * Room DAO for the speakers table. Inserting a speaker whose userName already exists replaces the
 * stored row, and both queries return Flowables that emit again whenever the table changes.
 */
package com.eltero.data.local.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.eltero.model.Speaker
import io.reactivex.Flowable

@Dao
interface SpeakerDao{
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSpeakers(vararg speaker: Speaker)

    @Query("SELECT * FROM speakers WHERE userName = :userName")
    fun getSpeaker(userName: String): Flowable<Speaker>

    @Query("SELECT * FROM speakers ORDER BY userName")
    fun getAllSpeakers():Flowable<List<Speaker>>
}
