/*
 * Runs the main screen's startup action only once phone state, camera, both storage permissions,
 * audio and both location permissions are all held. Results go to MainActivity's needs(),
 * showRationale(), denied() and neverAskAgain(). needsWithPermissionCheck either calls needs() at
 * once, hands a request object to showRationale, or asks the system directly. MainActivity must
 * forward permission results to onRequestPermissionsResult, which acts only on request code 9. The
 * permission array and code are shared by every path, so they must change together.
 */
package com.app.lookUI.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    /**
     * All seven are requested as one batch; a refusal of any single one counts as a refusal of the
     * whole group.
     */
    private static final String[] PERMISSION_NEEDS = {"android.permission.READ_PHONE_STATE", "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    private static final int REQUEST_NEEDS = 9;

    private MainActivityPermissionsDispatcher() {
    }

    static void needsWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDS)) {
            target.needs();
        } else {
            // The rationale route lets the activity explain first and then proceed or cancel
            // through the request object.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
                target.showRationale(new MainActivityNeedsPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, 9);
            }

        }
    }

    /**
     * Codes other than 9 fall through to the empty default and are ignored.
     */
    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 9:
                byte permissionResult = -1;
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    permissionResult = 0;
                }

                switch (permissionResult) {
                    case 0:
                        target.needs();
                        break;
                    default:
                        // With no rationale due after a refusal, neverAskAgain() is chosen;
                        // otherwise the refusal is treated as an ordinary denied().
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
     * Wraps the activity in a WeakReference so a rationale left pending does not keep a destroyed
     * MainActivity in memory. proceed() repeats the system request with code 9, and cancel()
     * reports denied(). Both silently do nothing if the activity is gone.
     */
    private static final class MainActivityNeedsPermissionRequest implements PermissionRequest {
        private final WeakReference<MainActivity> weakTarget;

        private MainActivityNeedsPermissionRequest(MainActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            MainActivity target = (MainActivity) this.weakTarget.get();
            if (null != target) {
                ActivityCompat.requestPermissions(target, MainActivityPermissionsDispatcher.PERMISSION_NEEDS, 9);
            }

        }

        public void cancel() {
            MainActivity target = (MainActivity) this.weakTarget.get();
            if (null != target) {
                target.denied();
            }

        }
    }
}
