/*
 * Listener for the outcomes of a permission check or request, from no permission needed, through
 * granted, to declined.
 */
package com.renvolio.vt.skzg.presenters.permission.callback;

import android.support.annotation.NonNull;

public interface OnPermissionCallback {

    void onNoPermissionNeeded();

    /**
     * Grants and declines arrive as arrays, while the other outcomes name a single permission.
     */
    void onPermissionGranted(@NonNull String[] permissionName);

    void onPermissionPreGranted(@NonNull String permissionsName);

    void onPermissionNeedExplanation(@NonNull String permissionName);

    void onPermissionReallyDeclined(@NonNull String permissionName);

    void onPermissionDeclined(@NonNull String[] permissionName);

}
