package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

/**
 * Whether the spell's [requirement] is met once the spell has run.
 */
data class SpellResult(val fulfilled: Boolean, val requirement: Requirement)
