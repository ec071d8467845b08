/*
 * Routes the fragment's microphone permission request. needsWithPermissionCheck either runs needs
 * at once, hands a continuable request to showRationale, or asks the system with request code 2.
 * The fragment forwards the system answer to onRequestPermissionsResult, which maps it to needs,
 * neverAskAgain or denied.
 */
package com.app.lookUI.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HomeCardVoiceFragmentPermissionsDispatcher {
    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code are
     * ignored.
     */
    private static final int REQUEST_NEEDS = 2;

    private static final String[] PERMISSION_NEEDS = new String[] { "android.permission.RECORD_AUDIO" };

    private HomeCardVoiceFragmentPermissionsDispatcher() {
    }

    static void needsWithPermissionCheck( HomeCardVoiceFragment target ) {
        if( PermissionUtils.hasSelfPermissions( target.getActivity(), PERMISSION_NEEDS ) ) {
            target.needs();
        } else if( PermissionUtils.shouldShowRequestPermissionRationale( target, PERMISSION_NEEDS ) ) {
            target.showRationale( new HomeCardVoiceFragmentNeedsPermissionRequest( target ) );
        } else {
            target.requestPermissions( PERMISSION_NEEDS, REQUEST_NEEDS );
        }
    }

    static void onRequestPermissionsResult( HomeCardVoiceFragment target, int requestCode, int[] grantResults ) {
        switch( requestCode ) {
            case REQUEST_NEEDS:
                // A grant runs needs. A refusal where the rationale should no longer be shown
                // counts as never ask again; anything else counts as a plain denial.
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

    private static final class HomeCardVoiceFragmentNeedsPermissionRequest implements PermissionRequest {
        /**
         * Weak, so a pending rationale does not keep a destroyed fragment alive; proceed and
         * cancel do nothing once it has been collected.
         */
        private final WeakReference<HomeCardVoiceFragment> weakTarget;

        private HomeCardVoiceFragmentNeedsPermissionRequest( HomeCardVoiceFragment target ) {
            this.weakTarget = new WeakReference<HomeCardVoiceFragment>( target );
        }

        @Override
        public void proceed() {
            HomeCardVoiceFragment target = weakTarget.get();
            if( target == null )
                return;
            // Continues with the same request code, so the answer returns through
            // onRequestPermissionsResult above.
            target.requestPermissions( PERMISSION_NEEDS, REQUEST_NEEDS );
        }

        @Override
        public void cancel() {
            HomeCardVoiceFragment target = weakTarget.get();
            if( target == null )
                return;
            target.denied();
        }
    }
}
