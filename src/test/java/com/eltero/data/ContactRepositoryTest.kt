/*
 * Exercises ContactRepository's Rx calls after login: listing, adding a contact by user id with a
 * memo, changing and deleting that memo and contact, and looking up user info for a set of ids.
 * Each step re-reads the list, so the checks depend on the server keeping changes between
 * requests.
 */
package com.eltero.data

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.UUID

class ContactRepositoryTest : ApiTest() {
    private val contacts = ContactRepository.getInstance()

    private fun list() = await(contacts.getContacts(context))

    @Test
    fun contactsAreListedPostedCommentedAndDeleted() {
        login()
        assertEquals(listOf("Priya", "Jonah"), list().map { it.firstName })
        await(contacts.postContact(UUID.fromString("a81d4e07-2c95-4f3b-b6e8-0d7c3f9a2e15"), "Met at the fire pit", context))
        val theo = list().single { it.firstName == "Theo" }
        assertEquals("Met at the fire pit", theo.memo)
        await(contacts.putContact(theo.sharedContactId, "Canoe trip in May", context))
        assertEquals("Canoe trip in May", list().single { it.firstName == "Theo" }.memo)
        await(contacts.deleteContact(theo.sharedContactId, context))
        assertEquals(listOf("Priya", "Jonah"), list().map { it.firstName })
    }

    @Test
    fun putAndDeleteWithABadIdFailWithoutARequest() {
        // test() subscribes at once and checks immediately, so these bad ids must fail with
        // IndexOutOfBoundsException without waiting on any response.
        contacts.putContact(0, "memo", context).test().assertError(IndexOutOfBoundsException::class.java)
        contacts.deleteContact(null, context).test().assertError(IndexOutOfBoundsException::class.java)
    }

    @Test
    fun userInfosForASetOfIds() {
        login()
        // Two ids must return two users; their order is not checked.
        val infos = await(contacts.fetchUserInfosAuxiliary(setOf(204, 318), context))
        assertEquals(setOf("Theo", "Priya"), infos.map { it.firstName }.toSet())
    }
}
