/*
 * Builds the phone wizard: its three spells run in sequence through fulfillInOrder, each waiting
 * for the previous one's Single.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.content.Context

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillRequirementSpell

import io.reactivex.Single

/**
 * Phone wizard: location permission, then Bluetooth on, then location on.
 */
class EstimoteRequirementsWizard(private val fulfillLocationPermissionRequirementSpell: FulfillRequirementSpell,
                                 private val fulfillBluetoothEnabledRequirementSpell: FulfillRequirementSpell,
                                 private val fulfillLocationEnabledRequirementSpell: FulfillRequirementSpell) : RequirementsWizard {

    /**
     * With all three refused, the emitted list is LOCATION_PERMISSION_NOT_GRANTED,
     * BLUETOOTH_DISABLED, LOCATION_DISABLED, in that order.
     */
    override fun fulfillRequirements(context: Context): Single<List<Requirement>> =
            fulfillInOrder(context, listOf(
                    fulfillLocationPermissionRequirementSpell,
                    fulfillBluetoothEnabledRequirementSpell,
                    fulfillLocationEnabledRequirementSpell))
}
