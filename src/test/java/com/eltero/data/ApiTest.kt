/*
 * Base class for data-layer tests that run against a local ApiServer reading files under
 * stubs/api. Before each test it starts the server, stores its loopback address as the API base
 * URL and clears the repository and database singletons by reflection. After each test it stops
 * the server. Subclasses drive asynchronous repository calls to completion with the await, call
 * and io helpers, which pump the Robolectric main looper until a result or error arrives.
 */
package com.eltero.data

import android.content.Context
import android.os.Looper
import com.eltero.callbacks.Callback
import com.eltero.data.local.DatabaseHelper
import com.eltero.stub.ApiServer
import com.eltero.util.PreferenceStore
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

const val MAYA = "maya.okafor@example.com"

/**
 * Base of the data-layer tests: each test gets the API stand-in on a loopback port, the app's
 * setting pointing at it, and repositories and database as a freshly started process has them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ApiTest {
    private val server = ApiServer(File("stubs/api"))
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startApi() {
        // online() reads the port the server actually listens on from server.port.
        server.start(0)
        online()
        // Each field name must match the class's static singleton field; after a rename
        // getDeclaredField throws before any test body runs.
        for ((type, field) in listOf(ScheduleRepository::class.java to "sharedInstance",
                SponsorsRepository::class.java to "instance", DatabaseHelper::class.java to "instance")) {
            fresh(type, field)
        }
    }

    @After
    fun stopApi() = server.stop()

    fun online() = PreferenceStore.putString(RequestManager.API_BASE_URL, "http://127.0.0.1:${server.port}")

    /** Points the app at a closed port, so every request fails. */
    fun offline() = PreferenceStore.putString(RequestManager.API_BASE_URL, "http://127.0.0.1:1")

    /** Drops a singleton, as a new process would not have it yet. */
    fun fresh(type: Class<*>, field: String) = type.getDeclaredField(field).run {
        // Required to write private fields; set with a null receiver only works because these
        // fields are static.
        isAccessible = true
        set(null, null)
    }

    /** Runs the main looper, where Volley and observeOn(mainThread) deliver, until [done] holds. */
    fun await(done: () -> Boolean) {
        // Ten-second limit; check throws IllegalStateException "Timed out", so a request that
        // never answers fails the test instead of hanging it.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            // Idling runs every queued main-looper task; the short sleep gives background threads
            // time to post more work.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Lets work already started on background threads finish and deliver. */
    fun settle() {
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Subscribes and records either outcome, then waits for one; an error is rethrown in the test
     * thread so the test fails with the real cause.
     */
    fun <T> await(single: Single<T>): T {
        var value: T? = null
        var error: Throwable? = null
        single.subscribe({ value = it }, { error = it })
        await { value != null || error != null }
        error?.let { throw it }
        return value!!
    }

    /**
     * Maps completion to a true value so the Single overload can wait on it.
     */
    fun await(completable: Completable) = await(completable.toSingleDefault(true))

    class Result<T> : Callback<T> {
        var value: T? = null
        var error: String? = null
        override fun onSuccess(result: T) { value = result }
        override fun onError(message: String) { error = message }
    }

    /**
     * Passes a Result as the callback and waits until onSuccess or onError has stored something; a
     * success carrying null would keep waiting until the timeout.
     */
    fun <T> call(request: (Callback<T>) -> Unit): Result<T> {
        val result = Result<T>()
        request(result)
        await { result.value != null || result.error != null }
        return result
    }

    /** Runs database work off the main thread, as Room requires. */
    fun <T : Any> io(work: () -> T): T = Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet()

    /**
     * Logs in through the real request path and asserts the success value; on error the value
     * stays null and the assertion fails.
     */
    fun login() = assertEquals("", call<String> {
        UserRepository.getInstance().login(MAYA, "Campfire-2026", it, context)
    }.value)
}
