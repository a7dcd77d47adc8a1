/*
 * Callbacks for moving through permissions one at a time: request, skip, next, and status bar
 * color changes.
 */
package com.renvolio.vt.skzg.presenters.permission.callback;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

public interface BaseCallback {

    void onPermissionRequest(@NonNull String permission, boolean forcePermission);

    void onSkip(@NonNull String permission);

    void onNext(@NonNull String permission);

    /**
     * Expects a packed color value, not a color resource id.
     */
    void onStatusBarColorChange(@ColorInt int color);

}
