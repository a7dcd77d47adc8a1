/*
 * Lists the videos of one course, picked by the course_type and biz_id intent extras, and lets the
 * user queue them for download. initData reads this course's downloading and downloaded key ids
 * from DownloadHandler before loadData fetches the playlist, so every fetched entry can be marked
 * by setDownloadStatus. Tapping an entry that is neither downloading nor done stores it in
 * currentDownloadVideo and asks the storage-permission helper. When the helper reports success
 * through onPermissionRequestSuccess, the network type is checked, and startDownload records the
 * key id, switches the row to downloading and hands the file to OkDownload. Permission results and
 * activity results are passed on to the helper.
 */
package com.renvolio.vt.skzg.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.VideoDownloadInfoAdp;
import com.renvolio.vt.skzg.bean.VideoPlayInfo;
import com.renvolio.vt.skzg.bean.VideoPlayPage;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.common.download.DownloadHandler;
import com.renvolio.vt.skzg.common.download.DownloadTaskListener;
import com.renvolio.vt.skzg.presenters.WriteExternalStoragePermissionHelper;
import com.renvolio.vt.skzg.presenters.viewinterface.RequestPermissionViewP;
import com.renvolio.vt.skzg.util.FileUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频下载界面
 *
 */

public class VideoDownloadInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener, RequestPermissionViewP {

    /**
     * A pull-to-refresh list whose refresh mode is turned off in initData, so it behaves as a
     * plain list.
     */
    private PullToRefreshListView lViDownload;
    private VideoDownloadInfoAdp videoDownloadInfoAdp;
    /**
     * Course type from the intent; together with parentId it keys the DownloadHandler lists and
     * the playlist request, and it is copied onto every entry.
     */
    private String module;
    private String parentId;
    /**
     * Replaced as a whole by each successful playlist response.
     */
    private List<VideoPlayInfo> videoPlayInfoList;
    /**
     * Entry picked in onItemClick and kept across the asynchronous permission request, so
     * startDownload knows which file to fetch.
     */
    private VideoPlayInfo currentDownloadVideo;
    /**
     * Key ids of this course's entries that are downloading and finished, read once in initData;
     * setDownloadStatus checks each entry's key id against them.
     */
    private List<String> downloadingInfoList;
    private List<String> downloadedInfoList;
    private WriteExternalStoragePermissionHelper writeExternalStoragePermissionHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_download_info;
    }

    @Override
    protected void initViews() {
        lViDownload = (PullToRefreshListView) findViewById(R.id.lViDownload);
    }

    @Override
    protected void setListeners() {
        lViDownload.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_download_choose);
        showBackImgLeft();

        module = getIntent().getStringExtra("course_type");
        parentId = getIntent().getStringExtra("biz_id");


        // Both extras are required because every DownloadHandler lookup and the playlist request
        // use them; if either is missing, the screen closes before any of that runs.
        if (module == null || parentId == null) {
            VideoDownloadInfoActivity.this.finish();
            return;
        }

        lViDownload.setMode(PullToRefreshBase.Mode.DISABLED);

        // These lists must be loaded before loadData, because setDownloadStatus reads them for
        // every fetched entry.
        downloadingInfoList = DownloadHandler.getInstance().getDownloadingListByParent(module, parentId);
        downloadedInfoList = DownloadHandler.getInstance().getDownloadedListByParent(module, parentId);

        Util.log("downloadingInfoList:" + downloadingInfoList);
        Util.log("downloadedInfoList:" + downloadedInfoList);

        writeExternalStoragePermissionHelper = new WriteExternalStoragePermissionHelper(this, VideoDownloadInfoActivity.this);

        loadData(false);
    }

    /**
     * Builds five fixed entries, marks each one with setDownloadStatus and stores an adapter over
     * them in videoDownloadInfoAdp; it relies on the two key-id lists already being loaded.
     */
    private void initTestData() {
        List<VideoPlayInfo> videoPlayInfoList = new ArrayList<>();
        VideoPlayInfo videoPlayInfo = new VideoPlayInfo();
        videoPlayInfo.setKey_id("1");
        videoPlayInfo.setItem_no(2);
        videoPlayInfo.setChapter_name("张三视频");
        videoPlayInfo.setDownloadUrl("http://files.example/android-apk/100.mp4");

        setDownloadStatus(videoPlayInfo);

        videoPlayInfoList.add(videoPlayInfo);

        videoPlayInfo = new VideoPlayInfo();

        videoPlayInfo.setKey_id("2");
        videoPlayInfo.setItem_no(4);
        videoPlayInfo.setChapter_name("武林外传客户端");
        videoPlayInfo.setDownloadUrl("http://md2.wulin2.com.cn/wl/client/wlwz0.76.10ysqy.zip");

        setDownloadStatus(videoPlayInfo);

        videoPlayInfoList.add(videoPlayInfo);

        videoPlayInfo = new VideoPlayInfo();

        videoPlayInfo.setKey_id("3");
        videoPlayInfo.setItem_no(0);
        videoPlayInfo.setChapter_name("武林外传客户端补丁1");
        videoPlayInfo.setDownloadUrl("http://md2.wulin2.com.cn/wl/patch/qpw_0.76.10-0.78.3.qup");

        setDownloadStatus(videoPlayInfo);

        videoPlayInfoList.add(videoPlayInfo);


        videoPlayInfo = new VideoPlayInfo();

        videoPlayInfo.setKey_id("4");
        videoPlayInfo.setItem_no(1);
        videoPlayInfo.setChapter_name("武林外传客户端补丁2");
        videoPlayInfo.setDownloadUrl("http://md2.wulin2.com.cn/wl/patch/qpw_0.70.0-0.71.0.qup");

        setDownloadStatus(videoPlayInfo);

        videoPlayInfoList.add(videoPlayInfo);

        videoPlayInfo = new VideoPlayInfo();

        videoPlayInfo.setKey_id("5");
        videoPlayInfo.setItem_no(3);
        videoPlayInfo.setChapter_name("热血江湖客户端");
        videoPlayInfo.setDownloadUrl("http://downloadn1.rxjh.cdcgames.net/rxjh/rxjhclient/RXJH_Client_V15000.exe");

        setDownloadStatus(videoPlayInfo);

        videoPlayInfoList.add(videoPlayInfo);

        videoDownloadInfoAdp = new VideoDownloadInfoAdp(this, videoPlayInfoList);


    }

    /**
     * Tags the entry with the current module and parentId, then sets at most one flag. Downloading
     * takes priority: a key id found in both lists, such as "3", gets downloading true and is
     * never marked done here.
     */
    private void setDownloadStatus(VideoPlayInfo videoPlayInfo) {
        videoPlayInfo.setModule(module);
        videoPlayInfo.setParentId(parentId);
        if (downloadingInfoList.contains(videoPlayInfo.getKey_id())) {
            Util.log("正在下载包含：" + videoPlayInfo);
            videoPlayInfo.setDownloading(true);
        } else if (downloadedInfoList.contains(videoPlayInfo.getKey_id())) {
            Util.log("下载完成包含：" + videoPlayInfo);
            videoPlayInfo.setDone(true);
        }
    }

    @Override
    protected void loadData(final boolean isRefresh) {
        // Refresh calls skip the loading bar; the first load from initData passes false and shows
        // it.
        if (!isRefresh) {
            showBar();
        }

        Map<String, String> params = new HashMap<>();
        params.put("course_type", module);
        params.put("biz_id", parentId);

        HttpRequest.request("http://www.edu-app.example/acl/ecourse/playlist/get", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                // Error code 1000 closes the screen; any other network error shows the error view
                // and keeps the screen open.
                if (code != HttpRequest.ERROR_RESPONSE)
                    showNetError(true);
                else {
                    closeBar();
                    VideoDownloadInfoActivity.this.finish();
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                // The response body is parsed as a VideoPlayPage. Its playlist becomes the list,
                // each entry gets its download flags, and then a new adapter is attached.
                VideoPlayPage videoPage = new Gson().fromJson(data, VideoPlayPage.class);
                videoPlayInfoList = videoPage.getPlaylist();
                for (VideoPlayInfo videoPlayInfo : videoPlayInfoList) {
                    setDownloadStatus(videoPlayInfo);
                }

                videoDownloadInfoAdp = new VideoDownloadInfoAdp(VideoDownloadInfoActivity.this, videoPlayInfoList);
                lViDownload.setAdapter(videoDownloadInfoAdp);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // Any service-level error hides the bar and closes the screen.
                closeBar();
                VideoDownloadInfoActivity.this.finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The entry is read through parent.getAdapter(), so the list view's own adapter
            // resolves the clicked position.
            VideoPlayInfo videoPlayInfo = (VideoPlayInfo) parent.getAdapter().getItem(position);
            // Only entries with neither flag reach the download path, and the downloading flag is
            // checked first.
            if (videoPlayInfo.isDownloading()) {
                ToastUtil.show(getString(R.string.txt_downloading_in_management));
            } else if (videoPlayInfo.isDone()) {
                ToastUtil.show(getString(R.string.txt_download_done));
            } else {
                // Only general connectivity is checked before the permission prompt; the Wi-Fi
                // versus mobile-data rule is applied after permission is granted.
                if (Util.isNetworkConnected()) {
                    // Stored before checkPermissions because the permission result arrives later,
                    // in a callback that does not carry the entry.
                    currentDownloadVideo = videoPlayInfo;
                    writeExternalStoragePermissionHelper.checkPermissions();


                } else {
                    ToastUtil.show(getString(R.string.error_check_net_connect));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionAlertCancelled() {

    }

    @Override
    public void onPermissionRequestSuccess() {
        // Downloads start on Wi-Fi, or on mobile data only when MyApp.isUnWifiUse() is true; on
        // mobile data with that setting off, the network error toast is shown instead.
        if ((Util.isWifiConnected() || (Util.isMobileDataConnected() && MyApp.getInstance()
                .isUnWifiUse()))) {

            startDownload();
        } else {
            ToastUtil.show(getString(R.string.error_check_net_connect));
        }
    }

    private void startDownload() {
        String downloadUrl = currentDownloadVideo.getDownloadUrl();
        // A URL that ValidatorUtil rejects stops here, before any bookkeeping, so the entry stays
        // selectable.
        if (!ValidatorUtil.isValidString(downloadUrl)) {
            ToastUtil.show(getString(R.string.error_download_file_url));
            return;
        }

        // Records the key id under this course in DownloadHandler and flags the entry, so the row
        // redraws as downloading and a second tap shows the in-progress toast.
        DownloadHandler.getInstance().addDownloadingInfoByParent(module, parentId, currentDownloadVideo.getKey_id());
        ToastUtil.show(getString(R.string.txt_start_download));
        currentDownloadVideo.setDownloading(true);
        videoDownloadInfoAdp.notifyDataSetChanged();

        // The download folder is set before the task is created, so the file is written under
        // FileUtil's download path.
        OkDownload.getInstance().setFolder(FileUtil.getInstance().getDownloadPathName());

        // Hash of the URL plus the current time in ms, e.g. "12345" + "1700000000000", so
        // downloading the same URL again still gets its own file name.
        String fileName = String.valueOf(downloadUrl.hashCode()) + System.currentTimeMillis();

        DownloadTask task = OkDownload.request(downloadUrl, downloadUrl, fileName);

        // The video entry is attached as extra1, and the task is saved and given a
        // DownloadTaskListener for this URL before start, so the listener is in place before any
        // progress arrives.
        task.extra1(currentDownloadVideo).save().register(new DownloadTaskListener(downloadUrl, task)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper is null when initData finished early on missing extras, so the call is
        // guarded.
        if (writeExternalStoragePermissionHelper != null) {
            writeExternalStoragePermissionHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (writeExternalStoragePermissionHelper != null) {
            writeExternalStoragePermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
