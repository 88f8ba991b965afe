/*
 * Checks whether the Bluetooth adapter is on and, if not, turns it on directly through the adapter
 * rather than asking the user. It reports the outcome as a SpellResult. fulfill answers at once
 * with success when isBluetoothEnabled holds. Otherwise enableBluetooth subscribes to a per-call
 * broadcast receiver wrapped as a Completable, then calls enable on the adapter, and succeeds when
 * the receiver sees the ON state or fails when the timeout elapses first. Android versions below
 * JELLY_BEAN_MR2 are treated as having no usable Bluetooth: the check returns false and the enable
 * path fails.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build.VERSION_CODES.JELLY_BEAN_MR2

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.CompletableSubject

import java.util.concurrent.TimeUnit

/**
 * The timeout and its unit bound how long enableBluetooth waits for the ON broadcast; they are
 * passed unchanged to waitForBluetoothToEnable.
 */
class AndroidThingsBluetoothEnabledFulfillRequirementSpell(private val androidVersion: Int,
                                                           private val enableBluetoothTimeout: Long,
                                                           private val enableBluetoothTimeoutUnit: TimeUnit) : FulfillRequirementSpell {

    private val REQUIREMENT_TYPE = Requirement.BLUETOOTH_DISABLED

    override fun fulfill(context: Context): Single<SpellResult> =
            if (isBluetoothEnabled(context))
                Single.just(SpellResult(true, REQUIREMENT_TYPE))
            else
                enableBluetooth(context)

    private fun enableBluetooth(context: Context): Single<SpellResult> =
            Single.create { emitter ->
                when {
                    // With an androidVersion of 17, for example, this branch is skipped and the
                    // Single fails with the LE-not-available error, because isBluetoothEnabled
                    // also returned false for that version.
                    androidVersion >= JELLY_BEAN_MR2 -> {
                        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

                        val btAdapter = bluetoothManager.adapter

                        if (btAdapter != null) {
                            // Listen for the state change before asking the adapter to turn on
                            emitter.setDisposable(waitForBluetoothToEnable(context, enableBluetoothTimeout, enableBluetoothTimeoutUnit)
                                    .subscribe(
                                            { emitter.onSuccess(SpellResult(true, REQUIREMENT_TYPE)) },
                                            { emitter.onError(IllegalStateException("Timeout while waiting for bluetooth to turn on.")) }))

                            // The return value of enable is not checked; if the adapter never
                            // reaches the ON state, the wait times out and the Single fails.
                            btAdapter.enable()

                        } else {
                            emitter.onError(IllegalStateException("Unable to get Bluetooth adapter. It seems that the Bluetooth is turned OFF on this device, or bluetooth service is not running."))
                        }
                    }
                    else -> {
                        emitter.onError(IllegalStateException("Bluetooth LE is not available on the device."))
                    }
                }
            }

    internal fun waitForBluetoothToEnable(context: Context, enableBluetoothTimeout: Long, enableBluetoothTimeoutUnit: TimeUnit): Completable =
            RxBluetoothEnabledBroadcastReceiver().bluetoothEnabledCompletable(context, enableBluetoothTimeout, enableBluetoothTimeoutUnit)

    private fun isBluetoothEnabled(context: Context): Boolean =
            if (androidVersion >= JELLY_BEAN_MR2) {
                val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                val bluetoothAdapter = bluetoothManager.adapter
                bluetoothAdapter != null && bluetoothAdapter.isEnabled
            } else false

    /**
     * Each call of waitForBluetoothToEnable builds a new receiver, so its subject and its
     * registration belong to one wait only.
     */
    private class RxBluetoothEnabledBroadcastReceiver : BroadcastReceiver() {

        private val subject = CompletableSubject.create()

        /**
         * Registers on subscribe and unregisters once, on completion, on any error (including the
         * timeout) or on dispose.
         */
        fun bluetoothEnabledCompletable(context: Context, timeout: Long, timeoutUnit: TimeUnit): Completable =
                subject
                        .doFinally { context.unregisterReceiver(this) }
                        .timeout(timeout, timeoutUnit)
                        .doOnSubscribe { context.registerReceiver(this, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)) }

        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.extras?.apply {
                // Intermediate states such as turning on are ignored, and a missing state extra
                // reads as 0, which does not match. Further ON broadcasts after the first
                // completion have no effect, since the subject has already terminated.
                if (getInt(BluetoothAdapter.EXTRA_STATE) == BluetoothAdapter.STATE_ON) {
                    subject.onComplete()
                }
            }
        }
    }
}
