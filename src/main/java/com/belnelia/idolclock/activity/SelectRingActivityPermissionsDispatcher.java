/*
 * Routes the storage-permission request for SelectRingActivity: localCacheWithPermissionCheck runs
 * localCache at once, shows the rationale, or asks the system with request code 1.
 * onRequestPermissionsResult, forwarded from the activity, maps the system's answer to localCache,
 * onLocalCacheNeverAskAgain or onLocalCacheDenied. The rationale path hands the activity a request
 * object whose proceed asks the system and whose cancel reports a denial.
 */
package com.belnelia.idolclock.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SelectRingActivityPermissionsDispatcher {
  /**
   * Matched in onRequestPermissionsResult; any other request code is ignored.
   */
  private static final int REQUEST_LOCALCACHE = 1;

  private static final String[] PERMISSION_LOCALCACHE = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

  private SelectRingActivityPermissionsDispatcher() {
  }

  static void localCacheWithPermissionCheck(SelectRingActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LOCALCACHE)) {
      target.localCache();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCALCACHE)) {
        target.showLocalCacheRationale(new SelectRingActivityLocalCachePermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_LOCALCACHE, REQUEST_LOCALCACHE);
      }
    }
  }

  static void onRequestPermissionsResult(SelectRingActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_LOCALCACHE:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.localCache();
      } else {
        // After a refusal, no rationale being due means the user chose not to be asked again, so
        // the settings dialog is shown instead of the plain denial toast.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCALCACHE)) {
          target.onLocalCacheNeverAskAgain();
        } else {
          target.onLocalCacheDenied();
        }
      }
      break;
      default:
      break;
    }
  }

  private static final class SelectRingActivityLocalCachePermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale dialog does not keep the activity alive; once it is
     * collected, proceed and cancel do nothing.
     */
    private final WeakReference<SelectRingActivity> weakTarget;

    private SelectRingActivityLocalCachePermissionRequest(SelectRingActivity target) {
      this.weakTarget = new WeakReference<SelectRingActivity>(target);
    }

    @Override
    public void proceed() {
      SelectRingActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_LOCALCACHE, REQUEST_LOCALCACHE);
    }

    @Override
    public void cancel() {
      SelectRingActivity target = weakTarget.get();
      if (target == null) return;
      target.onLocalCacheDenied();
    }
  }
}
