package com.eltero.data.local

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.content.Context
import com.eltero.data.local.dao.SessionDao
import com.eltero.data.local.dao.SpeakerDao
import com.eltero.model.Session
import com.eltero.model.Speaker

/**
 * Changing the columns of Session or Speaker requires raising this version, or Room rejects the
 * existing file when it opens.
 */
@Database(entities = [Session::class, Speaker::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class DatabaseHelper : RoomDatabase(){

    abstract fun sessionDao() : SessionDao
    abstract fun speakerDao() : SpeakerDao


    companion object {
        private const val TAG = "com.eltero.data.local.DatabaseHelper"

        /**
         * Read and written only inside the synchronized getInstance, so a single database is built
         * per process.
         */
        private var instance: DatabaseHelper? = null

        // Builds the shared database on first use and returns it afterwards
        @Synchronized fun getInstance(context: Context):DatabaseHelper{

            if (instance == null){

                // Uses the application context so the cached instance does not keep an Activity or
                // Service alive.
                instance = Room.databaseBuilder(context.applicationContext,
                        DatabaseHelper::class.java,
                        "database.db")
                        .fallbackToDestructiveMigration()
                        .build()
            }
            return instance!!
        }
    }
}
