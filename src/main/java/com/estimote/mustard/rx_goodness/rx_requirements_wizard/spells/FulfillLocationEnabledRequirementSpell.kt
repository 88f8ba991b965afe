package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.provider.Settings

import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

import io.reactivex.Single

/**
 * Opens the location settings screen. That screen gives no result code to rely on, so the result
 * is the location state once the user comes back.
 */
class FulfillLocationEnabledRequirementSpell(private val androidVersion: Int) : FulfillRequirementSpell {

    private val REQUIREMENT_TYPE = Requirement.LOCATION_DISABLED

    private val REQUEST_ENABLE_LOCATION = 1235

    override fun fulfill(context: Context): Single<SpellResult> =
            if (isLocationEnabled(context))
                Single.just(SpellResult(true, REQUIREMENT_TYPE))
            else
                RxActivityResult(context)
                        .startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_ENABLE_LOCATION)
                        .map { SpellResult(isLocationEnabled(context), REQUIREMENT_TYPE) }

    /**
     * Scans need location on only from M, so below it this is always true.
     */
    private fun isLocationEnabled(context: Context): Boolean =
            if (androidVersion >= Build.VERSION_CODES.M) {
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } else true
}
