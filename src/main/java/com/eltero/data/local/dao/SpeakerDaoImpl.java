/*
 * Implements SpeakerDao on a Room database for the speakers table. Writes go through one insertion
 * adapter that binds thirteen Speaker fields into an INSERT OR REPLACE statement, and
 * insertSpeakers wraps the whole batch in a transaction. Reads return RxJava Flowables from RxRoom
 * that run a cursor-mapping callable and re-run it whenever Room sees the speakers table change.
 * Both paths share the database field and one Converters instance, which turns the website URL
 * into text on write and back into a URL on read.
 */
package com.eltero.data.local.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;

import com.eltero.data.local.Converters;
import com.eltero.model.Speaker;

import io.reactivex.Flowable;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The insertionAdapter field has the raw EntityInsertionAdapter type, so calls through it raise
 * unchecked warnings, which this annotation suppresses for the whole class.
 */
@SuppressWarnings("unchecked")
public class SpeakerDaoImpl implements SpeakerDao {
    /**
     * Shared by the insert transaction, by each cursor query, and by RxRoom, which watches this
     * database for writes to the speakers table to decide when a Flowable should query again.
     */
    private final RoomDatabase database;
    /**
     * Created once in the constructor and reused by every insertSpeakers call. It holds both the
     * Speaker bind logic and the INSERT text.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * One instance serves both directions of the website field: urlToString in bind and
     * stringToUrl in both read methods. The stored text format is whatever these two methods agree
     * on.
     */
    private final Converters converter = new Converters();

    /**
     * The adapter is built on the same database passed here, so inserts and reads go to one
     * database.
     */
    public SpeakerDaoImpl(final RoomDatabase database) {
        this.database = database;
        // Writes one Speaker into the statement returned by createQuery(). Positions 1 to 13 follow the
        // column order in that INSERT string, so reordering either side puts values in the wrong
        // columns.
        this.insertionAdapter = new EntityInsertionAdapter<Speaker>(database) {
            // Called once per Speaker by the adapter. Each field is tested for null first, so an
            // absent value is stored as SQL NULL through bindNull and only non-null text reaches
            // bindString.
            @Override
            public void bind(SupportSQLiteStatement statement, Speaker entity) {
                if (entity.getUserName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getUserName());
                }
                if (entity.getFirstName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getFirstName());
                }
                if (entity.getLastName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getLastName());
                }
                if (entity.getHeadShot() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getHeadShot());
                }
                if (entity.getBiography() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getBiography());
                }
                if (entity.getBiographyHtml() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getBiographyHtml());
                }

                // The website is converted before the null test, so the check applies to the
                // converted text: whenever urlToString yields null, the column is stored as NULL.
                String website = converter.urlToString(entity.getWebsite());
                if (website == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, website);
                }
                if (entity.getCompany() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getCompany());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getTitle());
                }
                if (entity.getTwitter() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getTwitter());
                }
                if (entity.getFacebook() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getFacebook());
                }
                if (entity.getLinkedIn() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getLinkedIn());
                }
                if (entity.getGitHub() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getGitHub());
                }
            }

            // When a new row clashes with an existing row on a unique or primary key constraint of
            // speakers, OR REPLACE makes SQLite delete the old row and insert the new one.
            // Inserting the same speaker again therefore overwrites it instead of throwing.
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `speakers`(`userName`,`firstName`,`lastName`,`headShotURL`,`biography`,`biographyHtml`,`website`,`company`,`title`,`twitter`,`facebook`,`linkedIn`,`gitHub`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
    }

    /**
     * All speakers in one call share a single transaction. With five speakers and an exception on
     * the third, setTransactionSuccessful is skipped and endTransaction rolls back, so none of the
     * five stay stored.
     */
    @Override
    public void insertSpeakers(Speaker... speakers) {
        // Order matters: setTransactionSuccessful() is reached only if the adapter call returns
        // without throwing, while endTransaction() runs on every path, including failures. Zero speakers passes an empty array through
        // the same steps.
        database.beginTransaction();
        try {
            // The adapter compiles the createQuery() text, then calls bind() and executes the
            // statement for each array element in order.
            insertionAdapter.insert(speakers);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The query object is acquired once per call to this method and shared by every re-run of the
     * callable. It goes back to Room's pool only when finalize runs on the callable.
     */
    @Override
    public Flowable<List<Speaker>> getAllSpeakers() {
        // The second argument is the number of bind parameters, zero here because the SQL has no ?
        // placeholders.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM speakers", 0);

        // Only changes Room reports for the speakers table make the Flowable call the callable
        // again, so this array must name every table the SQL reads.
        return RxRoom.createFlowable(database, new String[]{"speakers"}, new Callable<List<Speaker>>() {
            @Override
            public List<Speaker> call() throws Exception {
                return readSpeakers();
            }

            public List<Speaker> readSpeakers() throws Exception {

                // Each run opens a new cursor on the same acquired query, so every emission
                // reflects the table as it is at that moment.
                final Cursor _cursor = database.query(query);
                try {
                    // Indexes are looked up by name once per run rather than per row, so the
                    // column order of SELECT * does not matter. If a column is missing,
                    // getColumnIndexOrThrow throws IllegalArgumentException and the run ends
                    // before any row is read.
                    final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
                    final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
                    final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
                    final int _cursorIndexOfHeadShotURL = _cursor.getColumnIndexOrThrow("headShotURL");
                    final int _cursorIndexOfBiography = _cursor.getColumnIndexOrThrow("biography");
                    final int _cursorIndexOfBiographyHtml = _cursor.getColumnIndexOrThrow("biographyHtml");
                    final int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
                    final int _cursorIndexOfCompany = _cursor.getColumnIndexOrThrow("company");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfTwitter = _cursor.getColumnIndexOrThrow("twitter");
                    final int _cursorIndexOfFacebook = _cursor.getColumnIndexOrThrow("facebook");
                    final int _cursorIndexOfLinkedIn = _cursor.getColumnIndexOrThrow("linkedIn");
                    final int _cursorIndexOfGitHub = _cursor.getColumnIndexOrThrow("gitHub");
                    // The list is sized from the row count up front. An empty table leaves the
                    // loop unrun and returns an empty list, not null.
                    final List<Speaker> _result = new ArrayList<Speaker>(_cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits each row
                    // exactly once and returns false after the last.
                    while (_cursor.moveToNext()) {
                        final Speaker _item;
                        _item = new Speaker();

                        final String _tmpUserName;
                        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                        _item.setUserName(_tmpUserName);

                        final String _tmpFirstName;
                        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                        _item.setFirstName(_tmpFirstName);

                        final String _tmpLastName;
                        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                        _item.setLastName(_tmpLastName);

                        final String _tmpHeadShotURL;
                        _tmpHeadShotURL = _cursor.getString(_cursorIndexOfHeadShotURL);
                        _item.setHeadShot(_tmpHeadShotURL);

                        final String _tmpBiography;
                        _tmpBiography = _cursor.getString(_cursorIndexOfBiography);
                        _item.setBiography(_tmpBiography);

                        final String _tmpBiographyHtml;
                        _tmpBiographyHtml = _cursor.getString(_cursorIndexOfBiographyHtml);
                        _item.setBiographyHtml(_tmpBiographyHtml);

                        // The website column is read as text and rebuilt into a URL through the
                        // converter, mirroring urlToString in bind.
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfWebsite);
                        final URL _tmpWebsite;
                        _tmpWebsite = converter.stringToUrl(_tmp);
                        _item.setWebsite(_tmpWebsite);

                        final String _tmpCompany;
                        _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
                        _item.setCompany(_tmpCompany);

                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _item.setTitle(_tmpTitle);

                        final String _tmpTwitter;
                        _tmpTwitter = _cursor.getString(_cursorIndexOfTwitter);
                        _item.setTwitter(_tmpTwitter);

                        final String _tmpFacebook;
                        _tmpFacebook = _cursor.getString(_cursorIndexOfFacebook);
                        _item.setFacebook(_tmpFacebook);

                        final String _tmpLinkedIn;
                        _tmpLinkedIn = _cursor.getString(_cursorIndexOfLinkedIn);
                        _item.setLinkedIn(_tmpLinkedIn);

                        final String _tmpGitHub;
                        _tmpGitHub = _cursor.getString(_cursorIndexOfGitHub);
                        _item.setGitHub(_tmpGitHub);

                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally so the cursor is released even when a getter or the
                    // converter throws partway through a row.
                    _cursor.close();
                }
            }

            // Releasing here rather than after each run keeps the query usable for every re-query.
            // Release happens only when the garbage collector finalizes this callable.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * The userName is bound once, when the Flowable is built, so every later re-run looks up the
     * same name.
     */
    @Override
    public Flowable<Speaker> getSpeaker(String userName) {

        // With a single placeholder, IN (?) matches the same rows as an equality test on userName.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM speakers WHERE userName IN (?)", 1);
        // A null userName is bound as SQL NULL. Because userName IN (NULL) is never true in SQL,
        // such a lookup finds no row and readSpeaker returns null.
        if (userName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, userName);
        }

        return RxRoom.createFlowable(database, new String[]{"speakers"}, new Callable<Speaker>() {
            @Override
            public Speaker call() throws Exception {
                return readSpeaker();
            }

            public Speaker readSpeaker() throws Exception {

                // Same cursor and column-index steps as in getAllSpeakers, but at most one Speaker
                // is built.
                final Cursor _cursor = database.query(query);
                try {
                    final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
                    final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
                    final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
                    final int _cursorIndexOfHeadShotURL = _cursor.getColumnIndexOrThrow("headShotURL");
                    final int _cursorIndexOfBiography = _cursor.getColumnIndexOrThrow("biography");
                    final int _cursorIndexOfBiographyHtml = _cursor.getColumnIndexOrThrow("biographyHtml");
                    final int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
                    final int _cursorIndexOfCompany = _cursor.getColumnIndexOrThrow("company");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfTwitter = _cursor.getColumnIndexOrThrow("twitter");
                    final int _cursorIndexOfFacebook = _cursor.getColumnIndexOrThrow("facebook");
                    final int _cursorIndexOfLinkedIn = _cursor.getColumnIndexOrThrow("linkedIn");
                    final int _cursorIndexOfGitHub = _cursor.getColumnIndexOrThrow("gitHub");
                    final Speaker _result;
                    // Only the first row is mapped and any further matching rows are ignored. When
                    // no row matches, the result is set to null.
                    if (_cursor.moveToFirst()) {
                        _result = new Speaker();
                        final String _tmpUserName;
                        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                        _result.setUserName(_tmpUserName);
                        final String _tmpFirstName;
                        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                        _result.setFirstName(_tmpFirstName);
                        final String _tmpLastName;
                        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                        _result.setLastName(_tmpLastName);
                        final String _tmpHeadShotURL;
                        _tmpHeadShotURL = _cursor.getString(_cursorIndexOfHeadShotURL);
                        _result.setHeadShot(_tmpHeadShotURL);
                        final String _tmpBiography;
                        _tmpBiography = _cursor.getString(_cursorIndexOfBiography);
                        _result.setBiography(_tmpBiography);
                        final String _tmpBiographyHtml;
                        _tmpBiographyHtml = _cursor.getString(_cursorIndexOfBiographyHtml);
                        _result.setBiographyHtml(_tmpBiographyHtml);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfWebsite);
                        final URL _tmpWebsite;
                        _tmpWebsite = converter.stringToUrl(_tmp);
                        _result.setWebsite(_tmpWebsite);
                        final String _tmpCompany;
                        _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
                        _result.setCompany(_tmpCompany);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _result.setTitle(_tmpTitle);
                        final String _tmpTwitter;
                        _tmpTwitter = _cursor.getString(_cursorIndexOfTwitter);
                        _result.setTwitter(_tmpTwitter);
                        final String _tmpFacebook;
                        _tmpFacebook = _cursor.getString(_cursorIndexOfFacebook);
                        _result.setFacebook(_tmpFacebook);
                        final String _tmpLinkedIn;
                        _tmpLinkedIn = _cursor.getString(_cursorIndexOfLinkedIn);
                        _result.setLinkedIn(_tmpLinkedIn);
                        final String _tmpGitHub;
                        _tmpGitHub = _cursor.getString(_cursorIndexOfGitHub);
                        _result.setGitHub(_tmpGitHub);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closed in finally on both the found and not-found paths.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the bound query to Room's pool only once this callable is finalized, so
                // the userName binding stays valid for the whole life of the Flowable.
                query.release();
            }
        });
    }
}
