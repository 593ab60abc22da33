/*
 * Creates the Room open helper for the sessions and speakers tables and hands out the two DAOs
 * lazily. createOpenHelper wraps a delegate in which createAllTables and dropAllTables define the
 * schema and validateMigration checks the live tables against the expected column descriptions
 * after a migration. The delegate's onCreate and onOpen forward to the registered callbacks, and
 * the configured factory builds the helper. The invalidation tracker watches both tables,
 * clearAllTables empties them, and each DAO getter builds its DAO at most once per database
 * instance.
 */
package com.eltero.data.local;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.eltero.data.local.dao.SessionDao;
import com.eltero.data.local.dao.SessionDaoImpl;
import com.eltero.data.local.dao.SpeakerDao;
import com.eltero.data.local.dao.SpeakerDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Builds the SQLite open callback for the sessions and speakers tables. The CREATE statements and
 * the column maps in validateMigration() describe the same schema and must be changed together.
 */
public class DatabaseHelper_Impl extends DatabaseHelper {
    /**
     * Volatile so that a DAO assigned inside the synchronized block is seen fully by the unlocked
     * first check in the getters.
     */
    private volatile SessionDao sessionDao;
    private volatile SpeakerDao speakerDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 14 is the schema version given to Room's open helper. The first hash string passed after
        // the delegate must equal the one createAllTables writes into room_master_table, because
        // Room compares the stored value on open and refuses a database whose hash differs.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(14) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS lets this run against a file that already holds the table; an
                // existing table with other columns is left as it is.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `sessions` (`_id` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `descriptionHtml` TEXT, `primaryCategory` TEXT, `primaryCategoryDisplayText` TEXT, `secondaryCategory` TEXT, `secondaryCategoryDisplayText` TEXT, `level` TEXT, `scheduledDateTime` INTEGER, `scheduledRoom` TEXT, `isFamilyApproved` INTEGER NOT NULL, `isUserFavorite` INTEGER NOT NULL, `isAccepted` INTEGER NOT NULL, `isCancelled` INTEGER NOT NULL, `agenda` TEXT, `prerequisites` TEXT, `speakers` TEXT, `lastUpdate` INTEGER, PRIMARY KEY(`_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `speakers` (`userName` TEXT NOT NULL, `firstName` TEXT, `lastName` TEXT, `headShotURL` TEXT, `biography` TEXT, `biographyHtml` TEXT, `website` TEXT, `company` TEXT, `title` TEXT, `twitter` TEXT, `facebook` TEXT, `linkedIn` TEXT, `gitHub` TEXT, PRIMARY KEY(`userName`))");
                // room_master_table keeps a single row with id 42. INSERT OR REPLACE overwrites
                // that row on a rerun instead of adding a second one.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3c343843a43769a947e2b938b6858cba\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the app's tables are dropped; room_master_table stays, and createAllTables
                // rewrites its row when the tables are rebuilt.
                _db.execSQL("DROP TABLE IF EXISTS `sessions`");
                _db.execSQL("DROP TABLE IF EXISTS `speakers`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks may be null, in which case no per-listener work is done.
                if (DatabaseHelper_Impl.this.mCallbacks != null) {
                    int _size = DatabaseHelper_Impl.this.mCallbacks.size();
                    // The listener count is read once before the loop.
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) DatabaseHelper_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is assigned before any listener in mCallbacks runs, so it is already set
                // when they are called.
                DatabaseHelper_Impl.this.mDatabase = _db;
                // Change tracking for the two tables is prepared on this connection before any
                // listener is called.
                DatabaseHelper_Impl.this.internalInitInvalidationTracker(_db);
                if (DatabaseHelper_Impl.this.mCallbacks != null) {
                    int _size = DatabaseHelper_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) DatabaseHelper_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // The capacity 19 equals the column count of the sessions table.
                HashMap<String, TableInfo.Column> _columnsSessions = new HashMap<>(19);
                // Column arguments are name, type, not-null and primary-key position. For example,
                // _id is INTEGER, NOT NULL and key column 1, which matches `_id` INTEGER NOT NULL
                // with PRIMARY KEY(`_id`); every other column uses position 0.
                _columnsSessions.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
                _columnsSessions.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsSessions.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsSessions.put("descriptionHtml", new TableInfo.Column("descriptionHtml", "TEXT", false, 0));
                _columnsSessions.put("primaryCategory", new TableInfo.Column("primaryCategory", "TEXT", false, 0));
                _columnsSessions.put("primaryCategoryDisplayText", new TableInfo.Column("primaryCategoryDisplayText", "TEXT", false, 0));
                _columnsSessions.put("secondaryCategory", new TableInfo.Column("secondaryCategory", "TEXT", false, 0));
                _columnsSessions.put("secondaryCategoryDisplayText", new TableInfo.Column("secondaryCategoryDisplayText", "TEXT", false, 0));
                _columnsSessions.put("level", new TableInfo.Column("level", "TEXT", false, 0));
                _columnsSessions.put("scheduledDateTime", new TableInfo.Column("scheduledDateTime", "INTEGER", false, 0));
                _columnsSessions.put("scheduledRoom", new TableInfo.Column("scheduledRoom", "TEXT", false, 0));
                _columnsSessions.put("isFamilyApproved", new TableInfo.Column("isFamilyApproved", "INTEGER", true, 0));
                _columnsSessions.put("isUserFavorite", new TableInfo.Column("isUserFavorite", "INTEGER", true, 0));
                _columnsSessions.put("isAccepted", new TableInfo.Column("isAccepted", "INTEGER", true, 0));
                _columnsSessions.put("isCancelled", new TableInfo.Column("isCancelled", "INTEGER", true, 0));
                _columnsSessions.put("agenda", new TableInfo.Column("agenda", "TEXT", false, 0));
                _columnsSessions.put("prerequisites", new TableInfo.Column("prerequisites", "TEXT", false, 0));
                _columnsSessions.put("speakers", new TableInfo.Column("speakers", "TEXT", false, 0));
                _columnsSessions.put("lastUpdate", new TableInfo.Column("lastUpdate", "INTEGER", false, 0));
                // The expected table has no foreign keys and no indices.
                HashSet<TableInfo.ForeignKey> _foreignKeysSessions = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesSessions = new HashSet<>(0);
                TableInfo _infoSessions = new TableInfo("sessions", _columnsSessions, _foreignKeysSessions, _indicesSessions);
                // Reads the table as it actually exists in the opened database, so the comparison
                // is against the stored schema rather than the CREATE text.
                TableInfo _existingSessions = TableInfo.read(_db, "sessions");
                // Any difference stops the open with an exception whose message prints both the
                // expected and the found table for diagnosis.
                if (!_infoSessions.equals(_existingSessions)) {
                    throw new IllegalStateException("Migration didn't properly handle sessions(com.eltero.models.Session).\n Expected:\n" + _infoSessions + "\n" + " Found:\n" + _existingSessions);
                }
                HashMap<String, TableInfo.Column> _columnsSpeakers = new HashMap<>(13);
                // userName is the speakers table's sole key, TEXT and NOT NULL, so every speaker
                // row needs one.
                _columnsSpeakers.put("userName", new TableInfo.Column("userName", "TEXT", true, 1));
                _columnsSpeakers.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0));
                _columnsSpeakers.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0));
                _columnsSpeakers.put("headShotURL", new TableInfo.Column("headShotURL", "TEXT", false, 0));
                _columnsSpeakers.put("biography", new TableInfo.Column("biography", "TEXT", false, 0));
                _columnsSpeakers.put("biographyHtml", new TableInfo.Column("biographyHtml", "TEXT", false, 0));
                _columnsSpeakers.put("website", new TableInfo.Column("website", "TEXT", false, 0));
                _columnsSpeakers.put("company", new TableInfo.Column("company", "TEXT", false, 0));
                _columnsSpeakers.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsSpeakers.put("twitter", new TableInfo.Column("twitter", "TEXT", false, 0));
                _columnsSpeakers.put("facebook", new TableInfo.Column("facebook", "TEXT", false, 0));
                _columnsSpeakers.put("linkedIn", new TableInfo.Column("linkedIn", "TEXT", false, 0));
                _columnsSpeakers.put("gitHub", new TableInfo.Column("gitHub", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysSpeakers = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesSpeakers = new HashSet<>(0);
                TableInfo _infoSpeakers = new TableInfo("speakers", _columnsSpeakers, _foreignKeysSpeakers, _indicesSpeakers);
                TableInfo _existingSpeakers = TableInfo.read(_db, "speakers");
                if (!_infoSpeakers.equals(_existingSpeakers)) {
                    throw new IllegalStateException("Migration didn't properly handle speakers(com.eltero.models.Speaker).\n Expected:\n" + _infoSpeakers + "\n" + " Found:\n" + _existingSpeakers);
                }
            }
        }, "3c343843a43769a947e2b938b6858cba", "f9401c72e3598ea947e9b546ec284041");
        // The file name comes from the configuration, and the factory it carries decides which
        // SQLite helper implementation is created around the callback.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers registered for these two table names are the ones told about writes.
        return new InvalidationTracker(this, "sessions", "speakers");
    }

    @Override
    public void clearAllTables() {
        // Room 1.1.1 declares this abstract; it empties the same two tables in one transaction.
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        // setTransactionSuccessful runs only after both deletes, so a failure on the second one
        // rolls back the first as well.
        beginTransaction();
        try {
            _db.execSQL("DELETE FROM `sessions`");
            _db.execSQL("DELETE FROM `speakers`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public SessionDao sessionDao() {
        // Fast path without the lock once the DAO exists.
        if (this.sessionDao != null) {
            return this.sessionDao;
        }
        synchronized (this) {
            // Checked again under the lock, because another thread may have created the DAO
            // between the first check and entering the block.
            if (this.sessionDao == null) {
                this.sessionDao = new SessionDaoImpl(this);
            }
        }
        return this.sessionDao;
    }

    @Override
    public SpeakerDao speakerDao() {
        // Same double-checked creation as sessionDao, guarded by the same lock.
        if (this.speakerDao != null) {
            return this.speakerDao;
        }
        synchronized (this) {
            if (this.speakerDao == null) {
                this.speakerDao = new SpeakerDaoImpl(this);
            }
        }
        return this.speakerDao;
    }
}
