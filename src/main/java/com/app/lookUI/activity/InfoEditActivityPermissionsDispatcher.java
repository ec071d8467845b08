/*
 * Asks for the camera, storage and microphone permissions for InfoEditActivity and routes the
 * outcome to one of its four callbacks. needsWithPermissionCheck either runs needs at once, hands
 * showRationale a request object whose proceed or cancel the activity calls later, or asks the
 * system. The system's answer only reaches the activity when it is passed to
 * onRequestPermissionsResult with code 6.
 */
package com.app.lookUI.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Routes the CAMERA, storage and RECORD_AUDIO checks for InfoEditActivity to needs, showRationale,
 * denied or neverAskAgain.
 */
final class InfoEditActivityPermissionsDispatcher {
    private static final String[] PERMISSION_NEEDS = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /**
     * Request code 6. onRequestPermissionsResult ignores any other code.
     */
    private static final int REQUEST_NEEDS = 6;

    private InfoEditActivityPermissionsDispatcher() {
    }

    static void needsWithPermissionCheck(InfoEditActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDS)) {
            target.needs();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
            target.showRationale(new InfoEditActivityNeedsPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, REQUEST_NEEDS);
        }
    }

    static void onRequestPermissionsResult(InfoEditActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needs();
                } else {
                    // A refusal with no rationale left to show is taken as "don't ask again", so
                    // neverAskAgain runs; otherwise the refusal is a plain denied.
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

    private static final class InfoEditActivityNeedsPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a rationale left pending does not keep a closed activity alive; proceed
         * and cancel then do nothing.
         */
        private final WeakReference<InfoEditActivity> weakTarget;

        private InfoEditActivityNeedsPermissionRequest(InfoEditActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            InfoEditActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Same code as the direct request, so the answer comes back through the code 6 branch.
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, REQUEST_NEEDS);
        }

        @Override
        public void cancel() {
            InfoEditActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.denied();
        }
    }
}
