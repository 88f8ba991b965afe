/*
 * Launches an activity for a result from any Context and returns the outcome as a Single. Each
 * call creates a new subject, registers it with the Dagger holder, then starts RxResultActivity,
 * which pushes the result into that subject.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.estimote.mustard.rx_goodness.rx_activity_result.dagger.Dagger

import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

class RxActivityResult(private val applicationContext: Context) {

    data class Result(val requestCode: Int, val resultCode: Int, val data: Intent?)

    fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle = Bundle()): Single<Result> {
        val subject = BehaviorSubject.create<Result>()

        Dagger.initialize(this, subject)
        /**
         * NEW_TASK is required because the activity is started from a non-activity context.
         */
        applicationContext.startActivity(
                RxResultActivity.getIntent(applicationContext, intent, requestCode, options).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

        /**
         * take(1) makes the Single succeed with the first Result pushed into the subject.
         */
        return subject.take(1).singleOrError()
    }

    fun startActivityForResult(targetActivity: Class<*>, requestCode: Int, options: Bundle = Bundle()): Single<Result> {
        return startActivityForResult(Intent(applicationContext, targetActivity), requestCode, options)
    }
}
