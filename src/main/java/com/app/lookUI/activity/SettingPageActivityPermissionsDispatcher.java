/*
 * Runs the location permission flow for SettingPageActivity. needsWithPermissionCheck either calls
 * needs directly, passes a request object to showRationale, or asks the system.
 * onRequestPermissionsResult then maps the system's answer to needs, denied or neverAskAgain. Both
 * paths share request code 12 and the coarse and fine location pair, so the answer is only routed
 * when the activity forwards its own onRequestPermissionsResult here.
 */
package com.app.lookUI.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SettingPageActivityPermissionsDispatcher {
    /**
     * Ties the system callback back to this flow; onRequestPermissionsResult ignores any other
     * code.
     */
    private static final int REQUEST_NEEDS = 12;

    private static final String[] PERMISSION_NEEDS = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    private SettingPageActivityPermissionsDispatcher() {
    }

    /**
     * needs runs at once when the permissions are already held. Otherwise the activity gets a
     * rationale hook if the system asks for one, and is sent straight to the system dialog if not.
     */
    static void needsWithPermissionCheck(SettingPageActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDS)) {
            target.needs();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
                target.showRationale(new SettingPageActivityNeedsPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, REQUEST_NEEDS);
            }
        }
    }

    static void onRequestPermissionsResult(SettingPageActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needs();
                } else {
                    // After a refusal, a false rationale flag means the system will not ask again,
                    // so neverAskAgain is chosen; a true flag means a plain denial.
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

    /**
     * Handed to showRationale. The weak reference lets the activity be collected if it is
     * destroyed before the user answers, and in that case proceed and cancel do nothing.
     */
    private static final class SettingPageActivityNeedsPermissionRequest implements PermissionRequest {
        private final WeakReference<SettingPageActivity> weakTarget;

        private SettingPageActivityNeedsPermissionRequest(SettingPageActivity target) {
            this.weakTarget = new WeakReference<SettingPageActivity>(target);
        }

        @Override
        public void proceed() {
            SettingPageActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, REQUEST_NEEDS);
        }

        @Override
        public void cancel() {
            SettingPageActivity target = weakTarget.get();
            if (target == null) return;
            target.denied();
        }
    }
}
