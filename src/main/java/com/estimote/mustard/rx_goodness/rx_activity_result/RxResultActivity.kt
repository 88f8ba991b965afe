/*
 * A relay activity that unpacks a wrapped intent, request code and options, starts the real target
 * for a result, and publishes the reply into the subject injected from the Dagger holder.
 * Dagger.initialize must have run before this activity is created, or injection throws
 * IllegalStateException.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.estimote.mustard.rx_goodness.rx_activity_result.dagger.Dagger

import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject

class RxResultActivity : Activity() {

    @Inject lateinit var subject: BehaviorSubject<RxActivityResult.Result>

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to happen here, before onActivityResult reads the subject.
        Dagger.injectInto(this)
        val srcIntent = getSrcIntent(intent)
        val srcRequestCode = getSrcRequestCode(intent)
        val srcOptions = getSrcOptions(intent)

        startActivityForResult(srcIntent, srcRequestCode, srcOptions)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is published before finish, so the caller's waiting Single emits even as this
        // relay closes.
        subject.onNext(RxActivityResult.Result(requestCode, resultCode, data))
        finish()
    }

    companion object {
        private val srcRequestCodeKey = "SRC_REQUEST_CODE"
        private val srcIntentKey = "SRC_INTENT"
        private val srcOptionsKey = "SRC_OPTIONS"

        /**
         * Packs the target intent, request code and options as extras; the getSrc functions read
         * them back with the same keys.
         */
        fun getIntent(context: Context, srcIntent: Intent, requestCode: Int, options: Bundle): Intent {
            return Intent(context, RxResultActivity::class.java)
                    .putExtra(srcRequestCodeKey, requestCode)
                    .putExtra(srcIntentKey, srcIntent)
                    .putExtra(srcOptionsKey, options)
        }

        fun getSrcIntent(wrappedIntent: Intent): Intent? {
            return wrappedIntent.getParcelableExtra(srcIntentKey)
        }

        fun getSrcRequestCode(wrappedIntent: Intent): Int {
            return wrappedIntent.getIntExtra(srcRequestCodeKey, -1)
        }

        fun getSrcOptions(wrappedIntent: Intent): Bundle? {
            return wrappedIntent.getBundleExtra(srcOptionsKey)
        }
    }

}
