/*
 * Stand-in for XXPermissions' callback (com.hjq.permissions.OnPermissionCallback), which no
 * registry serves.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** The granted ones; all is true when every asked permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** The denied ones; never is true when Android will not ask for them again. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
