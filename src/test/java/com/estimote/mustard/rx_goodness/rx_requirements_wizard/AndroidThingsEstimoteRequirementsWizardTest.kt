/*
 * Tests the Android Things wizard under Robolectric against a shadowed Bluetooth adapter and app
 * permissions. Most tests use the factory's wizard. The timeout tests build one with a 50 ms
 * Bluetooth timeout. The tests check that Bluetooth is switched on and that only a STATE_ON
 * broadcast completes the wizard. They also check that the state receiver is removed on
 * completion, error and dispose, and that refused permissions only log.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH
import android.Manifest.permission.BLUETOOTH_ADMIN
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Looper

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsBluetoothEnabledFulfillRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsBluetoothPermissionFulfillRequirement
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsLocationPermissionFulfillRequirementSpell

import io.reactivex.plugins.RxJavaPlugins

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AndroidThingsEstimoteRequirementsWizardTest {

    private val app = RuntimeEnvironment.getApplication()
    private val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /**
     * When permissionsGranted is false, this grants nothing and leaves permissions as the test
     * environment starts them.
     */
    private fun setDevice(bluetoothOn: Boolean, permissionsGranted: Boolean) {
        shadowOf(adapter).setEnabled(bluetoothOn)
        if (permissionsGranted) shadowOf(app).grantPermissions(BLUETOOTH, BLUETOOTH_ADMIN, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
    }

    /**
     * Idling the main looper runs the registered receivers before the test asserts.
     */
    private fun broadcastBluetoothState(state: Int) {
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Counts the receivers still listening for state changes, so tests can tell whether the spell
     * unregistered.
     */
    private fun bluetoothStateReceivers() =
            shadowOf(app).registeredReceivers.filter { it.intentFilter.hasAction(BluetoothAdapter.ACTION_STATE_CHANGED) }

    /**
     * The short timeout keeps the timeout tests fast; the spells get the running SDK level.
     */
    private fun wizardWithTimeoutOf50Ms() = AndroidThingsEstimoteRequirementsWizard(
            AndroidThingsBluetoothEnabledFulfillRequirementSpell(Build.VERSION.SDK_INT, 50, TimeUnit.MILLISECONDS),
            AndroidThingsBluetoothPermissionFulfillRequirement(Build.VERSION.SDK_INT),
            AndroidThingsLocationPermissionFulfillRequirementSpell(Build.VERSION.SDK_INT))

    @Test
    fun bluetoothOnAndPermissionsGrantedEmitsEmptyList() {
        setDevice(bluetoothOn = true, permissionsGranted = true)

        RequirementsWizardFactory.createEstimoteRequirementsWizardForAndroidThings().fulfillRequirements(app)
                .test().assertValue(emptyList())
    }

    @Test
    fun bluetoothOffIsEnabledAndFulfilledOnlyByStateOn() {
        setDevice(bluetoothOn = false, permissionsGranted = true)
        val observer = RequirementsWizardFactory.createEstimoteRequirementsWizardForAndroidThings().fulfillRequirements(app).test()

        // The adapter is already enabled right after subscribing, before any broadcast.
        assertTrue(adapter.isEnabled)
        // TURNING_ON is not enough: no value is emitted yet and the receiver stays registered.
        broadcastBluetoothState(BluetoothAdapter.STATE_TURNING_ON)
        observer.assertEmpty()
        assertEquals(1, bluetoothStateReceivers().size)

        // Only STATE_ON completes the wizard and removes the receiver.
        broadcastBluetoothState(BluetoothAdapter.STATE_ON)
        observer.assertValue(emptyList())
        assertEquals(0, bluetoothStateReceivers().size)
    }

    @Test
    fun noStateOnWithinTheTimeoutFailsTheWizard() {
        setDevice(bluetoothOn = false, permissionsGranted = true)
        val observer = wizardWithTimeoutOf50Ms().fulfillRequirements(app).test()

        // The timeout fires off the test thread, so the test waits up to 5 s for the terminal
        // event.
        assertTrue(observer.await(5, TimeUnit.SECONDS))
        observer.assertError { it is IllegalStateException && it.message == "Timeout while waiting for bluetooth to turn on." }
        assertEquals(0, bluetoothStateReceivers().size)
    }

    @Test
    fun disposingBeforeStateOnUnregistersAndDropsTheTimeout() {
        setDevice(bluetoothOn = false, permissionsGranted = true)
        val lateErrors = mutableListOf<Throwable>()
        // Collects errors that can no longer reach a subscriber. A timeout firing after dispose
        // would land here.
        RxJavaPlugins.setErrorHandler { lateErrors.add(it) }

        wizardWithTimeoutOf50Ms().fulfillRequirements(app).test().dispose()
        // 300 ms is six times the 50 ms timeout, long enough for a stray timeout to show.
        Thread.sleep(300)
        // Resets the handler so it does not leak into other tests.
        RxJavaPlugins.reset()

        assertEquals(emptyList<Throwable>(), lateErrors)
        assertEquals(0, bluetoothStateReceivers().size)
    }

    @Test
    fun refusedPermissionsStillCountAsFulfilledWithAWarningEach() {
        setDevice(bluetoothOn = true, permissionsGranted = false)

        RequirementsWizardFactory.createEstimoteRequirementsWizardForAndroidThings().fulfillRequirements(app)
                .test().assertValue(emptyList())
        // One warning from each of the two permission spells under the EstimoteWizard tag.
        assertEquals(2, ShadowLog.getLogsForTag("EstimoteWizard").size)
    }
}
