/*
 * Shares the user's contact over Bluetooth beacons: the activity advertises a beacon whose major
 * carries the user's auxiliaryId, ranges nearby beacons through an AltBeacon BeaconManager and
 * hands them, with the user's saved contact ids, to a NearbyContactsFragment found by tag. At the
 * same time it listens to the user's contact-sharing requests and blocks in Firebase Realtime
 * Database, fetches profiles for new requesters and asks in a dialog whether to allow, skip or
 * block each one. onCreate must parse the stored profile before the Firebase listeners and the
 * contact load run, because their paths and results key on its auxiliaryId. In onStart,
 * advertising waits for location permission on API 23 and up, and a refused Bluetooth prompt ends
 * the activity.
 */
package com.eltero.activities

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.eltero.camper.R
import com.eltero.data.ContactRepository
import com.eltero.fragments.NearbyContactsFragment
import com.eltero.model.UserProfile
import com.eltero.util.PreferenceStore

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.util.extensions.hide
import io.util.extensions.toast

import java.nio.ByteBuffer
import java.util.Calendar
import java.util.UUID

import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.BeaconTransmitter
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region

/**
 * Each of these properties calls findViewById on every access, so nothing is cached between uses.
 */
private val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
private val Activity.scanning_progress_bar: ProgressBar get() = findViewById(R.id.scanning_progress_bar)
private val Activity.scanning_progress_text: TextView get() = findViewById(R.id.scanning_progress_text)

class ShareContactActivity : AppCompatActivity(), BeaconConsumer {
    // Set in onCreate from stored JSON; its auxiliaryId names the Firebase paths and becomes the
    // advertised major.
    private lateinit var selfProfile: UserProfile
    private lateinit var beaconParser: BeaconParser
    // Nullable so onDestroy can clear it, after which the safe calls in onBeaconServiceConnect do
    // nothing.
    private var beaconManager: BeaconManager? = null
    private var beaconTransmitter: BeaconTransmitter? = null
    // Ids that have already been shown a request dialog. Entries are only added, so for the life
    // of this activity each requester is prompted at most once, even after the request is removed
    // or left in place.
    private val pendingRequestIds = mutableSetOf<Int>()
    // Filled by loadContacts and passed to the fragment, so it can tell known contacts from new
    // ones.
    private val contactIds = mutableSetOf<Int>()
    // Mirrors the keys under the user's blocks node; the requests listener skips any id found
    // here.
    private val blockedIds = mutableSetOf<Int>()
    private var blocksListener: ValueEventListener? = null
    private var requestsListener: ValueEventListener? = null

    companion object {
        private val TAG = ShareContactActivity::class.java.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_share_contact)
        setSupportActionBar(toolbar)

        with(supportActionBar) {
            this?.title = "Share Your Contact Info"
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        scanning_progress_bar.indeterminateDrawable.setColorFilter(Color.parseColor("#61ADBB"), PorterDuff.Mode.SRC_IN)

        // The parser is registered with the manager here and reused by the transmitter in
        // startAdvertising, so the beacon sent and the beacons ranged share one layout.
        val beaconLayout = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"
        beaconParser = BeaconParser().setBeaconLayout(beaconLayout)
        beaconManager = BeaconManager.getInstanceForApplication(this)
        beaconManager!!.beaconParsers.add(beaconParser)
        // Binding starts the beacon service; AltBeacon calls onBeaconServiceConnect once it
        // connects, and ranging begins there.
        beaconManager!!.bind(this)

        // The profile must be parsed before listenToFirebase and loadContacts below, since both
        // use selfProfile.auxiliaryId.
        val selfProfileJson = PreferenceStore.get("user_profile", "")
        selfProfile = Gson().fromJson<UserProfile>(selfProfileJson, UserProfile::class.java)

        // Later callbacks look this fragment up by its tag; if it is not found, their results are
        // dropped.
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.container, NearbyContactsFragment(), NearbyContactsFragment.tag())
                .commit()

        listenToFirebase()
        loadContacts()
    }

    // The repository query runs on the io scheduler and the result is handled on the main thread,
    // where the fragment is touched. Errors are only logged, leaving contactIds unchanged.
    private fun loadContacts() {
        ContactRepository.getInstance()
                .getContacts(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    Log.d(javaClass.name, "Error loading contacts: " + it.message)
                }, onSuccess = {
                    it.forEach {
                        // Contacts are keyed by auxiliaryId, the same number that beacons carry as
                        // their major.
                        contactIds.add(it.auxiliaryId)
                    }
                    val fragment = supportFragmentManager.findFragmentByTag(NearbyContactsFragment.tag())
                    if (fragment is NearbyContactsFragment) {
                        fragment.setContacts(contactIds)
                    }
                })
    }

    // Runs on each start, so returning to the activity re-checks permission and restarts
    // advertising.
    override fun onStart() {
        super.onStart()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("This app needs location access")
                builder.setMessage("Please grant location access so this app can detect beacons.")
                builder.setPositiveButton(android.R.string.ok, null)
                builder.setOnDismissListener(DialogInterface.OnDismissListener {
                    // The permission request is made when the explanation dialog is dismissed,
                    // whether by OK or by back, and its result arrives in
                    // onRequestPermissionsResult under code 42.
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 42)
                })
                builder.show()
                // Returning here leaves advertising to the permission callback, which starts it
                // only when access is granted.
                return
            }
        }

        startAdvertising()
    }

    override fun onDestroy() {
        // Advertising stops, the manager unbinds and the database listeners are removed before
        // super.onDestroy. Nulling the fields makes later safe-call uses no-ops.
        beaconTransmitter?.stopAdvertising()
        beaconTransmitter = null
        beaconManager?.unbind(this)
        beaconManager = null
        FirebaseDatabase.getInstance().getReference("contact-sharing/${selfProfile.auxiliaryId}/blocks").removeEventListener(blocksListener!!)
        FirebaseDatabase.getInstance().getReference("contact-sharing/${selfProfile.auxiliaryId}/requests").removeEventListener(requestsListener!!)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode) {
            42 -> {
                // An empty grantResults means the request was interrupted; it is handled as a
                // denial, so advertising does not start from this path.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Functionality limited")
                    builder.setMessage("Since location access has not been granted, this app will not be able to discover beacons when in the background.")
                    builder.setPositiveButton(android.R.string.ok, null)
                    builder.show()
                } else {
                    Log.d(javaClass.name, "Location permission granted.")
                    startAdvertising()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Code 88 is the Bluetooth enable prompt from checkBluetooth. Every result other than 88
        // with RESULT_OK, including a refused prompt, shows the toast and finishes the activity.
        if (requestCode == 88 && resultCode == Activity.RESULT_OK) {
            startAdvertising()
        } else {
            toast("Bluetooth is required to share contacts.")
            finish()
        }
    }

    fun hideScanningIndicator() {
        scanning_progress_bar.hide()
        scanning_progress_text.hide()
    }

    private fun listenToFirebase() {
        // Each change replaces blockedIds with the full current set of keys, so an unblock in the
        // database drops the id here too. Keys are parsed as integers.
        blocksListener = FirebaseDatabase.getInstance().getReference("contact-sharing/${selfProfile.auxiliaryId}/blocks").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                blockedIds.clear()

                for (profileSnapshot in snapshot.children) {
                    blockedIds.add(Integer.parseInt(profileSnapshot.key))
                }
            }

            override fun onCancelled(ex: DatabaseError) {
                Log.e(javaClass.name, "Error listening to blocks: " + ex.message, ex.toException())
            }
        })

        requestsListener = FirebaseDatabase.getInstance().getReference("contact-sharing/${selfProfile.auxiliaryId}/requests").addValueEventListener(object : ValueEventListener {
            // Builds a map of requester id to stored value holding only requests not yet prompted
            // and not blocked. For children "12" and "34" with 12 already pending, only "34" is
            // passed on.
            override fun onDataChange(snapshot: DataSnapshot) {
                val requestIds = mutableMapOf<String, Long>()

                for (request in snapshot.children) {
                    if (pendingRequestIds.contains(Integer.parseInt(request.key))
                            || blockedIds.contains(Integer.parseInt(request.key))) {
                        Log.d(javaClass.name, "Request already processed or contact is blocked: " + Integer.parseInt(request.key))
                        continue
                    }
                    requestIds[request.key] = request.value as Long
                }

                // An empty map skips the network fetch, which happens each time a request is
                // removed and the listener fires again.
                if (requestIds.isNotEmpty()) {
                    processRequests(requestIds)
                }
            }

            override fun onCancelled(ex: DatabaseError) {
                Log.e(javaClass.name, "Error listening to requests. " + ex.message, ex.toException())
            }
        })
    }

    private fun processRequests(contactRequests: Map<String, Long>) {
        Log.d(javaClass.name, "processRequests()")

        // Request keys are converted to integer ids for the lookup. The profiles come back on the
        // main thread and each gets its own dialog, so several requests stack several dialogs.
        ContactRepository.getInstance()
                .fetchUserInfosAuxiliary(contactRequests.keys.mapTo(mutableSetOf(), { Integer.parseInt(it) }), this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    Log.e(javaClass.name, "Error getting user infos: " + it.message, it)
                }, onSuccess = { contactResponse ->
                    Log.d(javaClass.name, "User infos loaded: " + contactResponse)
                    contactResponse.forEach {
                        showNextDialog(it)
                    }
                })
    }

    private fun showNextDialog(userProfile: UserProfile) {
        Log.d(javaClass.name, "showNextDialog(): $userProfile")
        // The id is marked before the dialog is shown, so a dialog that fails to show still keeps
        // the id from being prompted again.
        pendingRequestIds.add(userProfile.auxiliaryId)
        try {
            val message = "Allow ${userProfile.fullName} to share their Example Event App contact information with you?"
            AlertDialog.Builder(this)
                    .setTitle("Contact Request")
                    .setMessage(message)
                    .setNegativeButton("Block") { _, _ ->
                        showBlockDialog(userProfile)
                    }
                    .setNeutralButton("Not now") { _, _ ->
                        removeRequest(userProfile.auxiliaryId, selfProfile.auxiliaryId)
                    }
                    .setPositiveButton("Allow") { _, _ ->
                        ContactRepository.getInstance()
                                .postContact(UUID.fromString(userProfile.userId), "", this)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeBy(onComplete = {
                                    removeRequest(userProfile.auxiliaryId, selfProfile.auxiliaryId)
                                }, onError = {
                                    Log.e(javaClass.name, "Error adding contact: " + it.message, it)
                                    toast("Error accepting contact request. Please try again later.")
                                })
                    }
                    .show()
        } catch (badToken: WindowManager.BadTokenException) {
            // show throws BadTokenException when the activity's window is no longer valid; the
            // error is logged and the dialog is skipped.
            Log.e(javaClass.name, badToken.message as String, badToken)
        }
    }

    // A second, confirming dialog; cancelling it leaves the request in the database, but the id
    // stays in pendingRequestIds, so it is not prompted again here.
    private fun showBlockDialog(userProfile: UserProfile) {
        val message = "Are you sure you want to block ${userProfile.fullName}? They will no longer be able to send you contact requests."
        AlertDialog.Builder(this)
                .setTitle("Block User")
                .setMessage(message)
                .setPositiveButton("Block") { _, _ ->
                    blockContact(userProfile.auxiliaryId, selfProfile.auxiliaryId)
                }
                .setNegativeButton(android.R.string.cancel, NoOpClickListener)
                .show()
    }

    // The request is deleted and the block is written as the current time in epoch milliseconds
    // under the requester's id. The block write triggers the blocks listener, which refills
    // blockedIds.
    private fun blockContact(contactId: Int, selfId: Int) {
        removeRequest(contactId, selfId)
        FirebaseDatabase.getInstance().getReference("contact-sharing/$selfId/blocks").updateChildren(mapOf(contactId.toString() to Calendar.getInstance().time.time))
    }

    // Deleting the child fires the requests listener again with the remaining requests.
    private fun removeRequest(contactId: Int, selfId: Int) {
        Log.d(javaClass.name, "removeContactRequestFromFirebase() contactId: " + contactId)

        FirebaseDatabase.getInstance()
                .getReference("contact-sharing/$selfId/requests")
                .child(contactId.toString())
                .removeValue()
    }

    // A device without an adapter finishes the activity. An adapter that is off launches the
    // system enable prompt with code 88, and onActivityResult restarts advertising only on
    // RESULT_OK.
    private fun checkBluetooth() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            toast("Bluetooth not supported on this device.")
            finish()
            return
        }

        if (!bluetoothAdapter.isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, 88)
        }
    }

    // Called from onStart, after location permission is granted and after Bluetooth is enabled.
    private fun startAdvertising() {
        checkBluetooth()

        // ByteBuffer writes big-endian and toShort keeps only the low 16 bits, so auxiliaryId 300
        // becomes bytes 01 2C and major "012c", and 70000 (0x11170) is sent as 0x1170.
        val major = ByteBuffer.allocate(2).putShort(selfProfile.auxiliaryId.toShort()).array()
        val majorString = bytesToHex(byteArrayOf(major[0], major[1]))

        val beacon = Beacon.Builder()
                .setId1("1d44ddec-0ad8-4e1e-abab-1de93b948f88")
                .setId2("0x" + majorString) // major
                .setId3("")
                .setManufacturer(0x004C)
                .setTxPower(-59)
                .build()

        Log.d(javaClass.name, "Broadcasting major: " + majorString + ", AuxiliaryId: " + selfProfile.auxiliaryId)
        // A start after the first (on each onStart, or after the Bluetooth prompt) replaces the
        // running transmitter, so that one stops first.
        beaconTransmitter?.stopAdvertising()
        // The transmitter uses the application context.
        beaconTransmitter = BeaconTransmitter(applicationContext, beaconParser)
        beaconTransmitter!!.startAdvertising(beacon, AdvertiseStatusCallback())
    }

    private fun bytesToHex(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (b in bytes) {
            // A negative byte is formatted as its unsigned value, so auxiliaryId 255 gives bytes
            // 00 FF and the string "00ff"; two digits per byte keep the major at four hex
            // characters.
            sb.append(String.format("%02x", b))
        }
        return sb.toString()
    }

    override fun onBeaconServiceConnect() {
        // Only non-empty range results reach the fragment.
        beaconManager?.addRangeNotifier(object : RangeNotifier {
            override fun didRangeBeaconsInRegion(beacons: MutableCollection<Beacon>, region: Region) {
                if (beacons.isNotEmpty()) {
                    val fragment = supportFragmentManager.findFragmentByTag(NearbyContactsFragment.tag())
                    if (fragment is NearbyContactsFragment) {
                        fragment.onBeaconsDiscovered(beacons)
                    }
                }
            }
        })

        try {
            // Null identifiers put no constraint on the region, so ranging reports every beacon
            // the manager's parsers decode.
            beaconManager?.startRangingBeaconsInRegion(Region("myRangingUniqueId", null, null, null))
        } catch (e: RemoteException) {
            Log.e(javaClass.name, "Error while starting beacon ranging. " + e.message, e)
        }
    }

    // A listener that does nothing; the Cancel button only closes the dialog.
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }

    // A nested class without inner, so it holds no reference to the activity. It only logs the
    // outcome; a failed start is not retried.
    private class AdvertiseStatusCallback : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
            Log.d(javaClass.name, "Advertisement start succeeded.")
        }

        override fun onStartFailure(errorCode: Int) {
            // The error codes are constants inherited from AdvertiseCallback; any other code falls
            // through to the generic message.
            when (errorCode) {
                ADVERTISE_FAILED_ALREADY_STARTED -> {
                    Log.e(javaClass.name, "Failed to start advertising as the advertising is already started.")
                }
                ADVERTISE_FAILED_DATA_TOO_LARGE -> {
                    Log.e(javaClass.name, "Failed to start advertising as the advertise data to be broadcasted is larger than 31 bytes.")
                }
                ADVERTISE_FAILED_FEATURE_UNSUPPORTED -> {
                    Log.e(javaClass.name, "This feature is not supported on this platform.")
                }
                ADVERTISE_FAILED_INTERNAL_ERROR -> {
                    Log.e(javaClass.name, "Operation failed due to an internal error.")
                }
                ADVERTISE_FAILED_TOO_MANY_ADVERTISERS -> {
                    Log.e(javaClass.name, "Failed to start advertising because no advertising instance is available.")
                }
                else -> Log.e(javaClass.name, "There was unknown error during advertising start.")
            }
        }
    }
}
