/*
 * Fetches sponsors grouped by level name, then clears the singleton and goes offline, and expects
 * the identical map from the saved copy.
 */
package com.eltero.data

import com.eltero.model.Sponsor
import org.junit.Assert.assertEquals
import org.junit.Test

class SponsorsRepositoryTest : ApiTest() {

    /**
     * Reduces each level's sponsors to names, so comparing maps checks both the grouping and the
     * order within each level.
     */
    private fun sponsors() = call<Map<String, List<Sponsor>>> { SponsorsRepository.getOrCreate().fetchSponsors(context, it) }
        .value!!.mapValues { level -> level.value.map { it.name } }

    @Test
    fun sponsorsAreGroupedByLevelInOrderAndServedFromTheSavedCopyWhenTheApiFails() {
        val byLevel = sponsors()
        assertEquals(listOf("Gulfwind Software", "Palmetto Labs"), byLevel["Pioneer"])
        assertEquals(listOf("Harborlight Health", "Coquina Digital"), byLevel["Explorer"])
        assertEquals(setOf("Pioneer", "Explorer", "Scout", "Patron", "Media"), byLevel.keys)
        fresh(SponsorsRepository::class.java, "instance")
        offline()
        assertEquals(byLevel, sponsors())
    }
}
