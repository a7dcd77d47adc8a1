/*
 * Lets the user pick one of thirty bundled avatar images and save the choice on the server.
 * initData fills a grid with the names headportrait_1.png to headportrait_30.png. A tap stores the
 * grid index in position and hands it to the adapter for highlighting, and the confirm button runs
 * submit. submit turns the index back into a file name and sends it as the pic parameter. On
 * success it refreshes the cached user info, posts a UserInfoModifyEvent and closes the screen,
 * while the cancel button simply closes it.
 */
package com.renvolio.vt.skzg.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.ChooseHeadPortraitAdp;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.UserInfoModifyEvent;
import com.renvolio.vt.skzg.util.FileUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ChooseHeadPortraitActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView gridViewHeadPortrait;
    private ChooseHeadPortraitAdp chooseHeadPortraitAdp;
    private TextView btnSure;
    private TextView btnCancel;
    /**
     * Grid index of the last tapped avatar. It starts as INVALID_POSITION so submit can tell that
     * nothing has been chosen yet, and it stays set after a failed request so the user can retry
     * without tapping again.
     */
    private int position = AdapterView.INVALID_POSITION;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_head_portrait;
    }

    @Override
    protected void initViews() {
        gridViewHeadPortrait = (GridView) findViewById(R.id.gridViewHeadPortrait);
        btnSure = (TextView) findViewById(R.id.btnSure);
        btnCancel = (TextView) findViewById(R.id.btnCancel);
    }

    @Override
    protected void setListeners() {
        gridViewHeadPortrait.setOnItemClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showBackImgLeft();
        setTitleText(getString(R.string.txt_choose_head_portrait));
        List<String> headPortraitList = new ArrayList<String>();
        // Runs for i = 1 to 30, so list index 0 holds headportrait_1.png and index 29 holds
        // headportrait_30.png; submit relies on this offset of one.
        for (int i = 1; i < 31; i++) {
            headPortraitList.add("headportrait_" + i + ".png");
        }
        chooseHeadPortraitAdp = new ChooseHeadPortraitAdp(this, headPortraitList);
        gridViewHeadPortrait.setAdapter(chooseHeadPortraitAdp);
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int				position, long id) {
        // The index is kept here for submit and also given to the adapter, whose redraw after
        // notifyDataSetChanged moves the highlight to the newly tapped cell.
        this.position = position;
        chooseHeadPortraitAdp.setPosition(position);
        chooseHeadPortraitAdp.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSure:
                submit();
                break;
            case R.id.btnCancel:
                finish();
                break;
        }
    }

    private void submit() {
        // Without a tap, position is still INVALID_POSITION, so a toast asks the user to choose an
        // avatar and no request is sent.
        if (position == AdapterView.INVALID_POSITION) {
            ToastUtil.show("请选择头像！");
        } else {
            showBar();
            Map<String, String> param = new HashMap<String, String>();
            // Rebuilds the file name from the grid index: tapping the fifth cell gives position 4
            // and sends headportrait_5.png.
            param.put("pic", "headportrait_" + (position+1) + ".png");
            HttpRequest.request("http://api.school.example/acl/uc/user/avatar/selected", param, getRequestTag(),
                    new HttpRequest.HttpResponseListener() {
                        @Override
                        public void onNetError(String url, int code) {
                            // Network and service errors only hide the progress bar. The screen
                            // and the chosen position stay, so pressing confirm again resends the
                            // same choice.
                            closeBar();
                        }

                        // 数据请求成功
                        @Override
                        public void onSuccess(String url, String data) {
                            ToastUtil.show(getString(R.string.success_submit));
                            // Writes the current epoch milliseconds into the cached user's
                            // signature field, so the value differs after every successful change.
                            MyApp.getInstance().getUserInfo().setSignature(String.valueOf(System.currentTimeMillis()));
                            // Tells any EventBus subscriber of UserInfoModifyEvent that the user's
                            // info has changed.
                            EventBus.getDefault().post(new UserInfoModifyEvent());
                            closeBar();
                            finish();
                        }

                        @Override
                        public void onWebServiceError(String url, int code, String msg) {
                            closeBar();
                        }
                    });
        }
    }

    private void begin() {
        OkDownload.getInstance().setFolder(FileUtil.getInstance().getDownloadPathName());
        OkDownload.getInstance();
        DownloadTask task = OkDownload.request(downloadUrl, downloadUrl, "42164fewf8ewf")
                .register(new DownloadListener(downloadUrl) {
                    @Override
                    public void onStart(Progress progress) {
                        Util.log("=====================onStart===================");
                        Util.log("onStart:" + progress);
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        Util.log("progress:" + progress);
                    }

                    @Override
                    public void onError(Progress progress) {
                        Util.log("=====================onError===================");
                        Util.log("onError:" + progress);
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        Util.log("=====================onFinish===================");
                        Util.log("onFinish:" + progress);
                        Util.log("file:" + file);
                        try {
                            file.renameTo(new File(FileUtil.getInstance().getDownloadPathName(), file.getName().hashCode() + ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRemove(Progress progress) {
                        Util.log("=====================onRemove===================");
                        Util.log("onRemove:" + progress);
                    }
                });
        task.save().start();
    }

    private void cancel() {
        OkDownload.getInstance().getTaskMap().get(downloadUrl).pause();
    }

    String downloadUrl = "http://files.download.example/android-apk/100.mp4";
}
