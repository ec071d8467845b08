/*
 * Gates this screen's publish-related action on camera, read and write storage, and audio
 * permissions, and reports the outcome to MyDynamicActivity's needs(), showRationale(), denied()
 * and neverAskAgain(). needsWithPermissionCheck calls needs() right away when all four are held.
 * Otherwise it gives showRationale a request object or asks the system directly. The activity
 * forwards its results to onRequestPermissionsResult, which acts only on request code 10. The
 * group and the code are shared by every route and must change together.
 */
package com.app.lookUI.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MyDynamicActivityPermissionsDispatcher {
    /**
     * The four are treated as one unit: a grant counts only when every entry is granted.
     */
    private static final String[] PERMISSION_NEEDS = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
    private static final int REQUEST_NEEDS = 10;

    private MyDynamicActivityPermissionsDispatcher() {
    }

    static void needsWithPermissionCheck(MyDynamicActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDS)) {
            target.needs();
        } else {
            // If a rationale is due, MyDynamicActivity.showRationale receives the request; that
            // activity calls proceed() straight away.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
                target.showRationale(new MyDynamicActivityNeedsPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, 10);
            }

        }
    }

    /**
     * Any code other than 10 falls through to the empty default and is ignored.
     */
    static void onRequestPermissionsResult(MyDynamicActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 10:
                byte permissionResult = -1;
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    permissionResult = 0;
                }

                switch (permissionResult) {
                    case 0:
                        target.needs();
                        break;
                    default:
                        // A refusal with no rationale due means the system will not show the
                        // prompt again, so neverAskAgain() directs the user to the settings
                        // dialog; otherwise denied() shows a toast.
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
     * Holds the activity weakly so a pending request does not keep it alive. proceed() re-asks
     * with code 10 so the result reaches the same branch, and cancel() reports denied(). Both do
     * nothing once the activity has been collected.
     */
    private static final class MyDynamicActivityNeedsPermissionRequest implements PermissionRequest {
        private final WeakReference<MyDynamicActivity> weakTarget;

        private MyDynamicActivityNeedsPermissionRequest(MyDynamicActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            MyDynamicActivity target = (MyDynamicActivity) this.weakTarget.get();
            if (null != target) {
                ActivityCompat.requestPermissions(target, MyDynamicActivityPermissionsDispatcher.PERMISSION_NEEDS, 10);
            }

        }

        public void cancel() {
            MyDynamicActivity target = (MyDynamicActivity) this.weakTarget.get();
            if (null != target) {
                target.denied();
            }

        }
    }
}
