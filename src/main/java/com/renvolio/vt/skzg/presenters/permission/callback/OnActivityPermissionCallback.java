/*
 * Lets an object receive the outcome of a runtime permission request as a request code, permission
 * names and grant results.
 */
package com.renvolio.vt.skzg.presenters.permission.callback;

import android.support.annotation.NonNull;

public interface OnActivityPermissionCallback {

    void onRequestPermissionsResult(int reqCode, @NonNull String[] permissions,
                                    @NonNull int[] grantResults);

}
