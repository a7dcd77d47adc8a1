/*
 * Runs the runtime permission flow for one activity and reports each outcome through
 * OnPermissionCallback. request drops permissions already granted. It then either reports that
 * nothing is needed, reports the first permission that needs an explanation, or opens the system
 * dialog for the rest. The activity has to pass its onRequestPermissionsResult to this helper. The
 * helper sorts the results into granted and declined, and with forceAccepting it sends the
 * declined ones back through request.
 */
package com.renvolio.vt.skzg.presenters.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.renvolio.vt.skzg.presenters.permission.callback.OnActivityPermissionCallback;
import com.renvolio.vt.skzg.presenters.permission.callback.OnPermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：结果经OnPermissionCallback回调。
 * The owner forwards the activity's onRequestPermissionsResult here.
 */
public class PermissionHelper implements OnActivityPermissionCallback {

    /**
     * Every system request from this helper uses this code, so results carrying any other code
     * belong to someone else and are ignored.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 100;

    private Activity context;
    private OnPermissionCallback permissionCallback;
    /**
     * true: 拒绝后（未勾选不再询问）继续申请，直到授予或彻底拒绝
     */
    private boolean forceAccepting = false;

    private PermissionHelper(Activity context, OnPermissionCallback permissionCallback) {
        this.context = context;
        this.permissionCallback = permissionCallback;
    }

    /**
     * Each owner gets its own helper, bound to its activity and callback.
     */
    public static PermissionHelper getInstance(Activity context, OnPermissionCallback permissionCallback) {
        return new PermissionHelper(context, permissionCallback);
    }

    public PermissionHelper setForceAccepting(boolean forceAccepting) {
        this.forceAccepting = forceAccepting;
        return this;
    }

    /**
     * 申请权限：全部已授予时回调onPermissionPreGranted，需要说明时回调onPermissionNeedExplanation，
     * 否则弹出系统申请框，只申请尚未授予的权限。
     */
    public void request(@NonNull String[] permissions) {
        // Before Marshmallow there are no runtime permissions; an empty array is also treated as
        // nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions.length == 0) {
            permissionCallback.onNoPermissionNeeded();
            return;
        }
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                notGranted.add(permission);
            }
        }
        if (notGranted.isEmpty()) {
            // Only the last permission of the array is reported: for {CAMERA, RECORD_AUDIO} both
            // already granted, the callback gets RECORD_AUDIO.
            permissionCallback.onPermissionPreGranted(permissions[permissions.length - 1]);
            return;
        }
        // The first ungranted permission that needs a rationale stops the flow without a system
        // dialog. Only that one is reported, and the caller is expected to follow up with
        // requestAfterExplanation.
        for (String permission : notGranted) {
            if (isExplanationNeeded(permission)) {
                permissionCallback.onPermissionNeedExplanation(permission);
                return;
            }
        }
        ActivityCompat.requestPermissions(context, notGranted.toArray(new String[notGranted.size()]), PERMISSIONS_REQUEST_CODE);
    }

    /**
     * 向用户说明后再次申请该权限
     */
    public void requestAfterExplanation(@NonNull String permissionName) {
        // Asks for only this one permission with the shared code, so its result comes back through
        // onRequestPermissionsResult like any other.
        ActivityCompat.requestPermissions(context, new String[]{permissionName}, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 其他请求码或被中断的申请（空数组）不处理
        if (reqCode != PERMISSIONS_REQUEST_CODE || permissions.length == 0) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> declined = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching entry in grantResults counts as declined.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                declined.add(permissions[i]);
            }
        }
        if (declined.isEmpty()) {
            // granted holds every permission of this request, because none was declined.
            permissionCallback.onPermissionGranted(granted.toArray(new String[granted.size()]));
            return;
        }
        // The first declined permission that no longer gets a rationale ends the flow for the
        // whole batch.
        for (String permission : declined) {
            // 拒绝且不再说明：用户勾选了不再询问，只能去设置页打开
            if (!isExplanationNeeded(permission)) {
                permissionCallback.onPermissionReallyDeclined(permission);
                return;
            }
        }
        if (forceAccepting) {
            // Every declined permission has passed the rationale check above, so request will
            // report the first of them to onPermissionNeedExplanation rather than reopen the
            // dialog.
            request(declined.toArray(new String[declined.size()]));
        } else {
            permissionCallback.onPermissionDeclined(declined.toArray(new String[declined.size()]));
        }
    }

    private boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isExplanationNeeded(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
    }
}
