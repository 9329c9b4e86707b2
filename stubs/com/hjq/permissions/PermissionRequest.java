/*
 * Part of the XXPermissions stand-in (not an XXPermissions class): asks Android for the permissions
 * through the activity's result registry (ActivityResultContracts.RequestMultiplePermissions) and
 * hands the answer to the interceptor: deniedPermissionRequest for the denied ones, grantedPermissionRequest
 * for the granted ones ("all" when nothing was denied).
 */
package com.hjq.permissions;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class PermissionRequest {

    private static final AtomicInteger next = new AtomicInteger();

    private PermissionRequest() {
    }

    @SuppressWarnings("unchecked")
    static void launch(Activity activity, List<String> allPermissions, IPermissionInterceptor interceptor,
                       OnPermissionCallback callback) {
        // Only a ComponentActivity works here, because the request goes through its result
        // registry; XXPermissions asks through a fragment and so works with any Activity.
        if (!(activity instanceof ComponentActivity)) {
            throw new IllegalArgumentException("XXPermissions needs a ComponentActivity");
        }
        List<String> all = new ArrayList<>(allPermissions);
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "XXPermissions#" + next.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    List<String> granted = new ArrayList<>();
                    List<String> denied = new ArrayList<>();
                    for (String permission : all) {
                        if (Boolean.TRUE.equals(result.get(permission))) {
                            granted.add(permission);
                        } else {
                            denied.add(permission);
                        }
                    }
                    if (denied.isEmpty()) {
                        interceptor.grantedPermissionRequest(activity, all, granted, true, callback);
                        return;
                    }
                    boolean never = false;
                    for (String permission : denied) {
                        never |= !activity.shouldShowRequestPermissionRationale(permission);
                    }
                    interceptor.deniedPermissionRequest(activity, all, denied, never, callback);
                    if (!granted.isEmpty()) {
                        interceptor.grantedPermissionRequest(activity, all, granted, false, callback);
                    }
                });
        // All permissions go to the runtime dialog here; XXPermissions opens settings pages for
        // special ones such as SYSTEM_ALERT_WINDOW.
        launcher[0].launch(all.toArray(new String[0]));
    }
}
