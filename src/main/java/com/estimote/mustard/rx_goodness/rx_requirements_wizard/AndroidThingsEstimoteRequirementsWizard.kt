/*
 * Builds the Android Things wizard: fulfillRequirements hands its three spells to fulfillInOrder,
 * which runs them one at a time and emits the requirements of those left unfulfilled.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.content.Context

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillRequirementSpell

import io.reactivex.Single

/**
 * Android Things wizard: Bluetooth on, then Bluetooth permissions, then location permission.
 */
class AndroidThingsEstimoteRequirementsWizard(private val fulfillAndroidThingsBluetoothEnabledRequirementSpell: FulfillRequirementSpell,
                                              private val fulfillAndroidThingsBluetoothPermissionRequirement: FulfillRequirementSpell,
                                              private val fulfillAndroidThingsLocationPermissionRequirement: FulfillRequirementSpell) : RequirementsWizard {

    /**
     * List order sets both run order and report order. An error from any spell, such as the
     * Bluetooth timeout the tests check, fails the whole Single, and the spells after it never
     * run.
     */
    override fun fulfillRequirements(context: Context): Single<List<Requirement>> =
            fulfillInOrder(context, listOf(
                    fulfillAndroidThingsBluetoothEnabledRequirementSpell,
                    fulfillAndroidThingsBluetoothPermissionRequirement,
                    fulfillAndroidThingsLocationPermissionRequirement))
}
