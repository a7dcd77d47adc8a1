/*
 * Static helpers grouped by area: debug logging, list sizing and pull-to-refresh state, density
 * and screen size, duration formatting, network checks, version info and APK install, plus
 * service, settings, crop, bitmap, keyboard and IM unread-message checks. Most reach the system
 * through the MyApp application instance rather than a passed context. The update path uses
 * getDownloadPath to locate sk.apk, getDownloadedApkInfo to parse it, and installApk to hand it to
 * the system installer, through the FileProvider authority on Android N and later.
 */
package com.renvolio.vt.skzg.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.tencent.TIMConversation;
import com.tencent.TIMManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具
 */
public class Util {

    private static final String TAG = "skzg";
    //新版本安装包文件名(下载目录下)
    private static final String APK_NAME = "sk.apk";
    //与 UserInfoHelper 拍照所用的 FileProvider 相同
    private static final String FILE_PROVIDER = "com.renvolio.vt.skzg.fileprovider";

    /**
     * 调试版才输出日志
     */
    public static void log(String msg) {
        // Logs when MyApp has no instance yet as well as when isDebug() is true, so calls made
        // before the application exists are not dropped.
        if (MyApp.getInstance() == null || MyApp.getInstance().isDebug()) {
            // String.valueOf turns a null message into "null" instead of failing.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View view, int id) {
        // Unchecked cast: the type is inferred from the assignment, and a mismatch surfaces as
        // ClassCastException at the caller.
        return (T) view.findViewById(id);
    }

    //////////////////////////////////////////////// 列表 ////////////////////////////////////////////////

    /**
     * 一页加载成功: 结束刷新, 记录已加载的页; 还有数据(page * 每页条数 < total)时可上拉加载下一页
     */
    public static void judgePullRefreshStatus(PullToRefreshBase refreshView, int page, int total) {
        // Delegates entirely to setLoadState on the refresh view, with page and total as given.
        refreshView.setLoadState(page, total);
    }

    /**
     * 同上, 但不能下拉刷新, 只能上拉加载
     */
    public static void judgePullRefreshStatusWithoutRefresh(PullToRefreshListView refreshView, int page, int total) {
        // Mode is restricted to pulling from the end before the load state is applied.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshView.setLoadState(page, total);
    }

    /**
     * 按子项高度设置ListView高度(嵌在滚动布局中时)
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        int height = getListViewChildrenHeight(listView);
        // A negative height means the list has no adapter; the layout is then left untouched.
        if (height < 0) {
            return;
        }
        // Requires the ListView to already have layout params, for example from its XML parent.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }

    /**
     * 按子项高度设置下拉列表(及其内部ListView)的高度
     */
    public static void setListViewHeightBasedOnChildren(PullToRefreshListView refreshListView) {
        ListView listView = refreshListView.getRefreshableView();
        int height = getListViewChildrenHeight(listView);
        if (height < 0) {
            return;
        }
        // Inner list and wrapper both get the same measured height.
        ViewGroup.LayoutParams listParams = listView.getLayoutParams();
        listParams.height = height;
        listView.setLayoutParams(listParams);
        ViewGroup.LayoutParams params = refreshListView.getLayoutParams();
        params.height = height;
        refreshListView.setLayoutParams(params);
    }

    //没有adapter时返回 -1
    private static int getListViewChildrenHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return -1;
        }
        // Width is capped at the list's own width, or the screen width before the list has been
        // laid out; height is UNSPECIFIED so each item reports its full natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth()
                : getScreenWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView inflates a fresh view for every position, so the cost
            // grows with the item count.
            View item = adapter.getView(i, null, listView);
            if (item.getLayoutParams() == null) {
                // 列表的子项(含头部)须是 AbsListView.LayoutParams, ListView 布局时会转换
                item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        // n items have n - 1 dividers between them; e.g. 3 items of 100px, a 2px divider and 8px
        // top and bottom padding give 300 + 4 + 16 = 320. An empty adapter yields only the
        // padding.
        if (adapter.getCount() > 1) {
            totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
        }
        return totalHeight + listView.getPaddingTop() + listView.getPaddingBottom();
    }

    /**
     * 列表空数据视图, text 为 null 时显示 "暂无数据" 类默认文字
     */
    public static View getEmptyView(Context context, String text) {
        TextView txtEmpty = new TextView(context);
        txtEmpty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        txtEmpty.setGravity(Gravity.CENTER);
        txtEmpty.setText(text != null ? text : context.getString(R.string.txt_empty_now));
        return txtEmpty;
    }

    //////////////////////////////////////////////// 屏幕 ////////////////////////////////////////////////

    public static int dip2px(float dp) {
        float density = MyApp.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 2.625 is 7.875,
        // plus 0.5 is 8.375, giving 8.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth() {
        return MyApp.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return MyApp.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    //////////////////////////////////////////////// 时间 ////////////////////////////////////////////////

    /**
     * 秒数转为 "mm:ss", 满一小时为 "HH:mm:ss"; 如 221 -> "03:41"
     */
    public static String getHMSTime(long seconds) {
        // Minutes and seconds are remainders after whole hours and minutes; e.g. 3725 gives 1
        // hour, 125 / 60 = 2 minutes and 5 seconds, formatted "01:02:05". Hours have no upper
        // limit, so 100 hours prints three digits.
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minute, second);
    }

    /**
     * 毫秒数转为 "mm:ss" / "HH:mm:ss"
     */
    public static String ms2HMS(long ms) {
        // Integer division drops the sub-second part, so 1999 ms shows as "00:01".
        return getHMSTime(ms / 1000);
    }

    //////////////////////////////////////////////// 网络 ////////////////////////////////////////////////

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) MyApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is unavailable or no network is active; callers treat
        // null as disconnected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // Only the active network is checked, so when Wi-Fi and mobile are both up the result
        // depends on which one the system reports as active.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileDataConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 可用的网络: Wifi, 或设置允许非Wifi网络使用时的移动数据
     */
    public static boolean isValidateConnect() {
        // Wi-Fi always counts; mobile data counts only when isUnWifiUse() returns true.
        return isWifiConnected() || (isMobileDataConnected() && MyApp.getInstance().isUnWifiUse());
    }

    //////////////////////////////////////////////// 版本 ////////////////////////////////////////////////

    private static PackageInfo getPackageInfo() {
        try {
            // Flag 0 requests the basic package info, which includes versionCode and versionName.
            return MyApp.getInstance().getPackageManager().getPackageInfo(MyApp.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 signals that the app's own package info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    /**
     * 安装包下载目录
     */
    public static String getDownloadPath() {
        return FileUtil.getInstance().getDownloadPathName();
    }

    /**
     * 下载目录中有可解析的安装包
     */
    public static boolean hasNewVersionApk() {
        // Only checks that the APK parses; comparing it with the installed app is left to
        // getDownloadedApkVersionCode and getVersionCode.
        return getDownloadedApkInfo() != null;
    }

    /**
     * 已下载安装包的版本号, 没有时为 -1
     */
    public static int getDownloadedApkVersionCode() {
        PackageInfo info = getDownloadedApkInfo();
        return info == null ? -1 : info.versionCode;
    }

    private static PackageInfo getDownloadedApkInfo() {
        File apk = new File(getDownloadPath(), APK_NAME);
        if (!apk.exists()) {
            return null;
        }
        // getPackageArchiveInfo returns null when the file cannot be parsed, so a partial or
        // damaged download counts as no APK.
        return MyApp.getInstance().getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
    }

    /**
     * 打开安装界面; 文件不存在或无法打开时返回 false
     */
    public static boolean installApk(File apk) {
        if (apk == null || !apk.exists()) {
            return false;
        }
        Context context = MyApp.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, FILE_PROVIDER, apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //////////////////////////////////////////////// 其他 ////////////////////////////////////////////////

    /**
     * 服务是否在运行, serviceName 为服务类的简单类名
     */
    public static boolean isServiceWork(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service record the system returns.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                String className = info.service.getClassName();
                // 比较简单类名
                if (className.substring(className.lastIndexOf('.') + 1).equals(serviceName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 本应用的系统设置页(权限被拒后引导用户开启)
     */
    public static Intent getAppSettingIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI with this app's package name, which the details-settings screen
        // uses to pick the app.
        intent.setData(Uri.fromParts("package", MyApp.getInstance().getPackageName(), null));
        return intent;
    }

    /**
     * 系统裁剪图片, 结果以JPEG写入 outputUri
     */
    public static Intent getCropImageIntent(Uri srcUri, Uri outputUri, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", "true");
        // Aspect 1:1 gives a square crop area, output at outputX by outputY pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // return-data false makes the cropper write to outputUri instead of returning the bitmap
        // in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    /**
     * 读取图片, 失败返回 null
     */
    public static Bitmap decodeUriAsBitmap(Uri uri) {
        try {
            // openInputStream throws FileNotFoundException for an unreadable URI, handled as null;
            // decodeStream also returns null when the data is not an image.
            return BitmapFactory.decodeStream(MyApp.getInstance().getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 打开("open")或关闭("close")软键盘
     */
    public static void keyBoard(EditText editText, String status) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any status other than "open", including null, hides the keyboard.
        if ("open".equals(status)) {
            // Focus is requested first so the input method shows for this field.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * IM 会话中有未读消息
     */
    public static boolean hasUnReadMsg() {
        List<TIMConversation> conversations = TIMManager.getInstance().getConversionList();
        if (conversations != null) {
            for (TIMConversation conversation : conversations) {
                // Returns as soon as one conversation has unread messages; a null list means none.
                if (conversation.getUnreadMessageNum() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 下载任务按模块和父级id分组的标识, 如 "video_12"
     */
    public static String generateModuleAndParentIdTag(String module, String parentId) {
        // Concatenation turns a null argument into "null", e.g. ("video", null) gives
        // "video_null".
        return module + "_" + parentId;
    }
}
