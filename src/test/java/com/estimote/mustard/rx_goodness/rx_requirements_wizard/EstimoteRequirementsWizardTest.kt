/*
 * Drives the phone wizard end to end under Robolectric. Each relay that RxActivityResult starts is
 * built from the caller's record and answered as the user would answer it. Device state is set
 * through shadows: permission, Bluetooth adapter and location. Spells that read that state
 * afterwards see what the user's answer would leave. The tests cover the all-met and none-met
 * runs, the rationale dialog and an interrupted permission request.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.widget.TextView

import com.estimote.mustard.R
import com.estimote.mustard.rx_goodness.rx_activity_result.RxResultActivity
import com.estimote.mustard.rx_goodness.rx_activity_result.createStartedRelay

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EstimoteRequirementsWizardTest {

    private val app = RuntimeEnvironment.getApplication()
    private val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val wizard = RequirementsWizardFactory.createEstimoteRequirementsWizard()

    /**
     * All three parts are set explicitly, and the permission is denied rather than just left
     * ungranted.
     */
    private fun setDevice(permissionGranted: Boolean, bluetoothOn: Boolean, locationOn: Boolean) {
        if (permissionGranted) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        else shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(bluetoothOn)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(locationOn)
    }

    /** The relay that the wizard started last, and what the relay started for a result. */
    private fun nextRelay(): Pair<RxResultActivity, Intent> {
        // The relay started most recently from either the caller or the application context.
        val relay = createStartedRelay(caller)
        return relay to shadowOf(relay).nextStartedActivityForResult.intent
    }

    /** Runs RequestPermissionActivity from the relay's intent and answers its request as the user would. */
    private fun answerPermissionRequest(granted: Boolean) {
        val (relay, intent) = nextRelay()
        // Runs RequestPermissionActivity from the relay's intent. The rationale flag is not set,
        // so create makes the request at once.
        val activity = Robolectric.buildActivity(RequestPermissionActivity::class.java, intent).create().get()
        val request = shadowOf(activity).lastRequestedPermission
        // Keeps Bluetooth and location off, so the next two spells still start their activities.
        setDevice(granted, bluetoothOn = false, locationOn = false)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        // The activity finishes once it has the answer.
        assertTrue(activity.isFinishing)
        // Passes the activity's result code back through the relay, where wasPermissionGranted
        // turns it into the spell's result.
        shadowOf(relay).receiveResult(intent, shadowOf(activity).resultCode, null)
    }

    /**
     * Answers the permission request, then the Bluetooth enable request, then the location
     * settings screen, in the wizard's order. Each next relay exists only after the previous
     * answer, because the spells run in sequence.
     */
    private fun runWithNothingMet(grant: Boolean, bluetoothResult: Int, locationOnAfterSettings: Boolean): List<Requirement> {
        setDevice(permissionGranted = false, bluetoothOn = false, locationOn = false)
        val observer = wizard.fulfillRequirements(caller).test()

        answerPermissionRequest(grant)

        val (bluetoothRelay, enableIntent) = nextRelay()
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enableIntent.action)
        shadowOf(bluetoothRelay).receiveResult(enableIntent, bluetoothResult, null)

        val (settingsRelay, settingsIntent) = nextRelay()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settingsIntent.action)
        // The location spell reads the location state after the settings screen returns. The state
        // must therefore be set before that result is delivered.
        setDevice(grant, bluetoothResult == Activity.RESULT_OK, locationOnAfterSettings)
        // RESULT_CANCELED is always sent, because the location spell ignores the code and only
        // checks the state.
        shadowOf(settingsRelay).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null)

        return observer.assertComplete().values().single()
    }

    @Test
    fun allRequirementsMetEmitsEmptyListAndStartsNoActivity() {
        setDevice(permissionGranted = true, bluetoothOn = true, locationOn = true)

        wizard.fulfillRequirements(caller).test().assertValue(emptyList())
        // With everything met, no spell starts an activity.
        assertNull(shadowOf(caller).nextStartedActivity)
    }

    @Test
    fun noneMetThenUserFulfilsEachInTurn() {
        assertEquals(emptyList<Requirement>(),
                runWithNothingMet(grant = true, bluetoothResult = Activity.RESULT_OK, locationOnAfterSettings = true))
    }

    @Test
    fun noneMetAndUserRefusesEachReportsAllThreeInOrder() {
        assertEquals(listOf(Requirement.LOCATION_PERMISSION_NOT_GRANTED, Requirement.BLUETOOTH_DISABLED, Requirement.LOCATION_DISABLED),
                runWithNothingMet(grant = false, bluetoothResult = Activity.RESULT_CANCELED, locationOnAfterSettings = false))
    }

    @Test
    fun rationaleDialogShowsTheTextsAndBothButtonAndCancelGoOnToTheRequest() {
        setDevice(permissionGranted = false, bluetoothOn = true, locationOn = true)
        // With the rationale due, RequestPermissionActivity shows the dialog before it requests
        // the permission.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        wizard.fulfillRequirements(caller).test()
        // Only the permission spell starts an activity here, since Bluetooth and location are
        // already on.
        val intent = nextRelay().second

        // Tries the positive button and a cancel, each on a fresh activity built from the same
        // intent.
        for (answer in listOf<(AlertDialog) -> Unit>({ it.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }, { it.cancel() })) {
            val activity = Robolectric.buildActivity(RequestPermissionActivity::class.java, intent).create().get()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(app.getString(R.string.location_permission_rationale_title),
                    dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text.toString())
            assertEquals(app.getString(R.string.location_permission_rationale_message),
                    dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            assertEquals(app.getString(R.string.location_permission_rationale_button),
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
            // No request is made while the dialog is open.
            assertNull(shadowOf(activity).lastRequestedPermission)

            answer(dialog)
            // Lets the dialog's posted handlers run before checking.
            shadowOf(Looper.getMainLooper()).idle()

            // Both answers go on to request the fine location permission.
            assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        }
    }

    @Test
    fun interruptedPermissionRequestFinishesAsRefused() {
        val activity = Robolectric.buildActivity(RequestPermissionActivity::class.java,
                RequestPermissionActivity.createIntent(app, ACCESS_FINE_LOCATION, "title", "message", "ok")).create().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertNotNull(request)

        // An empty grant array is what the platform delivers when the request is interrupted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf())

        assertTrue(activity.isFinishing)
        // An interrupted request is reported as a denial, so the spell reports the requirement as
        // unfulfilled.
        assertEquals(RequestPermissionActivity.PERMISSION_DENIED_RESULT, shadowOf(activity).resultCode)
    }
}
