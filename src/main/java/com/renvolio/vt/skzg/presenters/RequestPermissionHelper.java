/*
 * Requests a fixed list of runtime permissions through PermissionHelper and reports success to the
 * view interface. The activity must forward onRequestPermissionsResult and onActivityResult here
 * for the flow to continue. A permanent denial opens a dialog of explanations; its open button
 * starts the app settings screen with request code 3003, and returning with that code requests the
 * whole list again.
 */
package com.renvolio.vt.skzg.presenters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.presenters.permission.PermissionHelper;
import com.renvolio.vt.skzg.presenters.permission.callback.OnPermissionCallback;
import com.renvolio.vt.skzg.presenters.viewinterface.RequestPermissionViewP;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.view.AlertWidget;

public class RequestPermissionHelper  implements OnPermissionCallback {
    private RequestPermissionViewP requestPermissionViewP;
    private PermissionHelper permissionHelper;
    private Activity context;
    private String[] permissionArrays;
    /**
     * Parallel to permissionArrays: entry i is the string resource explaining permission i, and a
     * shorter array leaves the later permissions unexplained.
     */
    private int[] permissionInfo;
    private AlertWidget alertWidgetPermission;

    public RequestPermissionHelper(Activity context, RequestPermissionViewP requestPermissionViewP, String[] permissionArrays, int[] permissionInfo) {
        this.context = context;
        this.requestPermissionViewP = requestPermissionViewP;
        this.permissionArrays = permissionArrays;
        this.permissionInfo = permissionInfo;
        this.permissionHelper = PermissionHelper.getInstance(context, this);
    }

    public void checkPermissions() {
        // The whole array is requested each time, including permissions already granted.
        permissionHelper.setForceAccepting(true).request(this.permissionArrays);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从应用设置页返回后重新检查权限
        if (requestCode == 3003) {
            checkPermissions();
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionNames) {
        // Success is reported only when the last granted name equals the last requested one;
        // otherwise the full request runs again. E.g. requesting [CAMERA, RECORD_AUDIO], a batch
        // ending in CAMERA triggers another request. Both arrays must be non-empty.
        if(permissionNames[permissionNames.length-1].equals(permissionArrays[permissionArrays.length-1])){
            if(requestPermissionViewP!=null){
                requestPermissionViewP.onPermissionRequestSuccess();
            }
        }else{
            checkPermissions();
        }
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        if(requestPermissionViewP!=null) {
            requestPermissionViewP.onPermissionRequestSuccess();
        }
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        // Requests again right away; no explanation is shown to the user here.
        permissionHelper.requestAfterExplanation(permissionName);
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        StringBuilder sb = new StringBuilder();
        boolean foundPermission=false;
        // Collects explanations for the declined permission and every one after it in the array.
        // E.g. [A, B, C] with B declined gives info(B) + "\n" + info(C) + "\n", and A is skipped.
        for (int i=0;i<permissionArrays.length;i++){
            if(permissionArrays[i].equals(permissionName)||foundPermission){
                foundPermission=true;
                if(i<permissionInfo.length){
                    sb.append(MyApp.getInstance().getString(permissionInfo[i]));
                }
            }
            if(!"".equals(sb.toString())){//上一个append了的
                sb.append("\n");
            }
        }

        if(context!=null){
            showRequestPermissionAlert(sb.toString());
        }
    }


    @Override
    public void onNoPermissionNeeded() {
        if(requestPermissionViewP!=null) {
            requestPermissionViewP.onPermissionRequestSuccess();
        }
    }

    private void showRequestPermissionAlert(String content) {
        // The dialog is built once and reused, so later calls only replace its text. It cannot be
        // cancelled, so the user must pick open or close.
        if (alertWidgetPermission == null) {
            alertWidgetPermission = new AlertWidget(context);
            alertWidgetPermission.setCancelable(false);
            alertWidgetPermission.setTitle(context.getString(R.string.txt_hint_permissions_need));
            alertWidgetPermission.setOKListener(context.getString(R.string.txt_to_open), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    toAppSetting();
                }
            });
            alertWidgetPermission.setCancelListener(context.getString(R.string.txt_close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(requestPermissionViewP!=null){
                        requestPermissionViewP.onRequestPermissionAlertCancelled();
                    }
                }
            });
        }
        alertWidgetPermission.setContent(content);
        alertWidgetPermission.show();
    }

    private void toAppSetting() {
        if(context!=null){
            // 3003 must match the code checked in onActivityResult, or returning from settings
            // would not re-check permissions.
            context.startActivityForResult(Util.getAppSettingIntent(), 3003);
        }
    }
}
