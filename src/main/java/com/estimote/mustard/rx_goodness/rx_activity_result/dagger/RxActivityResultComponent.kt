/*
 * Dagger component, scoped to RxResultScope, that declares injection into RxResultActivity and
 * RxActivityResult using the bindings from RxResultModule.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result.dagger

import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult
import com.estimote.mustard.rx_goodness.rx_activity_result.RxResultActivity

import dagger.Component

@RxResultScope
@Component(modules = arrayOf(RxResultModule::class))
interface RxActivityResultComponent {

    fun inject(rxResult: RxActivityResult)

    fun inject(activity: RxResultActivity)
}
