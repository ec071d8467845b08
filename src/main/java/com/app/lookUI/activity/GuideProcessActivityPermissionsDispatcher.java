/*
 * Runs the runtime-permission flow for GuideProcessActivity's phone-state and location permissions
 * under request code 1. needsWithPermissionCheck calls needs() at once when all three are held;
 * otherwise it either passes showRationale a request object or asks the system directly. The
 * activity forwards the system's answer to onRequestPermissionsResult, which calls needs,
 * neverAskAgain or denied.
 */
package com.app.lookUI.activity;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class GuideProcessActivityPermissionsDispatcher {
  private static final int REQUEST_NEEDS = 1;

  private static final String[] PERMISSION_NEEDS = new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

  private GuideProcessActivityPermissionsDispatcher() {
  }

  static void needsWithPermissionCheck(@NonNull GuideProcessActivity target) {
    // All three permissions must be held; holding only some of them still leads to a request.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDS)) {
      target.needs();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
        target.showRationale(new GuideProcessActivityNeedsPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, REQUEST_NEEDS);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull GuideProcessActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDS:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needs();
        } else {
          // After a refusal, if no rationale is due any more, the user is treated as having chosen
          // never ask again; otherwise it counts as a plain denial.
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

  private static final class GuideProcessActivityNeedsPermissionRequest implements PermissionRequest {
    /**
     * A weak reference, so a pending request does not keep a destroyed activity alive; proceed and
     * cancel do nothing once the activity has been collected.
     */
    private final WeakReference<GuideProcessActivity> weakTarget;

    private GuideProcessActivityNeedsPermissionRequest(GuideProcessActivity target) {
      this.weakTarget = new WeakReference<GuideProcessActivity>(target);
    }

    @Override
    public void proceed() {
      GuideProcessActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, REQUEST_NEEDS);
    }

    @Override
    public void cancel() {
      GuideProcessActivity target = weakTarget.get();
      if (target == null) return;
      target.denied();
    }
  }
}
