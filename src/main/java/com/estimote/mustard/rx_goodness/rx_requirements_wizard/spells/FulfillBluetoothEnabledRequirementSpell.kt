/*
 * Makes sure the Bluetooth adapter is on by asking the user through the system enable-Bluetooth
 * activity. fulfill returns success at once when the adapter is already on. Otherwise
 * RxActivityResult launches the request, and its single result is mapped to a SpellResult whose
 * success flag says whether the user agreed.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.annotation.TargetApi
import android.app.Activity.RESULT_OK
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Context.BLUETOOTH_SERVICE
import android.content.Intent
import android.os.Build
import android.os.Build.VERSION_CODES.JELLY_BEAN_MR2

import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

import io.reactivex.Single

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class FulfillBluetoothEnabledRequirementSpell(private val androidVersion: Int) : FulfillRequirementSpell {

    private val REQUIREMENT_TYPE = Requirement.BLUETOOTH_DISABLED

    /**
     * Request code attached to the enable request. wasBluetoothEnabled compares it with the
     * returned code, so a result carrying another request code counts as not enabled.
     */
    private val REQUEST_ENABLE_BLUETOOTH = 1234

    override fun fulfill(context: Context): Single<SpellResult> =
            if (isBluetoothEnabled(context))
                Single.just(SpellResult(true, REQUIREMENT_TYPE))
            else
                RxActivityResult(context)
                        .startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                                REQUEST_ENABLE_BLUETOOTH)
                        .map { wasBluetoothEnabled(it) }
                        .map { SpellResult(it, REQUIREMENT_TYPE) }

    private fun wasBluetoothEnabled(result: RxActivityResult.Result) =
            result.requestCode == REQUEST_ENABLE_BLUETOOTH && result.resultCode == RESULT_OK

    private fun isBluetoothEnabled(context: Context): Boolean =
            if (androidVersion >= JELLY_BEAN_MR2) {
                val bluetoothManager = context.getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                val bluetoothAdapter = bluetoothManager.adapter
                bluetoothAdapter != null && bluetoothAdapter.isEnabled
            } else false
}
