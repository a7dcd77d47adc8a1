/*
 * Offers an in-app update when the server's UpdateInfo has a higher version code than the
 * installed build. checkNewVersion opens a dialog on the current top activity. Confirming either
 * installs an already downloaded sk.apk of the matching version, or opens a non-cancelable
 * progress dialog and downloads the apk, installing it on finish and offering a retry on error.
 * Both dialogs are created lazily and kept in fields.
 */
package com.renvolio.vt.skzg.common;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.view.AlertWidget;

import java.io.File;

public class VersionUpdate {

    private UpdateInfo updateInfo;
    private AlertWidget updateAlert;
    private AlertWidget progressAlert;
    private Handler handler = new Handler();

    /**
     * Time in milliseconds and percentage of the last progress-bar refresh; onStart resets both,
     * and onProgress reads and updates them.
     */
    private long lastTime;
    private long lastProgress;

    public VersionUpdate(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * Nothing happens unless the update's code is strictly greater. Example: installed 10, update
     * 12 and a downloaded apk of 11 opens the dialog with downloaded false, so confirming
     * downloads again; a downloaded apk of 12 is installed directly.
     */
    public void checkNewVersion() {
        if (updateInfo != null && updateInfo.getUpdateVersionCode() > Util.getVersionCode()) {
            if (Util.hasNewVersionApk() && Util.getDownloadedApkVersionCode() == updateInfo.getUpdateVersionCode()) {
                showUpdateAlert(true);
            } else {
                showUpdateAlert(false);
            }
        }
    }

    private void showProgressAlert() {
        if (MyApp.getInstance().getTopActivity() != null) {
            if (progressAlert == null) {
                progressAlert = new AlertWidget(MyApp.getInstance().getTopActivity());
                progressAlert.setCancelable(false);
            }
            if (!progressAlert.isDialogShow()) {
                progressAlert.show(R.layout.alert_download_progress);
            }
        }
    }

    public void showUpdateAlert(final boolean downloaded) {
        if (MyApp.getInstance().getTopActivity() != null) {
            // The dialog is created once, for the activity on top at that moment, and is reused on
            // later calls.
            if (updateAlert == null) {
                updateAlert = new AlertWidget(MyApp.getInstance().getTopActivity());
            }
            updateAlert.show(R.layout.autoupdate_dialog_layout);
            ((TextView) updateAlert.getWindow().findViewById(R.id.iflytek_update_title)).setText("更新");
            ((TextView) updateAlert.getWindow().findViewById(R.id.iflytek_update_content)).setText(updateInfo.getUpdateDetail());
            updateAlert.getWindow().findViewById(R.id.ifltek_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateAlert.close();
                }
            });
            updateAlert.getWindow().findViewById(R.id.ifltek_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the install call succeeds, the dialog stays open and nothing else runs;
                    // otherwise the flow falls through to a fresh download.
                    if (downloaded && Util.installApk(new File(Util.getDownloadPath(), "sk.apk"))) {
                        return;
                    }
                    updateAlert.close();
                    showProgressAlert();
                    downloadApk();
                }
            });
        }
    }

    private void downloadApk() {
        HttpRequest.download(updateInfo.getDownloadUrl(), new HttpRequest.HttpDownloadListener() {
            @Override
            public void onProgress(long current, long total, boolean done) {
                // Integer percentage, e.g. 3,500,000 of 10,000,000 bytes gives 35. A refresh needs
                // 500 ms since the last one, a value not below the last shown and an unfinished
                // download, so 100% comes only from onFinish.
                long progress = current * 100 / total;
                //保证每次刷新间隔500毫秒以上，且进度百分比不回退
                if (System.currentTimeMillis() - lastTime >= 500 && progress >= lastProgress && !done) {
                    updateAlertProgress((int) progress);
                    lastTime = System.currentTimeMillis();
                    lastProgress = progress;
                    Util.log("progress:" + lastProgress);
                }
            }

            @Override
            public void onStart(long current, long total, boolean done) {
                // Resets the throttle, so a retry starts from 0% and the first refresh waits 500
                // ms from the start.
                lastTime = System.currentTimeMillis();
                lastProgress = 0;
                updateAlertProgress((int) lastProgress);
                Util.log("=======开始下载=====");
            }

            @Override
            public void onFinish(long current, long total, boolean done) {
                // Setting 100 reveals the install button, while installation is also started right
                // away.
                updateAlertProgress(100);
                Util.installApk(new File(Util.getDownloadPath(), "sk.apk"));
                Util.log("===========完成了===========");
            }

            @Override
            public void onError() {
                updateAlertError();
                Util.log("============出错了==========");
            }
        });
    }

    private void updateAlertProgress(final int progress) {
        if (progressAlert != null) {
            ProgressBar progressBar = (ProgressBar) progressAlert.getWindow().findViewById(R.id.noti_progress_bar);
            TextView progressText = (TextView) progressAlert.getWindow().findViewById(R.id.noti_progress_textview);
            progressBar.setMax(100);
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
            // At 100 the message changes to the finished text and the extra button becomes an
            // install button, so the apk can be installed again by hand.
            if (progress == 100) {
                ((TextView) progressAlert.getWindow().findViewById(R.id.noti_textview)).setText("下载完成");
                TextView txtInstall = (TextView) progressAlert.getWindow().findViewById(R.id.txtInstall);
                txtInstall.setText("安装");
                txtInstall.setVisibility(View.VISIBLE);
                txtInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.installApk(new File(Util.getDownloadPath(), "sk.apk"));
                    }
                });
            }
        }
    }

    private void updateAlertError() {
        if (progressAlert != null) {
            // The view changes are posted to the Handler, which runs them on the thread whose
            // looper it was created with.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((TextView) progressAlert.getWindow().findViewById(R.id.noti_textview)).setText("下载失败！");
                    TextView txtInstall = (TextView) progressAlert.getWindow().findViewById(R.id.txtInstall);
                    txtInstall.setVisibility(View.VISIBLE);
                    txtInstall.setText("重试");
                    txtInstall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A retry calls downloadApk again, and its onStart resets the shown
                            // progress to 0.
                            downloadApk();
                        }
                    });
                }
            });
        }
    }

    /**
     * Server description of the newest build: checkNewVersion reads its version code, the update
     * dialog its detail text and downloadApk its URL.
     */
    public class UpdateInfo {

        private int versionCode;
        private String versionName;
        private String updateUrl;
        private String content;

        public int getUpdateVersionCode() {
            return versionCode;
        }

        public String getDownloadUrl() {
            return updateUrl;
        }

        public String getUpdateDetail() {
            return content;
        }
    }
}
