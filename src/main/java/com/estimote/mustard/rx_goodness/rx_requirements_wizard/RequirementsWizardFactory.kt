/*
 * Builds a ready-to-use RequirementsWizard for one of two device kinds, ordinary Android or
 * Android Things, by choosing which wizard class and which set of requirement spells to wire
 * together. Every spell receives Build.VERSION.SDK_INT at construction. The API level is therefore
 * fixed once per wizard and not read again by the factory. Only the Android Things
 * Bluetooth-enable spell gets extra settings: a retry timeout of 6 seconds.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.os.Build
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsBluetoothEnabledFulfillRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsBluetoothPermissionFulfillRequirement
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsLocationPermissionFulfillRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillBluetoothEnabledRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillLocationEnabledRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillLocationPermissionRequirementSpell
import java.util.concurrent.TimeUnit

class RequirementsWizardFactory {
    companion object {
        /**
         * Creates default [RequirementsWizard] implementation.
         */
        @JvmStatic
        fun createEstimoteRequirementsWizard(): RequirementsWizard =
                EstimoteRequirementsWizard(
                        fulfillLocationPermissionRequirementSpell = FulfillLocationPermissionRequirementSpell(Build.VERSION.SDK_INT),
                        fulfillBluetoothEnabledRequirementSpell = FulfillBluetoothEnabledRequirementSpell(Build.VERSION.SDK_INT),
                        fulfillLocationEnabledRequirementSpell = FulfillLocationEnabledRequirementSpell(Build.VERSION.SDK_INT)
                )

        /**
         * Creates [RequirementsWizard] implementation for Android Things.
         */
        @JvmStatic
        fun createEstimoteRequirementsWizardForAndroidThings(): RequirementsWizard =
                AndroidThingsEstimoteRequirementsWizard(
                        fulfillAndroidThingsBluetoothEnabledRequirementSpell = AndroidThingsBluetoothEnabledFulfillRequirementSpell(
                                androidVersion = Build.VERSION.SDK_INT,
                                enableBluetoothTimeout = 6L,
                                enableBluetoothTimeoutUnit = TimeUnit.SECONDS
                        ),
                        fulfillAndroidThingsBluetoothPermissionRequirement = AndroidThingsBluetoothPermissionFulfillRequirement(Build.VERSION.SDK_INT),
                        fulfillAndroidThingsLocationPermissionRequirement = AndroidThingsLocationPermissionFulfillRequirementSpell(Build.VERSION.SDK_INT)
                )
    }
}
