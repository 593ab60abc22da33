/*
 * Runs the share-contact screen against the test API server, the Firebase database and shadowed
 * Bluetooth. Beacon sightings list nearby users, ticked users get contact requests written under
 * contact-sharing, and the screen advertises the user's own auxiliary id. An incoming request
 * opens a dialog to allow, postpone or block. A value listener mirrors the whole contact-sharing
 * tree into tree, so at can read any node without waiting. Every opened screen is recorded and
 * torn down after each test.
 */
package com.eltero.activities

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.databinding.DataBindingUtil
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import com.eltero.binding.UserItemBinding
import com.eltero.camper.R
import com.eltero.data.ApiTest
import com.eltero.data.ContactRepository
import com.eltero.data.UserRepository
import com.eltero.util.PreferenceStore
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.JsonParser
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Share contact as Maya (auxiliary id 117) drives it; Theo is 204, Priya (already a contact) 318. */
class ShareContactTest : ApiTest() {
    /**
     * Every request and block the feature writes sits under this node.
     */
    private val root = FirebaseDatabase.getInstance().getReference("contact-sharing")
    private var tree: Any? = null

    @Before
    fun loggedIn() {
        // Each test starts from an empty node, so requests and blocks from earlier tests do not
        // carry over.
        root.removeValue()
        root.addValueEventListener(object : ValueEventListener {
            // Keeps the latest snapshot as nested maps, or null when the node is empty.
            override fun onDataChange(snapshot: DataSnapshot) { tree = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        // sight needs exactly one ranging notifier, so each test must get a BeaconManager that has
        // no notifiers from earlier activities.
        fresh(BeaconManager::class.java, "sInstance")
        // A device with Bluetooth LE switched on, and location granted
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        login()
        // Fetches the profile with the force flag set, so the stored "user_profile" that the
        // advertising test edits is present.
        await(UserRepository.getInstance().getUserProfile(context, true))
    }

    /** The node at [path] under contact-sharing. */
    private fun at(vararg path: String) = path.fold(tree) { node, key -> (node as Map<*, *>?)?.get(key) }

    /**
     * Each screen opened, so close can end them even when a test fails midway.
     */
    private val opened = mutableListOf<ActivityController<ShareContactActivity>>()

    /**
     * settle lets the screen's startup work finish before the test goes on.
     */
    private fun screen() = Robolectric.buildActivity(ShareContactActivity::class.java).setup().also { opened += it; settle() }

    private fun open() = screen().get()

    /**
     * Shuts each screen down in the order Android uses when an activity closes.
     */
    @After
    fun close() = opened.forEach { it.pause().stop().destroy() }

    /** A beacon as the activity advertises an auxiliary id: its low 16 bits in hex as the major. */
    private fun beacon(auxiliaryId: Int) = Beacon.Builder().setId1("1d44ddec-0ad8-4e1e-abab-1de93b948f88")
            .setId2(String.format("0x%04x", auxiliaryId)).setId3("0").build()

    /**
     * Hands the beacons straight to the single ranging notifier the activity registered, as if a
     * scan had found them; single fails if there is none or more than one. Id 204 is sent as major
     * 0x00cc.
     */
    private fun sight(activity: ShareContactActivity, vararg auxiliaryIds: Int) = BeaconManager.getInstanceForApplication(activity)
            .rangingNotifiers.single().didRangeBeaconsInRegion(auxiliaryIds.map { beacon(it) }.toMutableList(), Region("myRangingUniqueId", null, null, null))

    /** Waits for [count] rows and lays them out. */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        // The adapter fills asynchronously from the sighting.
        await { list.adapter!!.itemCount == count }
        settle()
        // RecyclerView creates row views only in a layout pass, so it is measured and then laid
        // out at a fixed 480×800.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Reads the name through the row's data binding rather than searching by view id.
     */
    private fun name(row: View) = DataBindingUtil.getBinding<UserItemBinding>(row)!!.nameText.text.toString()

    /**
     * Waits for the server's contact list and keeps each entry's firstName, in the order the
     * server returns them.
     */
    private fun contactNames() = await(ContactRepository.getInstance().getContacts(context)).map { it.firstName }

    /**
     * Writes a request from 204 into 117's requests, keyed by the sender's id with a timestamp, as
     * the other device would.
     */
    private fun theoAsks() = FirebaseDatabase.getInstance().getReference("contact-sharing/117/requests")
            .updateChildren(mapOf("204" to System.currentTimeMillis()))

    @Test
    fun sightedUserIsListedAndSentARequest() {
        val activity = open()
        // 318 is already a contact, so only 204 should produce a row.
        sight(activity, 204, 318)
        val row = rows(activity.findViewById(R.id.speaker_recycler_view)!!, 1).single()
        assertEquals("Theo Lindqvist", name(row))

        val send = activity.findViewById<View>(R.id.fab)!!
        // Sending with nothing ticked only shows the hint toast.
        send.performClick()
        assertEquals("Select one or more users to share info with.", ShadowToast.getTextOfLatestToast())
        row.findViewById<CheckBox>(R.id.user_selected_checkbox)!!.performClick()
        send.performClick()
        assertEquals("Contact requests sent.", ShadowToast.getTextOfLatestToast())
        // The request lands under the recipient's id 204, keyed by the sender's id 117.
        assertEquals(setOf("117"), (at("204", "requests") as Map<*, *>).keys)
    }

    @Test
    fun ownAuxiliaryIdIsAdvertisedAsTheMajor() {
        val profile = JsonParser.parseString(PreferenceStore.get("user_profile", "")).asJsonObject
        // Sets AuxiliaryId before the screen opens, so it advertises 4660, which is 0x1234.
        PreferenceStore.putString("user_profile", profile.apply { addProperty("AuxiliaryId", 4660) }.toString())
        open()
        val data = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeAdvertiser).lastAdvertisingData
        // The payload after the company id: 02 15, the 16-byte UUID, then the major
        assertEquals(4660, Identifier.fromBytes(data.manufacturerSpecificData[0x004C], 18, 20, false).toInt())
    }

    @Test
    fun tickStaysOnTheSelectedUserWhenASightingReordersTheList() {
        // Theo, whose contact is Maya, sees Priya and ticks her; Jonah, seen next, is listed first.
        assertEquals("", call<String> { UserRepository.getInstance().login("theo.lindqvist@example.com", "Lantern-42", it, context) }.value)
        await(UserRepository.getInstance().getUserProfile(context, true))
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.speaker_recycler_view)!!
        sight(activity, 318)
        rows(list, 1).single().findViewById<CheckBox>(R.id.user_selected_checkbox)!!.performClick()
        // Sighting 425 puts its user above 318, so the tick must follow 318's row to position 1
        // rather than stay at position 0.
        sight(activity, 425)
        val rows = rows(list, 2)
        assertEquals(listOf("Jonah Whitfield", "Priya Ramaswamy"), rows.map { name(it) })
        assertEquals(listOf(false, true), rows.map { it.findViewById<CheckBox>(R.id.user_selected_checkbox)!!.isChecked })
    }

    @Test
    fun aReturnToTheScreenKeepsOneAdvertisementAndAClosedScreenHearsNoRequests() {
        val screen = screen()
        // The round trip through stop and restart must not start a second advertisement, so the
        // count stays 1.
        screen.pause().stop().restart().resume()
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeAdvertiser).advertisementRequestCount)

        // destroy returns the controller, and removing it keeps close from destroying it a second
        // time.
        opened.remove(screen.pause().stop().destroy())
        theoAsks()
        settle()
        // With the screen destroyed, a new request opens no dialog, so its database listener has
        // ended.
        assertNull(ShadowDialog.getLatestDialog())
    }

    /** Opens the activity, lets Theo ask, and answers the contact request dialog with [button]. */
    private fun answer(button: Int): AlertDialog {
        open()
        theoAsks()
        await { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(button).performClick()
        // Lets the database writes and any follow-up dialog run before the caller checks them.
        settle()
        return dialog
    }

    @Test
    fun allowAddsTheContactAndRemovesTheRequest() {
        answer(DialogInterface.BUTTON_POSITIVE)
        // Allowing deletes 117's whole node, since the request was its only entry, and the new
        // contact is appended last.
        await { at("117") == null }
        assertEquals(listOf("Priya", "Jonah", "Theo"), contactNames())
    }

    @Test
    fun notNowRemovesTheRequestAndASeenIdAsksNoMore() {
        val dialog = answer(DialogInterface.BUTTON_NEUTRAL)
        // Not now removes the request at once, so no await is needed.
        assertNull(at("117"))
        theoAsks()
        settle()
        // The latest dialog is still the answered one, so a repeated request from an id already
        // seen opens none.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertEquals(listOf("Priya", "Jonah"), contactNames())
    }

    @Test
    fun blockRemovesTheRequestAndBlocksLaterOnes() {
        answer(DialogInterface.BUTTON_NEGATIVE)
        // Block first asks for confirmation in a second dialog.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertNull(at("117", "requests"))
        // Blocks are stored under the blocker's node, keyed by the blocked user's id.
        assertEquals(setOf("204"), (at("117", "blocks") as Map<*, *>).keys)

        open()
        theoAsks()
        settle()
        // A new screen with the block stored ignores the new request from 204, so the confirmation
        // stays the latest dialog.
        assertSame(confirm, ShadowDialog.getLatestDialog())
        assertEquals(listOf("Priya", "Jonah"), contactNames())
    }
}
