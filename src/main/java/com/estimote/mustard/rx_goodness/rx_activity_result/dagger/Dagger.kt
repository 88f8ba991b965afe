/*
 * Holds one process-wide dependency graph that carries the current RxActivityResult and result
 * subject from the caller to RxResultActivity. initialize builds a new graph and replaces any
 * earlier one; injectInto then fills the activity from whichever graph is current.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result.dagger

import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult
import com.estimote.mustard.rx_goodness.rx_activity_result.RxResultActivity

import io.reactivex.subjects.BehaviorSubject

class Dagger private constructor(rxActivityResult: RxActivityResult, subject: BehaviorSubject<RxActivityResult.Result>) {

    private val rxResultComponent = DaggerRxActivityResultComponent.builder()
            .rxResultModule(RxResultModule(rxActivityResult, subject)).build()

    companion object {

        private var instance: Dagger? = null

        // Throws until initialize has run at least once.
        private val DAGGER: Dagger
            get() = if (instance != null) {
                instance!!
            } else {
                throw IllegalStateException("Dagger needs to be initialized first!")
            }

        fun initialize(rxActivityResult: RxActivityResult, subject: BehaviorSubject<RxActivityResult.Result>): Dagger {
            // Replaces the previous instance, so activities injected after this call receive this
            // call's subject.
            instance = Dagger(rxActivityResult, subject)
            return instance as Dagger
        }

        fun injectInto(activity: RxResultActivity) {
            DAGGER.rxResultComponent.inject(activity)
        }
    }
}
