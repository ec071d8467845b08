/*
 * Routes the chat activity's RECORD_AUDIO request. needsWithPermissionCheck calls needs when the
 * permission is held, offers a rationale request when the system says one is due, and otherwise
 * asks the system with request code 0. The activity forwards permission results here. A grant
 * calls needs, and a denial calls neverAskAgain when no rationale would be shown, otherwise
 * denied.
 */
package com.app.lookUI.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ChatMessageActivityPermissionsDispatcher {
    private static final String[] PERMISSION_NEEDS = new String[]{Manifest.permission.RECORD_AUDIO};

    private static final int REQUEST_NEEDS = 0;

    private ChatMessageActivityPermissionsDispatcher() {
    }

    static void needsWithPermissionCheck(ChatMessageActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDS)) {
            target.needs();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
            target.showRationale(new ChatMessageActivityNeedsPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, REQUEST_NEEDS);
        }
    }

    static void onRequestPermissionsResult(ChatMessageActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needs();
                } else {
                    // After a denial, a false rationale check means the system will not ask again,
                    // so neverAskAgain applies; true means a plain denial.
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
     * Holds the activity weakly, so proceed or cancel does nothing once the activity has been
     * collected.
     */
    private static final class ChatMessageActivityNeedsPermissionRequest implements PermissionRequest {
        private final WeakReference<ChatMessageActivity> weakTarget;

        private ChatMessageActivityNeedsPermissionRequest(ChatMessageActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ChatMessageActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, REQUEST_NEEDS);
        }

        @Override
        public void cancel() {
            ChatMessageActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.denied();
        }
    }
}
