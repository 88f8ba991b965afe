/*
 * Tests RxActivityResult through the relay activity it starts. Each test starts a target for a
 * result, builds the relay from the recorded intent and feeds the relay the target's result. It
 * then checks the value the observer receives.
 */
package com.estimote.mustard.rx_goodness.rx_activity_result

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Does what Android does with the relay started last: creates it from its intent. Robolectric keeps
 * one record of started activities for every context, so the caller's shadow also sees a relay
 * started from the application context.
 */
internal fun createStartedRelay(caller: Activity): RxResultActivity =
        Robolectric.buildActivity(RxResultActivity::class.java, shadowOf(caller).nextStartedActivity).create().get()

@RunWith(RobolectricTestRunner::class)
class RxActivityResultTest {

    private val caller = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun relaysTheTargetsResultWithTheCallersRequestCode() {
        val target = Intent(caller, Activity::class.java)
        val observer = RxActivityResult(caller).startActivityForResult(target, 42, Bundle()).test()

        val relay = createStartedRelay(caller)
        val started = shadowOf(relay).nextStartedActivityForResult
        // The relay starts the target with the caller's request code unchanged.
        assertEquals(42, started.requestCode)
        assertEquals(target.component, started.intent.component)
        // Acts as if the target finished with RESULT_OK and an extra, so the relay's result path
        // runs.
        shadowOf(relay).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("answer", 7))

        val result = observer.assertComplete().values().single()
        assertEquals(42, result.requestCode)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(7, result.data!!.getIntExtra("answer", 0))
        // The relay finishes itself once it has passed the result on.
        assertTrue(relay.isFinishing)
    }

    @Test
    fun classOverloadFromTheApplicationContextEmitsACancelledResult() {
        // The class overload from the application context still works, because createStartedRelay
        // reads the caller's shadow, which shares the record of started activities.
        val observer = RxActivityResult(caller.application).startActivityForResult(Activity::class.java, 7).test()

        val relay = createStartedRelay(caller)
        shadowOf(relay).receiveResult(shadowOf(relay).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)

        observer.assertValue(RxActivityResult.Result(7, Activity.RESULT_CANCELED, null))
    }
}
