/*
 * Fulfils the fine location permission. If the permission check already passes, the spell emits a
 * fulfilled result at once. Otherwise it starts RequestPermissionActivity through RxActivityResult
 * and passes it the rationale title, message and button strings. It then turns the activity's
 * returned codes into a SpellResult.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.Manifest
import android.content.Context

import com.estimote.mustard.R
import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequestPermissionActivity
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

import io.reactivex.Single

/**
 * Asks the user for the fine location permission through [RequestPermissionActivity], which shows
 * the rationale first where the platform says it is due.
 */
class FulfillLocationPermissionRequirementSpell(private val androidVersion: Int) : FulfillRequirementSpell {

    /**
     * Both branches report this requirement, so a refusal puts it first in the phone wizard's
     * list.
     */
    private val REQUIREMENT_TYPE = Requirement.LOCATION_PERMISSION_NOT_GRANTED

    /**
     * The Single emits only once the started activity returns, so fulfillInOrder holds the later
     * spells until the user has answered.
     */
    override fun fulfill(context: Context): Single<SpellResult> =
            if (hasAnyLocationPermission(context, androidVersion))
                /**
                 * No activity is started here; the phone wizard test with everything met checks
                 * that the caller records no started activity.
                 */
                Single.just(SpellResult(true, REQUIREMENT_TYPE))
            else
                RxActivityResult(context)
                        .startActivityForResult(RequestPermissionActivity.createIntent(context,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                context.getString(R.string.location_permission_rationale_title),
                                context.getString(R.string.location_permission_rationale_message),
                                context.getString(R.string.location_permission_rationale_button)),
                                RequestPermissionActivity.REQUEST_CODE)
                        .map { SpellResult(wasPermissionGranted(it), REQUIREMENT_TYPE) }

    /**
     * A refusal or a foreign request code gives a false result, not an error.
     */
    private fun wasPermissionGranted(result: RxActivityResult.Result) =
            result.requestCode == RequestPermissionActivity.REQUEST_CODE &&
                    result.resultCode == RequestPermissionActivity.PERMISSION_GRANTED_RESULT
}
