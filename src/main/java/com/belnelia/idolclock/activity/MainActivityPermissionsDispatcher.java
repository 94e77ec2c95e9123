/*
 * Gates MainActivity.localCache behind three permissions: storage read, storage write and phone
 * state. localCacheWithPermissionCheck runs it at once when all three are held; otherwise it hands
 * the activity a request object for its rationale UI, or asks the system with request code 0.
 * MainActivity must forward permission results to onRequestPermissionsResult, which then calls
 * localCache, onLocalCacheNeverAskAgain or onLocalCacheDenied.
 */
package com.belnelia.idolclock.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    private static final int REQUEST_LOCALCACHE = 0;

    private static final String[] PERMISSION_LOCALCACHE = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

    private MainActivityPermissionsDispatcher() {
    }

    static void localCacheWithPermissionCheck(MainActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_LOCALCACHE)) {
            target.localCache();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCALCACHE)) {
            target.showRationaleForLocalCache(new MainActivityLocalCachePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LOCALCACHE, REQUEST_LOCALCACHE);
        }
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
        case REQUEST_LOCALCACHE:
            if(PermissionUtils.verifyPermissions(grantResults)) {
                target.localCache();
            } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCALCACHE)) {
                target.onLocalCacheNeverAskAgain();
            } else {
                target.onLocalCacheDenied();
            }
            break;
        default:
            break;
        }
    }

    private static final class MainActivityLocalCachePermissionRequest implements PermissionRequest {
        /**
         * Weak, so a pending rationale request does not keep the activity alive; once the activity
         * is collected, proceed and cancel do nothing.
         */
        private final WeakReference<MainActivity> weakTarget;

        private MainActivityLocalCachePermissionRequest(MainActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = this.weakTarget.get();
            if(target == null) {
                return;
            }
            // Repeats the system request with the same code, so the result comes back to the same
            // switch case.
            ActivityCompat.requestPermissions(target, PERMISSION_LOCALCACHE, REQUEST_LOCALCACHE);
        }

        @Override
        public void cancel() {
            MainActivity target = this.weakTarget.get();
            if(target == null) {
                return;
            }
            target.onLocalCacheDenied();
        }
    }
}
