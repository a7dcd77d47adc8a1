/*
 * Shows each download task with its chapter name, lesson name, progress bar, status text and two
 * buttons. Every label comes from the task's Progress: a VideoPlayInfo stored in extra1 supplies
 * the names, fraction gives the percent, and status picks the status text and the caption of the
 * control button. Both buttons hand the task to the hosting MyDownloadManagementActivity, through
 * switchTask and deleteTask.
 */
package com.renvolio.vt.skzg.adp;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.MyDownloadManagementActivity;
import com.renvolio.vt.skzg.bean.VideoPlayInfo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import java.util.List;

/**
 * 下载管理：章节名、课程名、进度、状态，暂停/继续和删除按钮
 */
public class MyDownloadManagementAdp extends BaseAdp {

    private MyDownloadManagementActivity activity;

    public MyDownloadManagementAdp(MyDownloadManagementActivity activity, List<DownloadTask> dataList) {
        super(activity, dataList, R.layout.adp_my_download_management);
        this.activity = activity;
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        final DownloadTask task = (DownloadTask) dataList.get(position);
        if (task != null) {
            Progress progress = task.progress;
            // 任务的extra1是章节信息
            if (progress.extra1 instanceof VideoPlayInfo) {
                VideoPlayInfo videoPlayInfo = (VideoPlayInfo) progress.extra1;
                holder.setText(R.id.txtName, videoPlayInfo.getChapter_name())
                        .setText(R.id.txtLesson, videoPlayInfo.getParentName());
            }
            // The fraction is scaled to a whole percent by truncation; for example, 0.456 becomes
            // 45. That same number feeds the bar and the status text.
            int percent = (int) (progress.fraction * 100);
            ((ProgressBar) holder.getView(R.id.progressBar)).setProgress(percent);
            Button btnCtrl = holder.getView(R.id.btnCtrl);
            switch (progress.status) {
                case Progress.WAITING:
                    holder.setText(R.id.txtStatus, "等待中");
                    btnCtrl.setText("暂停");
                    break;
                case Progress.LOADING:
                    holder.setText(R.id.txtStatus, "下载中 " + percent + "%");
                    btnCtrl.setText("暂停");
                    break;
                case Progress.ERROR:
                    holder.setText(R.id.txtStatus, "下载失败 " + percent + "%");
                    btnCtrl.setText("继续");
                    break;
                // Every status not listed above, a finished one included, is shown as paused with
                // a 继续 button.
                default:
                    holder.setText(R.id.txtStatus, "已暂停 " + percent + "%");
                    btnCtrl.setText("继续");
                    break;
            }
            btnCtrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // switchTask receives the task captured when this row was bound.
                    activity.switchTask(task);
                }
            });
            holder.getView(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.deleteTask(task);
                }
            });
        }
    }
}
