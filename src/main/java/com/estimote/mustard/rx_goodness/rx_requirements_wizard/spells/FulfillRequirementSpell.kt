package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.content.Context

import io.reactivex.Single

/**
 * One step of a wizard: checks a single requirement and, where it can, brings it about.
 */
interface FulfillRequirementSpell {

    fun fulfill(context: Context): Single<SpellResult>
}
