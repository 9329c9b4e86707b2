/*
 * Stand-in for XXPermissions' com.hjq.permissions.OnPermissionCallback.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** all: every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: a denied permission will not be asked for again (no rationale to show). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
