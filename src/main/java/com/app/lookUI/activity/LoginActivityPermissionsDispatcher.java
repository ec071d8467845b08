/*
 * Makes sure LoginActivity.needs() runs only while READ_PHONE_STATE and both location permissions
 * are held. needsWithPermissionCheck either calls needs() directly, passes a PermissionRequest to
 * showRationale, or asks the system. The system's answer comes back through the activity's
 * onRequestPermissionsResult into this class's onRequestPermissionsResult, matched by
 * REQUEST_NEEDS.
 */
package com.app.lookUI.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LoginActivityPermissionsDispatcher {
    /**
     * Request code that links the system's answer to this flow; results with any other code are
     * ignored.
     */
    private static final int REQUEST_NEEDS = 7;

    private static final String[] PERMISSION_NEEDS = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    private LoginActivityPermissionsDispatcher() {
    }

    static void needsWithPermissionCheck(LoginActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDS)) {
            target.needs();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
                    target.showRationale(new LoginActivityNeedsPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, REQUEST_NEEDS);
            }
        }
    }

    static void onRequestPermissionsResult(LoginActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDS:
                // Every entry must be granted; a single refusal takes the else path.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needs();
                } else {
                    // After a refusal, if the system would no longer show a rationale, the user
                    // chose not to be asked again, so the settings dialog is shown instead of the
                    // plain denial toast.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
                            target.neverAskAgain();
                    } else {
                            target.denied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class LoginActivityNeedsPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so that a pending request does not keep a destroyed activity alive. proceed
         * and cancel do nothing once the activity has been collected.
         */
        private final WeakReference<LoginActivity> weakTarget;

        private LoginActivityNeedsPermissionRequest(LoginActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            LoginActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, REQUEST_NEEDS);
        }

        @Override
        public void cancel() {
            LoginActivity target = weakTarget.get();
            if (target == null) return;
            target.denied();
        }
    }
}
