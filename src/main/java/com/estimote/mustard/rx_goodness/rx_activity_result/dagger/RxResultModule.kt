/*
 * Supplies the RxActivityResult and result subject passed to its constructor, returning those
 * exact instances, so RxResultActivity receives the same subject that the caller's Single is
 * reading from.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result.dagger

import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult

import dagger.Module
import dagger.Provides

import io.reactivex.subjects.BehaviorSubject

@Module
@RxResultScope
class RxResultModule(private val rxResult: RxActivityResult, private val subject: BehaviorSubject<RxActivityResult.Result>) {

    @Provides @RxResultScope
    fun provideSubject(): BehaviorSubject<RxActivityResult.Result> {
        return subject
    }

    @Provides @RxResultScope
    fun provideRxResult(): RxActivityResult {
        return rxResult
    }
}
