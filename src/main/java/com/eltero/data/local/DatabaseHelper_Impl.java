package com.eltero.data.local;

import android.arch.persistence.room.f;
import android.arch.persistence.room.h;

import com.eltero.data.local.dao.SessionDao;
import com.eltero.data.local.dao.SessionDaoImpl;
import com.eltero.data.local.dao.SpeakerDao;
import com.eltero.data.local.dao.SpeakerDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Builds the SQLite open callback for the sessions and speakers tables. The CREATE statements and
 * the column maps in e() describe the same schema and must be changed together.
 */
public class DatabaseHelper_Impl extends DatabaseHelper {
    private volatile SessionDao sessionDao;
    private volatile SpeakerDao speakerDao;

    @Override
    protected android.arch.persistence.a.c b(android.arch.persistence.room.a_2 configuration) {
        h _openCallback = new h(configuration, new h.a(14) {
            @Override
            public void b(android.arch.persistence.a.b _db) {
                // IF NOT EXISTS leaves an existing table as it is, whatever its shape.
                _db.c("CREATE TABLE IF NOT EXISTS `sessions` (`_id` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `descriptionHtml` TEXT, `primaryCategory` TEXT, `primaryCategoryDisplayText` TEXT, `secondaryCategory` TEXT, `secondaryCategoryDisplayText` TEXT, `level` TEXT, `scheduledDateTime` INTEGER, `scheduledRoom` TEXT, `isFamilyApproved` INTEGER NOT NULL, `isUserFavorite` INTEGER NOT NULL, `isAccepted` INTEGER NOT NULL, `isCancelled` INTEGER NOT NULL, `agenda` TEXT, `prerequisites` TEXT, `speakers` TEXT, `lastUpdate` INTEGER, PRIMARY KEY(`_id`))");
                _db.c("CREATE TABLE IF NOT EXISTS `speakers` (`userName` TEXT NOT NULL, `firstName` TEXT, `lastName` TEXT, `headShotURL` TEXT, `biography` TEXT, `biographyHtml` TEXT, `website` TEXT, `company` TEXT, `title` TEXT, `twitter` TEXT, `facebook` TEXT, `linkedIn` TEXT, `gitHub` TEXT, PRIMARY KEY(`userName`))");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This literal must stay identical to the first hash string passed alongside the
                // callback below.
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3c343843a43769a947e2b938b6858cba\")");
            }

            @Override
            public void a(android.arch.persistence.a.b _db) {
                // Both tables are dropped with all their rows. Nothing is copied out first.
                _db.c("DROP TABLE IF EXISTS `sessions`");
                _db.c("DROP TABLE IF EXISTS `speakers`");
            }

            @Override
            protected void d(android.arch.persistence.a.b _db) {
                // c_3 may be null, in which case no per-listener work is done.
                if (DatabaseHelper_Impl.this.c_3 != null) {
                    int _size = DatabaseHelper_Impl.this.c_3.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((f.b) DatabaseHelper_Impl.this.c_3.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void c(android.arch.persistence.a.b _db) {
                // a_4 is assigned before any listener in c_3 runs, so it is already set when they
                // are called.
                DatabaseHelper_Impl.this.a_4 = _db;
                DatabaseHelper_Impl.this.a(_db);
                if (DatabaseHelper_Impl.this.c_3 != null) {
                    int _size = DatabaseHelper_Impl.this.c_3.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((f.b) DatabaseHelper_Impl.this.c_3.get(_i)).b(_db);
                    }
                }
            }

            @Override
            protected void e(android.arch.persistence.a.b _db) {
                // One entry per column of the sessions CREATE statement, 19 in all; the map
                // capacity matches that count. The boolean mirrors NOT NULL, and the last number
                // is the primary-key position, 1 only for _id.
                HashMap<String, android.arch.persistence.room.b.b.a> _columnsSessions = new HashMap<>(19);
                _columnsSessions.put("_id", new android.arch.persistence.room.b.b.a("_id", "INTEGER", true, 1));
                _columnsSessions.put("title", new android.arch.persistence.room.b.b.a("title", "TEXT", false, 0));
                _columnsSessions.put("description", new android.arch.persistence.room.b.b.a("description", "TEXT", false, 0));
                _columnsSessions.put("descriptionHtml", new android.arch.persistence.room.b.b.a("descriptionHtml", "TEXT", false, 0));
                _columnsSessions.put("primaryCategory", new android.arch.persistence.room.b.b.a("primaryCategory", "TEXT", false, 0));
                _columnsSessions.put("primaryCategoryDisplayText", new android.arch.persistence.room.b.b.a("primaryCategoryDisplayText", "TEXT", false, 0));
                _columnsSessions.put("secondaryCategory", new android.arch.persistence.room.b.b.a("secondaryCategory", "TEXT", false, 0));
                _columnsSessions.put("secondaryCategoryDisplayText", new android.arch.persistence.room.b.b.a("secondaryCategoryDisplayText", "TEXT", false, 0));
                _columnsSessions.put("level", new android.arch.persistence.room.b.b.a("level", "TEXT", false, 0));
                _columnsSessions.put("scheduledDateTime", new android.arch.persistence.room.b.b.a("scheduledDateTime", "INTEGER", false, 0));
                _columnsSessions.put("scheduledRoom", new android.arch.persistence.room.b.b.a("scheduledRoom", "TEXT", false, 0));
                _columnsSessions.put("isFamilyApproved", new android.arch.persistence.room.b.b.a("isFamilyApproved", "INTEGER", true, 0));
                _columnsSessions.put("isUserFavorite", new android.arch.persistence.room.b.b.a("isUserFavorite", "INTEGER", true, 0));
                _columnsSessions.put("isAccepted", new android.arch.persistence.room.b.b.a("isAccepted", "INTEGER", true, 0));
                _columnsSessions.put("isCancelled", new android.arch.persistence.room.b.b.a("isCancelled", "INTEGER", true, 0));
                _columnsSessions.put("agenda", new android.arch.persistence.room.b.b.a("agenda", "TEXT", false, 0));
                _columnsSessions.put("prerequisites", new android.arch.persistence.room.b.b.a("prerequisites", "TEXT", false, 0));
                _columnsSessions.put("speakers", new android.arch.persistence.room.b.b.a("speakers", "TEXT", false, 0));
                _columnsSessions.put("lastUpdate", new android.arch.persistence.room.b.b.a("lastUpdate", "INTEGER", false, 0));
                HashSet<android.arch.persistence.room.b.b.b_2> _foreignKeysSessions = new HashSet<>(0);
                HashSet<android.arch.persistence.room.b.b.d> _indicesSessions = new HashSet<>(0);
                android.arch.persistence.room.b.b _infoSessions = new android.arch.persistence.room.b.b("sessions", _columnsSessions, _foreignKeysSessions, _indicesSessions);
                android.arch.persistence.room.b.b _existingSessions = android.arch.persistence.room.b.b.a(_db, "sessions");
                // If the table on disk differs from the expected shape, opening stops with
                // IllegalStateException, and the message lists both shapes.
                if (!_infoSessions.equals(_existingSessions)) {
                    throw new IllegalStateException("Migration didn't properly handle sessions(com.eltero.models.Session).\n Expected:\n" + _infoSessions + "\n" + " Found:\n" + _existingSessions);
                }
                // The 13 speakers columns match the CREATE statement, with userName as the only
                // NOT NULL column and the primary key.
                HashMap<String, android.arch.persistence.room.b.b.a> _columnsSpeakers = new HashMap<>(13);
                _columnsSpeakers.put("userName", new android.arch.persistence.room.b.b.a("userName", "TEXT", true, 1));
                _columnsSpeakers.put("firstName", new android.arch.persistence.room.b.b.a("firstName", "TEXT", false, 0));
                _columnsSpeakers.put("lastName", new android.arch.persistence.room.b.b.a("lastName", "TEXT", false, 0));
                _columnsSpeakers.put("headShotURL", new android.arch.persistence.room.b.b.a("headShotURL", "TEXT", false, 0));
                _columnsSpeakers.put("biography", new android.arch.persistence.room.b.b.a("biography", "TEXT", false, 0));
                _columnsSpeakers.put("biographyHtml", new android.arch.persistence.room.b.b.a("biographyHtml", "TEXT", false, 0));
                _columnsSpeakers.put("website", new android.arch.persistence.room.b.b.a("website", "TEXT", false, 0));
                _columnsSpeakers.put("company", new android.arch.persistence.room.b.b.a("company", "TEXT", false, 0));
                _columnsSpeakers.put("title", new android.arch.persistence.room.b.b.a("title", "TEXT", false, 0));
                _columnsSpeakers.put("twitter", new android.arch.persistence.room.b.b.a("twitter", "TEXT", false, 0));
                _columnsSpeakers.put("facebook", new android.arch.persistence.room.b.b.a("facebook", "TEXT", false, 0));
                _columnsSpeakers.put("linkedIn", new android.arch.persistence.room.b.b.a("linkedIn", "TEXT", false, 0));
                _columnsSpeakers.put("gitHub", new android.arch.persistence.room.b.b.a("gitHub", "TEXT", false, 0));
                HashSet<android.arch.persistence.room.b.b.b_2> _foreignKeysSpeakers = new HashSet<>(0);
                HashSet<android.arch.persistence.room.b.b.d> _indicesSpeakers = new HashSet<>(0);
                android.arch.persistence.room.b.b _infoSpeakers = new android.arch.persistence.room.b.b("speakers", _columnsSpeakers, _foreignKeysSpeakers, _indicesSpeakers);
                android.arch.persistence.room.b.b _existingSpeakers = android.arch.persistence.room.b.b.a(_db, "speakers");
                if (!_infoSpeakers.equals(_existingSpeakers)) {
                    throw new IllegalStateException("Migration didn't properly handle speakers(com.eltero.models.Speaker).\n Expected:\n" + _infoSpeakers + "\n" + " Found:\n" + _existingSpeakers);
                }
            }
        }, "3c343843a43769a947e2b938b6858cba", "f9401c72e3598ea947e9b546ec284041");
        android.arch.persistence.a.c.b _sqliteConfig = android.arch.persistence.a.c.b.a(configuration.b)
                .a(configuration.c)
                .a(_openCallback)
                .a();
        return configuration.a.a(_sqliteConfig);
    }

    @Override
    protected android.arch.persistence.room.d c() {
        // Names the same two tables that are created above.
        return new android.arch.persistence.room.d(this, "sessions", "speakers");
    }

    @Override
    public SessionDao sessionDao() {
        // Double-checked lazy creation. The field is volatile, so a thread taking this unlocked
        // path sees a fully built DAO, and the lock makes sure only one instance is made.
        if (this.sessionDao != null) {
            return this.sessionDao;
        }
        synchronized (this) {
            if (this.sessionDao == null) {
                this.sessionDao = new SessionDaoImpl(this);
            }
        }
        return this.sessionDao;
    }

    @Override
    public SpeakerDao speakerDao() {
        // Same double-checked pattern as sessionDao, with at most one SpeakerDaoImpl per database.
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
