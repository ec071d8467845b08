/*
 * Runs a login-screen action only once the phone-state permission and both location permissions
 * are held, and routes the outcome back to LoginForPwdActivity's needs(), showRationale(),
 * denied() and neverAskAgain(). needsWithPermissionCheck takes one of three routes: it calls
 * needs() at once, passes a request object to showRationale, or asks the system directly. The
 * activity must forward its permission results to onRequestPermissionsResult, which matches them
 * by request code 8. The same array and code are used on every route, so they must stay in step.
 */
package com.app.lookUI.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LoginForPwdActivityPermissionsDispatcher {
    /**
     * Checked and requested as one group; needs() runs only when every entry is granted.
     */
    private static final String[] PERMISSION_NEEDS = {"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    private static final int REQUEST_NEEDS = 8;

    private LoginForPwdActivityPermissionsDispatcher() {
    }

    static void needsWithPermissionCheck(LoginForPwdActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDS)) {
            target.needs();
        } else {
            // When the system says an explanation is due, the activity decides through the request
            // object whether to ask again or give up.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
                target.showRationale(new LoginForPwdActivityNeedsPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, 8);
            }

        }
    }

    /**
     * Only code 8 is acted on; any other request code falls through and does nothing.
     */
    static void onRequestPermissionsResult(LoginForPwdActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 8:
                byte permissionResult = -1;
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    permissionResult = 0;
                }

                switch (permissionResult) {
                    case 0:
                        target.needs();
                        break;
                    default:
                        // After a refusal, no rationale being due is taken to mean the user chose
                        // not to be asked again, so neverAskAgain() is called instead of denied().
                        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
                            target.neverAskAgain();
                        } else {
                            target.denied();
                        }
                        break;
                }
            default:
        }
    }

    /**
     * Request handed to showRationale; it holds the activity weakly so a pending prompt does not
     * keep a finished activity alive. proceed() re-asks with code 8 so the answer reaches the same
     * branch, and cancel() maps to denied(). Both do nothing once the activity has been collected.
     */
    private static final class LoginForPwdActivityNeedsPermissionRequest implements PermissionRequest {
        private final WeakReference<LoginForPwdActivity> weakTarget;

        private LoginForPwdActivityNeedsPermissionRequest(LoginForPwdActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            LoginForPwdActivity target = (LoginForPwdActivity) this.weakTarget.get();
            if (null != target) {
                ActivityCompat.requestPermissions(target, LoginForPwdActivityPermissionsDispatcher.PERMISSION_NEEDS, 8);
            }

        }

        public void cancel() {
            LoginForPwdActivity target = (LoginForPwdActivity) this.weakTarget.get();
            if (null != target) {
                target.denied();
            }

        }
    }
}
