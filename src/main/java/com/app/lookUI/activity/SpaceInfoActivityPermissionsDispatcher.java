/*
 * Runs SpaceInfoActivity.needs() only once the RECORD_AUDIO permission is granted.
 * needsWithPermissionCheck calls needs at once if the permission is already held. Otherwise it
 * offers a rationale through showRationale or asks the system directly with request code 13. The
 * activity must pass its permission results to onRequestPermissionsResult, which calls needs on a
 * grant. On a denial it calls neverAskAgain if the system will no longer show a rationale, and
 * denied otherwise.
 */
package com.app.lookUI.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SpaceInfoActivityPermissionsDispatcher {
  private static final String[] PERMISSION_NEEDS = new String[] {
      "android.permission.RECORD_AUDIO"};

  /**
   * Results are matched by this code alone, so it must differ from any other request code the
   * activity uses.
   */
  private static final int REQUEST_NEEDS = 13;

  private SpaceInfoActivityPermissionsDispatcher() {
  }

  static void needsWithPermissionCheck(SpaceInfoActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDS)) {
      target.needs();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
        target.showRationale(new SpaceInfoActivityNeedsPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, REQUEST_NEEDS);
      }
    }
  }

  static void onRequestPermissionsResult(SpaceInfoActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDS:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needs();
        } else {
          // After a denial, a false rationale check means the user asked not to be asked again.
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
   * The activity is held weakly so that a pending request does not keep it alive; proceed and
   * cancel do nothing once it has been collected.
   */
  private static final class SpaceInfoActivityNeedsPermissionRequest implements PermissionRequest {
    private final WeakReference<SpaceInfoActivity> weakTarget;

    private SpaceInfoActivityNeedsPermissionRequest(SpaceInfoActivity target) {
      this.weakTarget = new WeakReference<SpaceInfoActivity>(target);
    }

    @Override
    public void proceed() {
      SpaceInfoActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, REQUEST_NEEDS);
    }

    @Override
    public void cancel() {
      SpaceInfoActivity target = weakTarget.get();
      if (target == null) return;
      target.denied();
    }
  }
}
