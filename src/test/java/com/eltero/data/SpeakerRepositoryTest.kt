/*
 * Checks that SpeakerRepository loads all speakers and records when it cached them, serves a
 * single speaker by id, and answers a second request without queuing any Volley request.
 */
package com.eltero.data

import com.android.volley.RequestQueue
import com.eltero.model.Speaker
import com.eltero.util.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.atomic.AtomicInteger

class SpeakerRepositoryTest : ApiTest() {

    @Test
    fun speakersAreFetchedStoredAndNotFetchedAgainWithinTwoHours() {
        val speakersRepo = SpeakerRepository.getOrCreate()
        var speakers: List<Speaker> = emptyList()
        val subscription = speakersRepo.getSpeakers(context).subscribe { speakers = it }
        // The cached-date read defaults to 1, so any value above 1 shows a timestamp was written.
        await { speakers.size == 5 && PreferenceStore.getLong("speakers_cached_date", 1) > 1 }
        subscription.dispose()
        assertEquals("Nadia Ferreira", speakersRepo.getSpeaker("nadia.ferreira", context).blockingFirst().fullName)

        val requests = AtomicInteger()
        // Counts requests queued on the app's shared Volley queue during the second load; zero
        // means the list came from storage.
        val counter = RequestQueue.RequestEventListener { _, event ->
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) requests.incrementAndGet()
        }
        val queue = RequestManager.getInstance(context).requestQueue
        queue.addRequestEventListener(counter)
        assertEquals(5, speakersRepo.getSpeakers(context).blockingFirst().size)
        queue.removeRequestEventListener(counter)
        assertEquals(0, requests.get())
    }
}
