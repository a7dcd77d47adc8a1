/*
 * Configures the shared permission-request helper for external storage writing alone, passing its
 * explanation string so the base class runs the whole request flow.
 */
package com.renvolio.vt.skzg.presenters;

import android.Manifest;
import android.app.Activity;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.presenters.viewinterface.RequestPermissionViewP;

//存储权限申请帮助类
public class WriteExternalStoragePermissionHelper extends RequestPermissionHelper {
    /**
     * Matched by index with permissionInfo.
     */
    private static final String[] permissionArrays = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int[] permissionInfo = {
            R.string.open_storage_permit
    };  //权限说明

    public WriteExternalStoragePermissionHelper(Activity activity, RequestPermissionViewP requestPermissionViewP) {
        super(activity, requestPermissionViewP, permissionArrays, permissionInfo);
    }
}
