/*
 * Starts crash reporting and then the app's preference store when the Application is created.
 * Crashlytics is set up through Fabric with a core that is explicitly enabled. The store is built
 * in private mode, named after the package, with persisted values preloaded.
 */
package com.eltero

import android.app.Application
import android.content.Context
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.eltero.util.PreferenceStore
import io.fabric.sdk.android.Fabric

class App : Application() {

  companion object {

    private val TAG = App::class.java.name
  }

  override fun onCreate() {
    super.onCreate()
    initCrashlytics()
    initConfig()
  }

  private fun initCrashlytics() {
    val crashlyticsCore =
        CrashlyticsCore
            .Builder()
            .disabled(false)
            .build()

    Fabric.with(this, Crashlytics
        .Builder()
        .core(crashlyticsCore)
        .build())
  }

  private fun initConfig() {
    PreferenceStore.Builder()
        .with(this)
        .cacheMode(Context.MODE_PRIVATE)
        .name(packageName)
        .preloadPersisted(true)
        .build()
  }
}
