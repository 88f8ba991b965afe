/*
 * Reports whether the app holds both the BLUETOOTH and BLUETOOTH_ADMIN permissions on Android
 * Things. fulfill emits a successful SpellResult either way. When a permission is missing, it only
 * logs a warning that the grant takes effect after a device reboot, and it makes no runtime
 * request.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.Log

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

import io.reactivex.Single

class AndroidThingsBluetoothPermissionFulfillRequirement(private val androidVersion: Int) : FulfillRequirementSpell {

    private val REQUIREMENT_TYPE = Requirement.BLUETOOTH_PERMISSIONS_NOT_GRANTED

    override fun fulfill(context: Context): Single<SpellResult> =
            if (hasBluetoothPermission(context, androidVersion))
                Single.just(SpellResult(true, REQUIREMENT_TYPE))
            else {
                Log.w("EstimoteWizard", "Unable to scan - bluetooth permission will be granted on the next device reboot. Please reboot your device.")
                Single.just(SpellResult(true, REQUIREMENT_TYPE))
            }

    private fun hasBluetoothPermission(context: Context, androidVersion: Int): Boolean {
        // Below Marshmallow, permissions are granted at install, so the check returns true without
        // querying. From M on, both permissions must be granted; one denied makes the result
        // false.
        return if (androidVersion >= Build.VERSION_CODES.M) {
            val bluetoothPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH)
            val bluetoothAdminPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN)
            bluetoothPermission == PackageManager.PERMISSION_GRANTED && bluetoothAdminPermission == PackageManager.PERMISSION_GRANTED
        } else true
    }
}
