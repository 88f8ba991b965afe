/*
 * Reports whether the app holds a location permission on Android Things, emitting a successful
 * SpellResult whether or not it does. A missing permission only produces a warning log that the
 * grant will apply after a reboot. The check lives in the top-level internal function
 * hasAnyLocationPermission, so other code in the module can call it without this class.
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

class AndroidThingsLocationPermissionFulfillRequirementSpell(private val androidVersion: Int) : FulfillRequirementSpell {

    private val REQUIREMENT_TYPE = Requirement.LOCATION_PERMISSION_NOT_GRANTED

    override fun fulfill(context: Context): Single<SpellResult> =
            if (hasAnyLocationPermission(context, androidVersion))
                Single.just(SpellResult(true, REQUIREMENT_TYPE))
            else {
                Log.w("EstimoteWizard", "Unable to scan - location permission will be granted on the next device reboot. Please reboot your device.")
                Single.just(SpellResult(true, REQUIREMENT_TYPE))
            }
}

// Either fine or coarse location permission is enough
internal fun hasAnyLocationPermission(context: Context, androidVersion: Int): Boolean {
    // Below M, the function returns true without querying. From M on, fine denied and coarse
    // granted still yields true; only both denied gives false.
    return if (androidVersion >= Build.VERSION_CODES.M) {
        val fineLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarseLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        fineLocationPermission == PackageManager.PERMISSION_GRANTED || coarseLocationPermission == PackageManager.PERMISSION_GRANTED
    } else true
}
