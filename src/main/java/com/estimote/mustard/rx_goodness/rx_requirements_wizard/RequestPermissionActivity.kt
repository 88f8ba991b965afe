/*
 * Launches a system request for the single permission named in its starting intent and finishes
 * with a result code saying whether it was granted. createIntent puts the permission name and
 * three rationale strings under fixed keys, and the private Intent getters read them back with the
 * same keys. onCreate either shows a rationale dialog first or requests at once. Every path ends
 * in onRequestPermissionsResult, which sets the result code and finishes.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import com.estimote.mustard.R

/**
 * Requests the permission passed in the intent, showing a rationale dialog first when needed.
 */
@TargetApi(Build.VERSION_CODES.M)
internal class RequestPermissionActivity : Activity(), ActivityCompat.OnRequestPermissionsResultCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The platform returns true here when the user has refused this permission before without
        // choosing never to be asked again, so the dialog appears only on a repeat request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, intent.getPermission())) {
            buildPermissionRationaleDialog(
                    this,
                    positiveButtonClickListener = DialogInterface.OnClickListener { _, _ ->
                        ActivityCompat.requestPermissions(
                                this,
                                arrayOf(intent.getPermission()),
                                REQUEST_PERMISSION_CODE
                        )
                    },
                    onCancelListener = DialogInterface.OnCancelListener {
                        // Dismissing the dialog still issues the request, because it is cancelable
                        // (back press or touch outside). The activity therefore always reaches
                        // onRequestPermissionsResult and never stays open behind a closed dialog.
                        ActivityCompat.requestPermissions(
                                this,
                                arrayOf(intent.getPermission()),
                                REQUEST_PERMISSION_CODE
                        )
                    }
            ).show()
        } else {
            // No rationale is needed, so the request goes straight to the system.
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(intent.getPermission()),
                    REQUEST_PERMISSION_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Matches by permission name, not by requestCode. A callback that does not mention this
        // permission is ignored and the activity stays open.
        if (permissions.contains(intent.getPermission())) {
            // An empty grantResults array means the request was interrupted, and it is treated as
            // a denial.
            if (grantResults.isNotEmpty()) {
                // Only one permission is ever requested, so the first entry is its outcome.
                if (grantResults.first() == PackageManager.PERMISSION_GRANTED) {
                    finishWithPermissionGranted()
                } else {
                    finishWithPermissionDenied()
                }
            } else {
                finishWithPermissionDenied()
            }
        }
    }

    private fun finishWithPermissionGranted() {
        setResult(PERMISSION_GRANTED_RESULT)
        finish()
    }

    private fun finishWithPermissionDenied() {
        setResult(PERMISSION_DENIED_RESULT)
        finish()
    }

    /**
     * Returns the builder without showing it. The title, message and button text all come from the
     * intent extras.
     */
    private fun buildPermissionRationaleDialog(
            activity: Activity,
            positiveButtonClickListener: DialogInterface.OnClickListener,
            onCancelListener: DialogInterface.OnCancelListener
    ) = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setTitle(intent.getRationaleTitle())
            .setMessage(intent.getRationaleMessage())
            .setPositiveButton(intent.getRationalePositiveButton(), positiveButtonClickListener)
            .setOnCancelListener(onCancelListener)
            .setCancelable(true)


    companion object {
        // Private code used only for the permission request. REQUEST_CODE below is public for
        // callers that start this activity.
        private val REQUEST_PERMISSION_CODE = 1001

        val PERMISSION_GRANTED_RESULT = 1
        val PERMISSION_DENIED_RESULT = 0

        val REQUEST_CODE = 666

        private val PERMISSION_TO_REQUEST_KEY = "PERMISSION_TO_REQUEST"
        private val RATIONALE_TITLE_KEY = "rationale_title"
        private val RATIONALE_MESSAGE_KEY = "rationale_message"
        private val RATIONALE_POSITIVE_BUTTON_KEY = "rationale_positive_button"

        // The returned intent carries every extra the activity reads. An activity started any
        // other way gets null from the getters below.
        fun createIntent(
                context: Context,
                permissionToRequest: String,
                rationaleTitleText: String,
                rationaleMessageText: String,
                rationalePositiveButtonText: String
        ): Intent {
            return Intent(context, RequestPermissionActivity::class.java)
                    .putExtra(PERMISSION_TO_REQUEST_KEY, permissionToRequest)
                    .putExtra(RATIONALE_TITLE_KEY, rationaleTitleText)
                    .putExtra(RATIONALE_MESSAGE_KEY, rationaleMessageText)
                    .putExtra(RATIONALE_POSITIVE_BUTTON_KEY, rationalePositiveButtonText)
        }

        // getStringExtra yields null when the key is absent, so a missing permission name reaches
        // requestPermissions as null.
        private fun Intent.getPermission() = getStringExtra(PERMISSION_TO_REQUEST_KEY)
        private fun Intent.getRationaleTitle() = getStringExtra(RATIONALE_TITLE_KEY)
        private fun Intent.getRationaleMessage() = getStringExtra(RATIONALE_MESSAGE_KEY)
        private fun Intent.getRationalePositiveButton() = getStringExtra(RATIONALE_POSITIVE_BUTTON_KEY)
    }
}
