/*
 * Runs the permission flow for HomeFollowFragment with request code 3, asking for camera, external
 * storage read and write, and audio recording as one group. needsWithPermissionCheck calls needs
 * when the group is already held; otherwise it either hands a continuable request to showRationale
 * or asks the system directly. The fragment forwards the system answer to
 * onRequestPermissionsResult, which maps it to needs, neverAskAgain or denied.
 */
package com.app.lookUI.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HomeFollowFragmentPermissionsDispatcher {
    private static final int REQUEST_NEEDS = 3;

    /**
     * All four permissions go through the same checks and the same request together, so one
     * refused permission keeps the grant path from running needs.
     */
    private static final String[] PERMISSION_NEEDS = new String[] { "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO" };

    private HomeFollowFragmentPermissionsDispatcher() {
    }

    static void needsWithPermissionCheck( HomeFollowFragment target ) {
        if( PermissionUtils.hasSelfPermissions( target.getActivity(), PERMISSION_NEEDS ) ) {
            target.needs();
        } else if( PermissionUtils.shouldShowRequestPermissionRationale( target, PERMISSION_NEEDS ) ) {
            target.showRationale( new HomeFollowFragmentNeedsPermissionRequest( target ) );
        } else {
            target.requestPermissions( PERMISSION_NEEDS, REQUEST_NEEDS );
        }
    }

    static void onRequestPermissionsResult( HomeFollowFragment target, int requestCode, int[] grantResults ) {
        switch( requestCode ) {
            case REQUEST_NEEDS:
                // A refusal where the rationale should no longer be shown counts as never ask
                // again; anything else counts as a plain denial.
                if( PermissionUtils.verifyPermissions( grantResults ) ) {
                    target.needs();
                } else if( !PermissionUtils.shouldShowRequestPermissionRationale( target, PERMISSION_NEEDS ) ) {
                    target.neverAskAgain();
                } else {
                    target.denied();
                }
                break;
            default:
                break;
        }
    }

    private static final class HomeFollowFragmentNeedsPermissionRequest implements PermissionRequest {
        /**
         * Weak, so a pending rationale does not keep the fragment alive; both callbacks do nothing
         * once it has been collected.
         */
        private final WeakReference<HomeFollowFragment> weakTarget;

        private HomeFollowFragmentNeedsPermissionRequest( HomeFollowFragment target ) {
            this.weakTarget = new WeakReference<HomeFollowFragment>( target );
        }

        @Override
        public void proceed() {
            HomeFollowFragment target = weakTarget.get();
            if( target == null )
                return;
            // Requests the whole group with code 3, so the answer comes back through
            // onRequestPermissionsResult above.
            target.requestPermissions( PERMISSION_NEEDS, REQUEST_NEEDS );
        }

        @Override
        public void cancel() {
            HomeFollowFragment target = weakTarget.get();
            if( target == null )
                return;
            target.denied();
        }
    }
}
