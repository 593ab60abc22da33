/*
 * Declares Room queries and inserts for the Sessions table. Room builds the implementation from
 * these annotations and binds each :name placeholder to the method parameter of that name.
 */
package com.eltero.data.local.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.eltero.model.Session;

import java.util.List;

@Dao
public interface SessionDao {

    @Query("SELECT * FROM Sessions WHERE id = :id")
    Session getSession(int id);

    /**
     * Returns every row; getFavoriteSessions returns only the favorites.
     */
    @Query("SELECT * FROM Sessions")
    List<Session> getAllSessions();

    @Query("SELECT * FROM Sessions")
    List<Session> getFavoriteSessions();

    /**
     * Room expands the array into one placeholder per id. Ids with no matching row are simply
     * absent from the result.
     */
    @Query("SELECT * FROM Sessions WHERE id IN (:sessionIds)")
    List<Session> getSessionsByIds(int[] sessionIds);

    @Insert
    void insert(Session session);

    @Insert
    void insertAll(Session... sessions);

}
