package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.content.Context

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillRequirementSpell

import io.reactivex.Observable
import io.reactivex.Single

/**
 * Brings the device to the state that Bluetooth scanning needs.
 */
interface RequirementsWizard {

    /**
     * Emits the requirements still not met (empty when all are). The context should be the
     * caller's Activity, since spells start activities.
     */
    fun fulfillRequirements(context: Context): Single<List<Requirement>>
}

/**
 * Runs the spells one after another, each only once the previous one's Single has finished.
 */
internal fun fulfillInOrder(context: Context, spells: List<FulfillRequirementSpell>): Single<List<Requirement>> =
        Observable.fromIterable(spells)
                .concatMapSingle { it.fulfill(context) }
                .filter { !it.fulfilled }
                .map { it.requirement }
                .toList()
