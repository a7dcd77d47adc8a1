/*
 * Runs the avatar-change flow for the user settings screen. It checks storage and camera
 * permissions, then opens the camera or gallery. The result goes to a square crop, and the crop is
 * saved, compressed and uploaded, after which a profile-change event is posted. Request codes 1001
 * (gallery), 1002 (camera) and 1003 (crop) chain through onActivityResult, which the activity must
 * forward, as it must forward permission results. checkPermissionType, stored by checkPermissions,
 * picks the image source once the permission callbacks finish. onDestroy drops the activity
 * reference and clears the temporary photos.
 */
package com.renvolio.vt.skzg.presenters;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.UserInfoSettingActivity;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.UserInfoModifyEvent;
import com.renvolio.vt.skzg.presenters.permission.PermissionHelper;
import com.renvolio.vt.skzg.presenters.permission.callback.OnPermissionCallback;
import com.renvolio.vt.skzg.presenters.viewinterface.UserInfoViewP;
import com.renvolio.vt.skzg.util.FileUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import org.greenrobot.eventbus.EventBus;

public class UserInfoHelper implements OnPermissionCallback {

    /**
     * Set to null in onDestroy; toAppSetting and the upload callbacks check for null before using
     * it.
     */
    private UserInfoSettingActivity userInfoSettingActivity;
    private UserInfoViewP userInfoViewP;
    /**
     * Passed as both width and height of the crop request.
     */
    private final int IMG_CROP_SIZE = 800;
    /**
     * The camera writes into this file; the cropped result goes to IMG_HEAD_PORTRAIT instead.
     */
    private final String IMG_HEAD_PORTRAIT_TEMP = "headPortraitTemp.jpg";
    private final String IMG_HEAD_PORTRAIT = "headPortrait.jpg";
    /**
     * imgDestUri is fixed in the constructor as the crop output; takePhotoUri is set on each
     * takePhoto call and reused when the camera result arrives.
     */
    private Uri imgDestUri, takePhotoUri;
    private File cameraFile;

    private PermissionHelper permissionHelper;
    /**
     * Must differ from 1001–1003 so onActivityResult can tell the return from the settings screen
     * apart.
     */
    private final int REQUEST_APP_DETAILS_SETTING = 2;
    /**
     * Kept across permission round-trips and the settings screen so the flow resumes with the
     * right image source.
     */
    private int checkPermissionType;
    public final int PERMISSION_TYPE_CAMERA = 1;
    public final int PERMISSION_TYPE_ALBUM = 2;
    /**
     * Order matters: onPermissionGranted treats the last entry (CAMERA) as the end of the check,
     * and onPermissionReallyDeclined pairs each index with permissionMessageIds.
     */
    final String[] permissionNames = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    final int permissionCount = permissionNames.length;

    /**
     * Parallel to permissionNames by index.
     */
    final int[] permissionMessageIds = new int[]{
            R.string.open_storage_permit,
            R.string.open_camera_permit
    };
    final int permissionMessageCount = permissionMessageIds.length;

    public UserInfoHelper(UserInfoSettingActivity userInfoSettingActivity, UserInfoViewP userInfoViewP) {
        this.userInfoSettingActivity = userInfoSettingActivity;
        this.userInfoViewP = userInfoViewP;
        imgDestUri = Uri.fromFile(new File(FileUtil.getInstance().getPhotoTempPathName(), IMG_HEAD_PORTRAIT));
        permissionHelper = PermissionHelper.getInstance(userInfoSettingActivity, this);
    }

    //从相册选择
    private void selectPicFromAlbum() {
        Intent intent;
        // Before KitKat a generic content picker filtered to images is used; from KitKat on the
        // picker targets the external media store images directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        userInfoSettingActivity.startActivityForResult(intent, 1001);
    }

    //拍照
    private void takePhoto() {
        // The camera needs an existing target file; if it could not be created, nothing is
        // launched.
        initHeadPortraitFile();
        if (cameraFile != null && cameraFile.exists()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                takePhotoUri = FileProvider.getUriForFile(userInfoSettingActivity, "com.renvolio.vt.skzg.fileprovider", cameraFile);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                takePhotoUri = Uri.fromFile(cameraFile);
            }
            // With EXTRA_OUTPUT the camera writes the full image to this URI, which is why the
            // 1002 case never reads the returned data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
            userInfoSettingActivity.startActivityForResult(intent, 1002);
        }
    }

    //初始化图片文件
    private void initHeadPortraitFile() {
        // Created lazily once and reused for later captures.
        if (cameraFile == null) {
            cameraFile = new File(FileUtil.getInstance().getPhotoTempPathName(), IMG_HEAD_PORTRAIT_TEMP);
        }
        if (!cameraFile.exists()) {
            // An IOException is only logged, which leaves exists() false so takePhoto skips the
            // launch.
            cameraFile.getParentFile().mkdirs();
            try {
                cameraFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, shots or crops are ignored silently; the settings return below is
        // handled whatever the result code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:   //从相册选择
                    if (data != null) {
                        // A null intent or URI from the gallery ends the flow without feedback.
                        Uri uri = data.getData();
                        if (uri != null) {
                            //裁切图片
                            userInfoSettingActivity.startActivityForResult(Util.getCropImageIntent(uri, imgDestUri, IMG_CROP_SIZE, IMG_CROP_SIZE), 1003);
                        }

                    }
                    break;

                case 1002:   //拍照
                    if (cameraFile != null && cameraFile.exists()) {
                        userInfoSettingActivity.startActivityForResult(Util.getCropImageIntent(takePhotoUri, imgDestUri, IMG_CROP_SIZE, IMG_CROP_SIZE), 1003);
                    }
                    break;

                case 1003:   //裁切后显示图片
                    // The crop output is read from imgDestUri, not from the returned intent; data
                    // is only checked for null.
                    if (data != null) {
                        try {
                            Bitmap bitmap = Util.decodeUriAsBitmap(imgDestUri);
                            if (bitmap != null) {

                                //删除旧的头像图片
                                File oldImgFile = new File(FileUtil.getInstance().getPhotoTempPathName(), IMG_HEAD_PORTRAIT);
                                // Runs after decoding, so the cropped pixels are already in memory
                                // when the file at imgDestUri's path is removed and rewritten
                                // through saveBitmap under the same name.
                                oldImgFile.delete();

                                String bitmapPathName = FileUtil.getInstance().saveBitmap(bitmap, IMG_HEAD_PORTRAIT);

                                File srcFile = new File(bitmapPathName);

                                // The temporary photo directory is given to Luban as the output
                                // location.
                                File dstFile = new File(FileUtil.getInstance().getPhotoTempPathName());

                                //头像图片压缩
                                Luban.compress(srcFile, dstFile)
                                        .launch(new OnCompressListener() {
                                            @Override
                                            public void onStart() {
                                                Util.log("开始压缩:" + srcFile);
                                                // Size is logged in KB by integer division, e.g.
                                                // 250,000 bytes logs 244.
                                                Util.log("压缩前大小:" + srcFile.length() / 1024);
                                            }

                                            @Override
                                            public void onSuccess(File file) {
                                                Util.log("file:" + file);
                                                Util.log("压缩后大小:" + file.length() / 1024);
                                                // Only a compressed file that exists is uploaded;
                                                // otherwise the same damaged-file message as onError
                                                // is shown.
                                                if (file.exists()) {
                                                    upload(file);
                                                    ToastUtil.show("头像上传中...");
                                                } else {
                                                    ToastUtil.show("头像文件损坏，请重试！");
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                ToastUtil.show("头像文件损坏，请重试！");
                                            }
                                        });
                            }

                        } catch (Exception e) {
                            // Any failure while decoding, saving or starting compression shows the
                            // damaged-file message.
                            e.printStackTrace();
                            ToastUtil.show("头像文件损坏，请重试！");
                        }
                    }

                    break;
            }
        }

        // Coming back from app settings re-runs the check with the remembered type, so the flow
        // continues if the user granted the permission there.
        if (requestCode == REQUEST_APP_DETAILS_SETTING) {
            Util.log("requestCode:" + REQUEST_APP_DETAILS_SETTING);
            checkPermissions(checkPermissionType);
        }
    }


    //检测权限
    public void checkPermissions(int type) {
        checkPermissionType = type;
        // Both permissions are requested on every call, whichever source was chosen.
        permissionHelper.setForceAccepting(true).request(permissionNames);
    }

    //根据请求码处理
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    //每次通过后立刻执行（通过一个检测一个）
    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        // Finished only when the last granted name equals the final entry (CAMERA). Otherwise the
        // check runs again: for example, a grant for storage alone leads to a new request for both
        // permissions.
        if (permissionName[permissionName.length - 1].equals(permissionNames[permissionCount - 1])) {  //所有权限都执行完毕
            onCheckPermissionDone();
        } else {
            checkPermissions(checkPermissionType);
        }
    }

    //检测到拒绝后，无法选择”不再提示“的时候
    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {

    }

    //所有权限都通过了之后
    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        Util.log("onPermissionPreGranted");
        onCheckPermissionDone();
    }

    //已经拒绝，并且有”不再提示“框但是需要申请的时候
    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        // Asks again for a permission the user refused earlier.
        permissionHelper.requestAfterExplanation(permissionName);
    }

    //选择了”不再提示“框
    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        // Lists the refused permission and every one after it in permissionNames. If storage is
        // refused, both messages are shown, each followed by a newline. If camera is refused, only
        // the camera message and a newline are shown.
        StringBuilder permitInfo = new StringBuilder();
        boolean hitFlag = false;
        for (int i = 0; i < permissionNames.length; i++) {
            //从被拒绝的权限开始，追加它及其后各权限的说明
            if ((permissionNames[i].equals(permissionName) || hitFlag) && i < permissionMessageCount) {
                permitInfo.append(MyApp.getInstance().getString(permissionMessageIds[i]));
                hitFlag = true;
            }
            if (!"".equals(permitInfo.toString())) {
                permitInfo.append("\n");
            }
        }
        // The view may be null, in which case no prompt is shown.
        if (userInfoViewP != null) {
            userInfoViewP.showOpenPermission(permitInfo.toString());
        }
    }

    //没有权限需要申请的时候
    @Override
    public void onNoPermissionNeeded() {
        Util.log("=====onNoPermissionNeeded=====");
        onCheckPermissionDone();
    }

    /**
     * Any type other than camera or album does nothing.
     */
    private void onCheckPermissionDone() {
        Util.log("checkPermissionType:" + checkPermissionType);
        switch (checkPermissionType) {
            case PERMISSION_TYPE_CAMERA:
                takePhoto();
                break;
            case PERMISSION_TYPE_ALBUM:
                selectPicFromAlbum();
                break;
        }
    }

    //调到权限设置窗口
    public void toAppSetting() {
        if (userInfoSettingActivity != null) {
            // The return comes back as REQUEST_APP_DETAILS_SETTING and restarts the check in
            // onActivityResult.
            userInfoSettingActivity.startActivityForResult(Util.getAppSettingIntent(), REQUEST_APP_DETAILS_SETTING);
        }

    }

    public boolean onBackPressed() {
        // The back press is never consumed here.
        return false;
    }

    private void upload(File file) {
        if (userInfoSettingActivity != null) {
            // The bar shown here is closed on both failure and success.
            userInfoSettingActivity.showBar(false);
            Map<String, Object> params = new HashMap<>();
            params.put("uid", MyApp.getInstance().getUserInfo().getUsertradeid());
            // The compressed file is sent together with the current user's trade id.
            params.put("file", file);
            HttpRequest.upLoadFile("https://www.upload-host.example/common/upload/v2/avatarHandler.jsp", params, new HttpRequest.HttpResponseWithProgressListener() {
                @Override
                public void onFailure(String error) {
                    if (userInfoSettingActivity != null) {
                        userInfoSettingActivity.closeBar();
                    }
                }

                @Override
                public void onSuccess(String url, String body) {
                    ToastUtil.show("头像上传成功！");
                    if (userInfoSettingActivity != null) {
                        userInfoSettingActivity.closeBar();
                    }
                    //刷新头像
                    MyApp.getInstance().getUserInfo().setSignature(String.valueOf(System.currentTimeMillis()));
                    EventBus.getDefault().post(new UserInfoModifyEvent());
                }

                @Override
                public void onProgress(String url, File file, long progress) {
                }
            });
        }
    }

    /**
     * After this the activity reference is null, so upload callbacks that arrive late skip the
     * bar; the camera and crop temp files are removed.
     */
    public void onDestroy() {
        userInfoSettingActivity = null;
        //删除缓存的图片文件
        FileUtil.getInstance().clearPhotoTempFiles();
    }
}
