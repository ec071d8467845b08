/*
 * Routes the RECORD_AUDIO request for HomeStrangeVoiceFragment. needsWithPermissionCheck calls
 * needs() when the permission is already held, otherwise hands showRationale a PermissionRequest
 * or asks the system directly with code 4. onRequestPermissionsResult, which the fragment must
 * forward results to, turns the answer into needs, neverAskAgain or denied.
 */
package com.app.lookUI.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("all")
final class HomeStrangeVoiceFragmentPermissionsDispatcher {
  private static final String[] PERMISSION_NEEDS = {"android.permission.RECORD_AUDIO"};

  /**
   * Only results carrying 4 are handled; any other code falls to default and is ignored.
   */
  private static final int REQUEST_NEEDS = 4;

  private HomeStrangeVoiceFragmentPermissionsDispatcher() {
  }

  static void needsWithPermissionCheck(HomeStrangeVoiceFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDS)) {
      target.needs();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
        target.showRationale(new HomeStrangeVoiceFragmentNeedsPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_NEEDS, REQUEST_NEEDS);
      }
    }
  }

  static void onRequestPermissionsResult(HomeStrangeVoiceFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDS:
      {
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needs();
        } else {
          // After a denial, no rationale means the system will not ask again, so the
          // permanent-denial handler runs instead of denied.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
            target.neverAskAgain();
          } else {
            target.denied();
          }
        }
        break;
      }
      default:
      {
        break;
      }
    }
  }

  /**
   * Holds the fragment weakly so a pending rationale does not keep a destroyed fragment alive;
   * proceed and cancel do nothing once it has been collected.
   */
  private static final class HomeStrangeVoiceFragmentNeedsPermissionRequest implements PermissionRequest {
    private final WeakReference<HomeStrangeVoiceFragment> weakTarget;

    private HomeStrangeVoiceFragmentNeedsPermissionRequest(HomeStrangeVoiceFragment target) {
      this.weakTarget = new WeakReference<HomeStrangeVoiceFragment>(target);
    }

    @Override
    public void proceed() {
      HomeStrangeVoiceFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_NEEDS, REQUEST_NEEDS);
    }

    @Override
    public void cancel() {
      HomeStrangeVoiceFragment target = weakTarget.get();
      if (target == null) return;
      target.denied();
    }
  }
}
