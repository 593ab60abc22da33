/*
 * Maps Session objects to and from rows of the sessions table through Room's statement and query
 * helpers. Writes go through adapters built once in the constructor, each pairing a fixed SQL
 * string with a bind method that fills its placeholders from a Session. insertAll and insert each
 * wrap their adapter call in a database transaction. Reads build a RoomSQLiteQuery, run it on the
 * shared database and copy each cursor row into a new Session, using the shared Converters
 * instance for dates and the speaker list. Each read closes its cursor and releases its statement
 * in a finally block, so the methods can be called in any order.
 */
package com.eltero.data.local.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.eltero.data.local.Converters;
import com.eltero.model.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared with raw types, so handing them Session values raises unchecked
 * warnings, which this annotation silences for the whole class.
 */
@SuppressWarnings("unchecked")
public class SessionDaoImpl implements SessionDao {
  /**
   * Every transaction, adapter and query in this class runs against this one database.
   */
  private final RoomDatabase __db;
  /**
   * Writes whole Session rows with INSERT OR REPLACE; insertAll is the only method here that uses
   * it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSession;
  /**
   * Deletes a row matched only by the session's _id; no other field of the Session is read.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSession;
  /**
   * Rewrites all columns of the row whose _id equals the session's id; insert uses it.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSession;
  /**
   * One Converters instance serves both directions: dateToMillis and speakersToJson on write,
   * millisToDate and jsonToSpeakers on read.
   */
  private final Converters __converters = new Converters();

  /**
   * Builds the three adapters around the given database; each anonymous subclass supplies its SQL
   * through createQuery and fills the placeholders through bind.
   */
  public SessionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSession = new EntityInsertionAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the 1-based placeholder indexes used in bind below, so
        // adding or moving a column means changing both together. OR REPLACE makes a session whose
        // _id is already stored overwrite the old row instead of failing.
        return "INSERT OR REPLACE INTO `sessions`(`_id`,`title`,`description`,`descriptionHtml`,`primaryCategory`,`primaryCategoryDisplayText`,`secondaryCategory`,`secondaryCategoryDisplayText`,`level`,`scheduledDateTime`,`scheduledRoom`,`isFamilyApproved`,`isUserFavorite`,`isAccepted`,`isCancelled`,`agenda`,`prerequisites`,`speakers`,`lastUpdate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Session value) {
        // The id is a primitive and is always bound, so this placeholder is never NULL.
        stmt.bindLong(1, value.getSessionId());
        // Each nullable text field binds an explicit NULL when absent, since the platform
        // statement's bindString rejects a null value.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getDescriptionHtml() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescriptionHtml());
        }
        if (value.getPrimaryCategory() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPrimaryCategory());
        }
        if (value.getPrimaryCategoryDisplayText() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPrimaryCategoryDisplayText());
        }
        if (value.getSecondaryCategory() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSecondaryCategory());
        }
        if (value.getSecondaryCategoryDisplayText() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSecondaryCategoryDisplayText());
        }
        if (value.getLevel() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLevel());
        }
        final Long _tmp;
        // The converter returns a boxed Long; when it yields null the column stores NULL rather
        // than 0, so an unscheduled session stays distinguishable from one at millisecond 0.
        _tmp = __converters.dateToMillis(value.getScheduledDateTime());
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp);
        }
        if (value.getScheduledRoom() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getScheduledRoom());
        }
        final int _tmp_1;
        // Booleans are stored as the integers 1 and 0, which is what the favorites query compares
        // against.
        _tmp_1 = value.getFamilyApproved() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getUserFavorite() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getAccepted() ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getCancelled() ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        if (value.getAgenda() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAgenda());
        }
        if (value.getPrerequisites() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPrerequisites());
        }
        final String _tmp_5;
        // The speaker list is written as a single JSON text column; a null result from the
        // converter stores NULL.
        _tmp_5 = __converters.speakersToJson(value.getSpeakers());
        if (_tmp_5 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_5);
        }
        final Long _tmp_6;
        // The Session's timestamp goes into the column named lastUpdate, so the field name and
        // column name differ here and in the readers.
        _tmp_6 = __converters.dateToMillis(value.getTimestamp());
        if (_tmp_6 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, _tmp_6);
        }
      }
    };
    this.__deletionAdapterOfSession = new EntityDeletionOrUpdateAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so deleting a Session whose _id is not stored changes no row.
        return "DELETE FROM `sessions` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Session value) {
        stmt.bindLong(1, value.getSessionId());
      }
    };
    this.__updateAdapterOfSession = new EntityDeletionOrUpdateAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 19 set the columns in the same order as the insert statement;
        // placeholder 20 is the WHERE key. OR ABORT means a constraint failure stops this
        // statement and reports an error instead of replacing anything.
        return "UPDATE OR ABORT `sessions` SET `_id` = ?,`title` = ?,`description` = ?,`descriptionHtml` = ?,`primaryCategory` = ?,`primaryCategoryDisplayText` = ?,`secondaryCategory` = ?,`secondaryCategoryDisplayText` = ?,`level` = ?,`scheduledDateTime` = ?,`scheduledRoom` = ?,`isFamilyApproved` = ?,`isUserFavorite` = ?,`isAccepted` = ?,`isCancelled` = ?,`agenda` = ?,`prerequisites` = ?,`speakers` = ?,`lastUpdate` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Session value) {
        // Index 1 sets _id to the same id that index 20 matches on, so the row keeps its key.
        stmt.bindLong(1, value.getSessionId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getDescriptionHtml() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescriptionHtml());
        }
        if (value.getPrimaryCategory() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPrimaryCategory());
        }
        if (value.getPrimaryCategoryDisplayText() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPrimaryCategoryDisplayText());
        }
        if (value.getSecondaryCategory() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSecondaryCategory());
        }
        if (value.getSecondaryCategoryDisplayText() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSecondaryCategoryDisplayText());
        }
        if (value.getLevel() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLevel());
        }
        final Long _tmp;
        _tmp = __converters.dateToMillis(value.getScheduledDateTime());
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp);
        }
        if (value.getScheduledRoom() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getScheduledRoom());
        }
        final int _tmp_1;
        _tmp_1 = value.getFamilyApproved() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getUserFavorite() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getAccepted() ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getCancelled() ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        if (value.getAgenda() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAgenda());
        }
        if (value.getPrerequisites() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPrerequisites());
        }
        final String _tmp_5;
        _tmp_5 = __converters.speakersToJson(value.getSpeakers());
        if (_tmp_5 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_5);
        }
        final Long _tmp_6;
        _tmp_6 = __converters.dateToMillis(value.getTimestamp());
        if (_tmp_6 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, _tmp_6);
        }
        // Binds the WHERE key; if no row carries this id the update matches nothing and changes no
        // data.
        stmt.bindLong(20, value.getSessionId());
      }
    };
  }

  @Override
  public void insertAll(final Session... sessions) {
    // The whole array is written in one transaction: if the third of three sessions fails, the
    // exception skips setTransactionSuccessful and endTransaction rolls back the first two as
    // well.
    this.__db.beginTransaction();
    try {
      // The adapter binds and executes its insert statement once per element; an empty array runs
      // no statements and the transaction commits with no change.
      this.__insertionAdapterOfSession.insert(sessions);
      this.__db.setTransactionSuccessful();
    } finally {
      // Ending in finally closes the transaction on both the success and the exception path; it
      // commits only when setTransactionSuccessful was reached.
      this.__db.endTransaction();
    }
  }

  // Runs the update adapter: rewrites the existing row with the same _id.
  @Override
  public void insert(final Session session) {
    // The adapter returns the number of rows it changed and that count is dropped here, so a
    // session whose _id is not yet stored writes nothing and the caller gets no signal.
    this.__db.beginTransaction();
    try {
      this.__updateAdapterOfSession.handle(session);
      this.__db.setTransactionSuccessful();
    } finally {
      // Closes the transaction whether handle succeeded or threw, committing only in the first
      // case.
      this.__db.endTransaction();
    }
  }

  @Override
  public List<Session> getAllSessions() {
    // No WHERE clause, so every stored session is returned; the query runs outside any
    // transaction.
    final String _sql = "SELECT * FROM sessions";
    // Takes a query object from Room's shared pool sized for zero arguments; it must be handed
    // back with release, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once before the loop, so the order that SELECT *
      // returns does not matter; a column missing from the table throws IllegalArgumentException
      // here.
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfDescriptionHtml = _cursor.getColumnIndexOrThrow("descriptionHtml");
      final int _cursorIndexOfPrimaryCategory = _cursor.getColumnIndexOrThrow("primaryCategory");
      final int _cursorIndexOfPrimaryCategoryDisplayText = _cursor.getColumnIndexOrThrow("primaryCategoryDisplayText");
      final int _cursorIndexOfSecondaryCategory = _cursor.getColumnIndexOrThrow("secondaryCategory");
      final int _cursorIndexOfSecondaryCategoryDisplayText = _cursor.getColumnIndexOrThrow("secondaryCategoryDisplayText");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfScheduledDateTime = _cursor.getColumnIndexOrThrow("scheduledDateTime");
      final int _cursorIndexOfScheduledRoom = _cursor.getColumnIndexOrThrow("scheduledRoom");
      final int _cursorIndexOfIsFamilyApproved = _cursor.getColumnIndexOrThrow("isFamilyApproved");
      final int _cursorIndexOfIsUserFavorite = _cursor.getColumnIndexOrThrow("isUserFavorite");
      final int _cursorIndexOfIsAccepted = _cursor.getColumnIndexOrThrow("isAccepted");
      final int _cursorIndexOfIsCancelled = _cursor.getColumnIndexOrThrow("isCancelled");
      final int _cursorIndexOfAgenda = _cursor.getColumnIndexOrThrow("agenda");
      final int _cursorIndexOfPrerequisites = _cursor.getColumnIndexOrThrow("prerequisites");
      final int _cursorIndexOfSpeakers = _cursor.getColumnIndexOrThrow("speakers");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("lastUpdate");
      // Sized from the row count up front; an empty table yields an empty list, never null.
      final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row once and returns
      // false after the last.
      while(_cursor.moveToNext()) {
        final Session _item;
        _item = new Session();
        final int _tmpSessionId;
        // The key is read as an int, matching the Session setter, even though the writers bind it
        // as a long.
        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        _item.setSessionId(_tmpSessionId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpDescriptionHtml;
        _tmpDescriptionHtml = _cursor.getString(_cursorIndexOfDescriptionHtml);
        _item.setDescriptionHtml(_tmpDescriptionHtml);
        final String _tmpPrimaryCategory;
        _tmpPrimaryCategory = _cursor.getString(_cursorIndexOfPrimaryCategory);
        _item.setPrimaryCategory(_tmpPrimaryCategory);
        final String _tmpPrimaryCategoryDisplayText;
        _tmpPrimaryCategoryDisplayText = _cursor.getString(_cursorIndexOfPrimaryCategoryDisplayText);
        _item.setPrimaryCategoryDisplayText(_tmpPrimaryCategoryDisplayText);
        final String _tmpSecondaryCategory;
        _tmpSecondaryCategory = _cursor.getString(_cursorIndexOfSecondaryCategory);
        _item.setSecondaryCategory(_tmpSecondaryCategory);
        final String _tmpSecondaryCategoryDisplayText;
        _tmpSecondaryCategoryDisplayText = _cursor.getString(_cursorIndexOfSecondaryCategoryDisplayText);
        _item.setSecondaryCategoryDisplayText(_tmpSecondaryCategoryDisplayText);
        final String _tmpLevel;
        _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        _item.setLevel(_tmpLevel);
        final Long _tmp;
        // The NULL check comes first because getLong on a NULL column gives 0, which would turn a
        // missing schedule into a date at millisecond 0 instead of passing null to the converter.
        if (_cursor.isNull(_cursorIndexOfScheduledDateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfScheduledDateTime);
        }
        _item.setScheduledDateTime(__converters.millisToDate(_tmp));
        final String _tmpScheduledRoom;
        _tmpScheduledRoom = _cursor.getString(_cursorIndexOfScheduledRoom);
        _item.setScheduledRoom(_tmpScheduledRoom);
        final boolean _tmpIsFamilyApproved;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFamilyApproved);
        // Any nonzero stored value reads as true; the writers above only ever store 1 or 0.
        _tmpIsFamilyApproved = _tmp_1 != 0;
        _item.setFamilyApproved(_tmpIsFamilyApproved);
        final boolean _tmpIsUserFavorite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsUserFavorite);
        _tmpIsUserFavorite = _tmp_2 != 0;
        _item.setUserFavorite(_tmpIsUserFavorite);
        final boolean _tmpIsAccepted;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsAccepted);
        _tmpIsAccepted = _tmp_3 != 0;
        _item.setAccepted(_tmpIsAccepted);
        final boolean _tmpIsCancelled;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsCancelled);
        _tmpIsCancelled = _tmp_4 != 0;
        _item.setCancelled(_tmpIsCancelled);
        final String _tmpAgenda;
        _tmpAgenda = _cursor.getString(_cursorIndexOfAgenda);
        _item.setAgenda(_tmpAgenda);
        final String _tmpPrerequisites;
        _tmpPrerequisites = _cursor.getString(_cursorIndexOfPrerequisites);
        _item.setPrerequisites(_tmpPrerequisites);
        final String _tmp_5;
        // The JSON text written by speakersToJson is turned back into the speaker list by the
        // converter.
        _tmp_5 = _cursor.getString(_cursorIndexOfSpeakers);
        _item.setSpeakers(__converters.jsonToSpeakers(_tmp_5));
        final Long _tmp_6;
        // Same NULL guard for lastUpdate, so an absent timestamp reaches millisToDate as null, not
        // 0.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(__converters.millisToDate(_tmp_6));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run even when a getter throws; after
      // release the statement must not be touched.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Session> getFavoriteSessions() {
    // Matches only rows whose isUserFavorite equals exactly 1, which is how the writers store
    // true; a session saved with userFavorite false holds 0 and is left out.
    final String _sql = "SELECT * FROM sessions WHERE isUserFavorite = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The column lookup and row copy below are the same as in getAllSessions; a column change to
      // Session has to be repeated in all four readers.
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfDescriptionHtml = _cursor.getColumnIndexOrThrow("descriptionHtml");
      final int _cursorIndexOfPrimaryCategory = _cursor.getColumnIndexOrThrow("primaryCategory");
      final int _cursorIndexOfPrimaryCategoryDisplayText = _cursor.getColumnIndexOrThrow("primaryCategoryDisplayText");
      final int _cursorIndexOfSecondaryCategory = _cursor.getColumnIndexOrThrow("secondaryCategory");
      final int _cursorIndexOfSecondaryCategoryDisplayText = _cursor.getColumnIndexOrThrow("secondaryCategoryDisplayText");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfScheduledDateTime = _cursor.getColumnIndexOrThrow("scheduledDateTime");
      final int _cursorIndexOfScheduledRoom = _cursor.getColumnIndexOrThrow("scheduledRoom");
      final int _cursorIndexOfIsFamilyApproved = _cursor.getColumnIndexOrThrow("isFamilyApproved");
      final int _cursorIndexOfIsUserFavorite = _cursor.getColumnIndexOrThrow("isUserFavorite");
      final int _cursorIndexOfIsAccepted = _cursor.getColumnIndexOrThrow("isAccepted");
      final int _cursorIndexOfIsCancelled = _cursor.getColumnIndexOrThrow("isCancelled");
      final int _cursorIndexOfAgenda = _cursor.getColumnIndexOrThrow("agenda");
      final int _cursorIndexOfPrerequisites = _cursor.getColumnIndexOrThrow("prerequisites");
      final int _cursorIndexOfSpeakers = _cursor.getColumnIndexOrThrow("speakers");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("lastUpdate");
      // No favorites gives an empty list rather than null.
      final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Session _item;
        _item = new Session();
        final int _tmpSessionId;
        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        _item.setSessionId(_tmpSessionId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpDescriptionHtml;
        _tmpDescriptionHtml = _cursor.getString(_cursorIndexOfDescriptionHtml);
        _item.setDescriptionHtml(_tmpDescriptionHtml);
        final String _tmpPrimaryCategory;
        _tmpPrimaryCategory = _cursor.getString(_cursorIndexOfPrimaryCategory);
        _item.setPrimaryCategory(_tmpPrimaryCategory);
        final String _tmpPrimaryCategoryDisplayText;
        _tmpPrimaryCategoryDisplayText = _cursor.getString(_cursorIndexOfPrimaryCategoryDisplayText);
        _item.setPrimaryCategoryDisplayText(_tmpPrimaryCategoryDisplayText);
        final String _tmpSecondaryCategory;
        _tmpSecondaryCategory = _cursor.getString(_cursorIndexOfSecondaryCategory);
        _item.setSecondaryCategory(_tmpSecondaryCategory);
        final String _tmpSecondaryCategoryDisplayText;
        _tmpSecondaryCategoryDisplayText = _cursor.getString(_cursorIndexOfSecondaryCategoryDisplayText);
        _item.setSecondaryCategoryDisplayText(_tmpSecondaryCategoryDisplayText);
        final String _tmpLevel;
        _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        _item.setLevel(_tmpLevel);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfScheduledDateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfScheduledDateTime);
        }
        _item.setScheduledDateTime(__converters.millisToDate(_tmp));
        final String _tmpScheduledRoom;
        _tmpScheduledRoom = _cursor.getString(_cursorIndexOfScheduledRoom);
        _item.setScheduledRoom(_tmpScheduledRoom);
        final boolean _tmpIsFamilyApproved;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFamilyApproved);
        _tmpIsFamilyApproved = _tmp_1 != 0;
        _item.setFamilyApproved(_tmpIsFamilyApproved);
        final boolean _tmpIsUserFavorite;
        final int _tmp_2;
        // Given the WHERE filter, each item built here ends up with userFavorite set to true.
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsUserFavorite);
        _tmpIsUserFavorite = _tmp_2 != 0;
        _item.setUserFavorite(_tmpIsUserFavorite);
        final boolean _tmpIsAccepted;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsAccepted);
        _tmpIsAccepted = _tmp_3 != 0;
        _item.setAccepted(_tmpIsAccepted);
        final boolean _tmpIsCancelled;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsCancelled);
        _tmpIsCancelled = _tmp_4 != 0;
        _item.setCancelled(_tmpIsCancelled);
        final String _tmpAgenda;
        _tmpAgenda = _cursor.getString(_cursorIndexOfAgenda);
        _item.setAgenda(_tmpAgenda);
        final String _tmpPrerequisites;
        _tmpPrerequisites = _cursor.getString(_cursorIndexOfPrerequisites);
        _item.setPrerequisites(_tmpPrerequisites);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfSpeakers);
        _item.setSpeakers(__converters.jsonToSpeakers(_tmp_5));
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(__converters.millisToDate(_tmp_6));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releases the cursor and pooled query on both the return and the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Session> getSessionsByIds(final int[] sessionIds) {
    // The IN list is built at call time because its length depends on the array: three ids produce
    // "SELECT * FROM sessions WHERE _id IN (?,?,?)".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM sessions WHERE _id IN (");
    // Reading length means a null array throws NullPointerException before any query is made.
    final int _inputSize = sessionIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count must equal the number of placeholders just appended, here one per id.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in array order at indexes 1 to n, the same positions as the placeholders; each
    // is widened from int to long.
    for (int _item : sessionIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // The query runs on the same database as the other readers, with no transaction.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfDescriptionHtml = _cursor.getColumnIndexOrThrow("descriptionHtml");
      final int _cursorIndexOfPrimaryCategory = _cursor.getColumnIndexOrThrow("primaryCategory");
      final int _cursorIndexOfPrimaryCategoryDisplayText = _cursor.getColumnIndexOrThrow("primaryCategoryDisplayText");
      final int _cursorIndexOfSecondaryCategory = _cursor.getColumnIndexOrThrow("secondaryCategory");
      final int _cursorIndexOfSecondaryCategoryDisplayText = _cursor.getColumnIndexOrThrow("secondaryCategoryDisplayText");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfScheduledDateTime = _cursor.getColumnIndexOrThrow("scheduledDateTime");
      final int _cursorIndexOfScheduledRoom = _cursor.getColumnIndexOrThrow("scheduledRoom");
      final int _cursorIndexOfIsFamilyApproved = _cursor.getColumnIndexOrThrow("isFamilyApproved");
      final int _cursorIndexOfIsUserFavorite = _cursor.getColumnIndexOrThrow("isUserFavorite");
      final int _cursorIndexOfIsAccepted = _cursor.getColumnIndexOrThrow("isAccepted");
      final int _cursorIndexOfIsCancelled = _cursor.getColumnIndexOrThrow("isCancelled");
      final int _cursorIndexOfAgenda = _cursor.getColumnIndexOrThrow("agenda");
      final int _cursorIndexOfPrerequisites = _cursor.getColumnIndexOrThrow("prerequisites");
      final int _cursorIndexOfSpeakers = _cursor.getColumnIndexOrThrow("speakers");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("lastUpdate");
      // Each stored row appears at most once even if an id repeats in the input, and ids with no
      // row are skipped, so the list can be shorter than the array.
      final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
      // Without an ORDER BY the list follows the cursor's row order, not the order of sessionIds.
      while(_cursor.moveToNext()) {
        final Session _item_1;
        _item_1 = new Session();
        final int _tmpSessionId;
        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        _item_1.setSessionId(_tmpSessionId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item_1.setTitle(_tmpTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item_1.setDescription(_tmpDescription);
        final String _tmpDescriptionHtml;
        _tmpDescriptionHtml = _cursor.getString(_cursorIndexOfDescriptionHtml);
        _item_1.setDescriptionHtml(_tmpDescriptionHtml);
        final String _tmpPrimaryCategory;
        _tmpPrimaryCategory = _cursor.getString(_cursorIndexOfPrimaryCategory);
        _item_1.setPrimaryCategory(_tmpPrimaryCategory);
        final String _tmpPrimaryCategoryDisplayText;
        _tmpPrimaryCategoryDisplayText = _cursor.getString(_cursorIndexOfPrimaryCategoryDisplayText);
        _item_1.setPrimaryCategoryDisplayText(_tmpPrimaryCategoryDisplayText);
        final String _tmpSecondaryCategory;
        _tmpSecondaryCategory = _cursor.getString(_cursorIndexOfSecondaryCategory);
        _item_1.setSecondaryCategory(_tmpSecondaryCategory);
        final String _tmpSecondaryCategoryDisplayText;
        _tmpSecondaryCategoryDisplayText = _cursor.getString(_cursorIndexOfSecondaryCategoryDisplayText);
        _item_1.setSecondaryCategoryDisplayText(_tmpSecondaryCategoryDisplayText);
        final String _tmpLevel;
        _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        _item_1.setLevel(_tmpLevel);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfScheduledDateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfScheduledDateTime);
        }
        _item_1.setScheduledDateTime(__converters.millisToDate(_tmp));
        final String _tmpScheduledRoom;
        _tmpScheduledRoom = _cursor.getString(_cursorIndexOfScheduledRoom);
        _item_1.setScheduledRoom(_tmpScheduledRoom);
        final boolean _tmpIsFamilyApproved;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFamilyApproved);
        _tmpIsFamilyApproved = _tmp_1 != 0;
        _item_1.setFamilyApproved(_tmpIsFamilyApproved);
        final boolean _tmpIsUserFavorite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsUserFavorite);
        _tmpIsUserFavorite = _tmp_2 != 0;
        _item_1.setUserFavorite(_tmpIsUserFavorite);
        final boolean _tmpIsAccepted;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsAccepted);
        _tmpIsAccepted = _tmp_3 != 0;
        _item_1.setAccepted(_tmpIsAccepted);
        final boolean _tmpIsCancelled;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsCancelled);
        _tmpIsCancelled = _tmp_4 != 0;
        _item_1.setCancelled(_tmpIsCancelled);
        final String _tmpAgenda;
        _tmpAgenda = _cursor.getString(_cursorIndexOfAgenda);
        _item_1.setAgenda(_tmpAgenda);
        final String _tmpPrerequisites;
        _tmpPrerequisites = _cursor.getString(_cursorIndexOfPrerequisites);
        _item_1.setPrerequisites(_tmpPrerequisites);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfSpeakers);
        _item_1.setSpeakers(__converters.jsonToSpeakers(_tmp_5));
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item_1.setTimestamp(__converters.millisToDate(_tmp_6));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // Hands the pooled query back whether the mapping finished or threw.
      _statement.release();
    }
  }

  @Override
  public Session getSession(int uid) {
    // An IN list with a single placeholder matches the same rows as _id equal to that value.
    final String _sql = "SELECT * FROM sessions WHERE _id IN (?)";
    // The pooled query is sized for one argument, bound at index 1 to the requested id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    final int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfDescriptionHtml = _cursor.getColumnIndexOrThrow("descriptionHtml");
      final int _cursorIndexOfPrimaryCategory = _cursor.getColumnIndexOrThrow("primaryCategory");
      final int _cursorIndexOfPrimaryCategoryDisplayText = _cursor.getColumnIndexOrThrow("primaryCategoryDisplayText");
      final int _cursorIndexOfSecondaryCategory = _cursor.getColumnIndexOrThrow("secondaryCategory");
      final int _cursorIndexOfSecondaryCategoryDisplayText = _cursor.getColumnIndexOrThrow("secondaryCategoryDisplayText");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfScheduledDateTime = _cursor.getColumnIndexOrThrow("scheduledDateTime");
      final int _cursorIndexOfScheduledRoom = _cursor.getColumnIndexOrThrow("scheduledRoom");
      final int _cursorIndexOfIsFamilyApproved = _cursor.getColumnIndexOrThrow("isFamilyApproved");
      final int _cursorIndexOfIsUserFavorite = _cursor.getColumnIndexOrThrow("isUserFavorite");
      final int _cursorIndexOfIsAccepted = _cursor.getColumnIndexOrThrow("isAccepted");
      final int _cursorIndexOfIsCancelled = _cursor.getColumnIndexOrThrow("isCancelled");
      final int _cursorIndexOfAgenda = _cursor.getColumnIndexOrThrow("agenda");
      final int _cursorIndexOfPrerequisites = _cursor.getColumnIndexOrThrow("prerequisites");
      final int _cursorIndexOfSpeakers = _cursor.getColumnIndexOrThrow("speakers");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("lastUpdate");
      final Session _result;
      // Only the first row is read; any further rows the cursor holds are ignored.
      if(_cursor.moveToFirst()) {
        _result = new Session();
        final int _tmpSessionId;
        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        _result.setSessionId(_tmpSessionId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final String _tmpDescriptionHtml;
        _tmpDescriptionHtml = _cursor.getString(_cursorIndexOfDescriptionHtml);
        _result.setDescriptionHtml(_tmpDescriptionHtml);
        final String _tmpPrimaryCategory;
        _tmpPrimaryCategory = _cursor.getString(_cursorIndexOfPrimaryCategory);
        _result.setPrimaryCategory(_tmpPrimaryCategory);
        final String _tmpPrimaryCategoryDisplayText;
        _tmpPrimaryCategoryDisplayText = _cursor.getString(_cursorIndexOfPrimaryCategoryDisplayText);
        _result.setPrimaryCategoryDisplayText(_tmpPrimaryCategoryDisplayText);
        final String _tmpSecondaryCategory;
        _tmpSecondaryCategory = _cursor.getString(_cursorIndexOfSecondaryCategory);
        _result.setSecondaryCategory(_tmpSecondaryCategory);
        final String _tmpSecondaryCategoryDisplayText;
        _tmpSecondaryCategoryDisplayText = _cursor.getString(_cursorIndexOfSecondaryCategoryDisplayText);
        _result.setSecondaryCategoryDisplayText(_tmpSecondaryCategoryDisplayText);
        final String _tmpLevel;
        _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        _result.setLevel(_tmpLevel);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfScheduledDateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfScheduledDateTime);
        }
        _result.setScheduledDateTime(__converters.millisToDate(_tmp));
        final String _tmpScheduledRoom;
        _tmpScheduledRoom = _cursor.getString(_cursorIndexOfScheduledRoom);
        _result.setScheduledRoom(_tmpScheduledRoom);
        final boolean _tmpIsFamilyApproved;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFamilyApproved);
        _tmpIsFamilyApproved = _tmp_1 != 0;
        _result.setFamilyApproved(_tmpIsFamilyApproved);
        final boolean _tmpIsUserFavorite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsUserFavorite);
        _tmpIsUserFavorite = _tmp_2 != 0;
        _result.setUserFavorite(_tmpIsUserFavorite);
        final boolean _tmpIsAccepted;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsAccepted);
        _tmpIsAccepted = _tmp_3 != 0;
        _result.setAccepted(_tmpIsAccepted);
        final boolean _tmpIsCancelled;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsCancelled);
        _tmpIsCancelled = _tmp_4 != 0;
        _result.setCancelled(_tmpIsCancelled);
        final String _tmpAgenda;
        _tmpAgenda = _cursor.getString(_cursorIndexOfAgenda);
        _result.setAgenda(_tmpAgenda);
        final String _tmpPrerequisites;
        _tmpPrerequisites = _cursor.getString(_cursorIndexOfPrerequisites);
        _result.setPrerequisites(_tmpPrerequisites);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfSpeakers);
        _result.setSpeakers(__converters.jsonToSpeakers(_tmp_5));
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _result.setTimestamp(__converters.millisToDate(_tmp_6));
      } else {
        // No row with this id gives null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and releases the query on the found, not-found and exception paths
      // alike.
      _cursor.close();
      _statement.release();
    }
  }
}
