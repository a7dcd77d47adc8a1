/*
 * Permission helper for the main screen that asks for phone-state and external-storage
 * permissions. Each permission is paired with the string resource at the same position, and both
 * arrays are handed to the base class.
 */
package com.renvolio.vt.skzg.presenters;

import android.Manifest;
import android.app.Activity;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.presenters.viewinterface.RequestPermissionViewP;

public class MainPermissionHelper extends RequestPermissionHelper{

    public MainPermissionHelper(Activity activity, RequestPermissionViewP viewP) {
        // The static arrays are already set when the constructor runs, even though they are
        // declared below it, because static fields are initialised when the class loads.
        super(activity, viewP, permissionArrays, permissionInfo);
    }

    private static final String[] permissionArrays = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Entries match permissionArrays by position, so change both arrays together.
     */
    private static final int[] permissionInfo = new int[]{
            R.string.open_read_phone_state_permit,
            R.string.open_storage_permit
    };
}
