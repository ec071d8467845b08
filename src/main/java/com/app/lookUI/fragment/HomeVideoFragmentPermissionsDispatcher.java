/*
 * Routes the RECORD_AUDIO request for HomeVideoFragment the same way: already granted calls
 * needs(), otherwise showRationale receives a PermissionRequest or the system is asked with code
 * 5, and the forwarded result picks needs, neverAskAgain or denied.
 */
package com.app.lookUI.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("all")
final class HomeVideoFragmentPermissionsDispatcher {
  private static final String[] PERMISSION_NEEDS = {"android.permission.RECORD_AUDIO"};

  /**
   * Only results carrying 5 are handled; other codes are ignored by the switch.
   */
  private static final int REQUEST_NEEDS = 5;

  private HomeVideoFragmentPermissionsDispatcher() {
  }

  static void needsWithPermissionCheck(HomeVideoFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDS)) {
      target.needs();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
        target.showRationale(new HomeVideoFragmentNeedsPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_NEEDS, REQUEST_NEEDS);
      }
    }
  }

  static void onRequestPermissionsResult(HomeVideoFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDS:
      {
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needs();
        } else {
          // A denial with no rationale left means the system will not prompt again, so
          // neverAskAgain runs rather than denied.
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
   * Keeps the fragment only weakly; once it has been collected, proceed and cancel return without
   * acting.
   */
  private static final class HomeVideoFragmentNeedsPermissionRequest implements PermissionRequest {
    private final WeakReference<HomeVideoFragment> weakTarget;

    private HomeVideoFragmentNeedsPermissionRequest(HomeVideoFragment target) {
      this.weakTarget = new WeakReference<HomeVideoFragment>(target);
    }

    @Override
    public void proceed() {
      HomeVideoFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_NEEDS, REQUEST_NEEDS);
    }

    @Override
    public void cancel() {
      HomeVideoFragment target = weakTarget.get();
      if (target == null) return;
      target.denied();
    }
  }
}
