/*
 * Stand-in for XXPermissions' OnPermissionCallback (library not served): onGranted gets the
 * granted permissions and whether all were; onDenied the denied ones and whether any of them is
 * denied for good (the system will not ask again).
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
