/*
 * Gates RegisterActivity.needs() behind three runtime permissions, all of which must be held. The
 * check call runs needs() at once when they are granted; otherwise it asks the activity to show a
 * rationale or requests them with code 11. The activity must pass its permission results to
 * onRequestPermissionsResult, which picks needs(), neverAskAgain() or denied(). The rationale
 * object's proceed() and cancel() resume or end the same flow.
 */
package com.app.lookUI.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class RegisterActivityPermissionsDispatcher {
    private static final String[] PERMISSION_NEEDS = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    private static final int REQUEST_NEEDS = 11;

    private RegisterActivityPermissionsDispatcher() {
    }

    static void needsWithPermissionCheck(RegisterActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDS)) {
            target.needs();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
            target.showRationale(new RegisterActivityNeedsPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, 11);
        }

    }

    /**
     * Only code 11 is handled. A refusal with no rationale flag left is taken as never-ask-again,
     * and any other refusal as denied.
     */
    static void onRequestPermissionsResult(RegisterActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case 11:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.needs();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
                    target.neverAskAgain();
                } else {
                    target.denied();
                }
            default:
        }
    }

    private static final class RegisterActivityNeedsPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep a finished activity from being
         * collected; once the target is collected, proceed() and cancel() do nothing.
         */
        private final WeakReference<RegisterActivity> weakTarget;

        private RegisterActivityNeedsPermissionRequest(RegisterActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            RegisterActivity target = weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, 11);
            }

        }

        @Override
        public void cancel() {
            RegisterActivity target = weakTarget.get();
            if(target != null) {
                target.denied();
            }

        }
    }
}
