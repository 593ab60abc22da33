/*
 * Holds one process-wide SharedPreferences file, chosen when Builder.build runs. Every getter and
 * setter reads or writes that file, and instance opens any other named file with the same mode.
 * build must run before any other call, because the lateinit fields throw
 * UninitializedPropertyAccessException until they are set. Writes use apply, so they update memory
 * at once and reach disk in the background.
 */
package com.eltero.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value settings, kept in the SharedPreferences that [Builder] names.
 */
object PreferenceStore {

  private lateinit var context: Context
  private lateinit var preferences: SharedPreferences
  private var mode = Context.MODE_PRIVATE

  class Builder {
    private var context: Context? = null
    private var mode = Context.MODE_PRIVATE
    private var name: String? = null
    private var preload = false

    /**
     * Keeps the application context, which lives as long as the process.
     */
    fun with(context: Context) = apply { this.context = context.applicationContext }

    fun cacheMode(mode: Int) = apply { this.mode = mode }

    fun name(name: String) = apply { this.name = name }

    fun preloadPersisted(preload: Boolean) = apply { this.preload = preload }

    /**
     * with and name are required: if either was never called, the !! throws NullPointerException
     * here.
     */
    fun build() {
      PreferenceStore.context = context!!
      PreferenceStore.mode = mode
      preferences = instance(name!!)
      // getAll blocks until the file has loaded, so with preload set the first later read does not
      // wait.
      if (preload) preferences.all
    }
  }

  fun instance(name: String): SharedPreferences = context.getSharedPreferences(name, mode)

  /**
   * getString is nullable in the platform API; the elvis makes this return non-null.
   */
  fun getString(key: String, defaultValue: String): String = preferences.getString(key, defaultValue) ?: defaultValue

  fun get(key: String, defaultValue: String) = getString(key, defaultValue)

  fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

  fun getBoolean(key: String, defaultValue: Boolean) = preferences.getBoolean(key, defaultValue)

  fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

  fun getLong(key: String, defaultValue: Long) = preferences.getLong(key, defaultValue)

  fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

  fun remove(key: String) = preferences.edit().remove(key).apply()
}
