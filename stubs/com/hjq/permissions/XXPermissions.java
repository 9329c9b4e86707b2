/*
 * Stand-in for XXPermissions (com.hjq.permissions.XXPermissions) on Android's runtime permission
 * API: with(context).permission(...).request(callback), setInterceptor, isGranted.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    private static IPermissionInterceptor interceptor;

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static void setInterceptor(IPermissionInterceptor interceptor) {
        XXPermissions.interceptor = interceptor;
    }

    public static boolean isGranted(Context context, String... permissions) {
        return isGranted(context, Arrays.asList(permissions));
    }

    static boolean isGranted(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public XXPermissions permission(String... permissions) {
        for (String permission : permissions) {
            if (!this.permissions.contains(permission)) {
                this.permissions.add(permission);
            }
        }
        return this;
    }

    /**
     * Answers at once (through the interceptor) when everything is granted already; otherwise the
     * interceptor launches the request.
     */
    public void request(OnPermissionCallback callback) {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (!(c instanceof Activity)) {
            throw new IllegalArgumentException("XXPermissions needs an Activity context");
        }
        Activity activity = (Activity) c;
        IPermissionInterceptor i = interceptor != null ? interceptor : new IPermissionInterceptor() {
        };
        // Unlike XXPermissions with its checks on, this stub does not verify that the permissions
        // are declared in the manifest.
        List<String> all = new ArrayList<>(permissions);
        if (isGranted(activity, all)) {
            i.grantedPermissionRequest(activity, all, all, true, callback);
        } else {
            i.launchPermissionRequest(activity, all, callback);
        }
    }
}
