/*
 * Shows a school-bus audio list fetched from the server, filtered by grade and ordered by a sort
 * flag, and controls playback through the shared AudioPlayManager singleton. initData registers
 * this activity as a play listener and triggers the first load. Every change to grade or sort
 * calls loadData again, which on success rebuilds the adapter through initView. The manager's
 * callbacks then refresh the bottom player bar and the list, and onDestroy unregisters the
 * listener and calls release. Tapping a row plays that single item, while Play All queues the
 * whole list from its first entry.
 */
package com.renvolio.vt.skzg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.AudioPlayAdp;
import com.renvolio.vt.skzg.bean.AudioPlayInfo;
import com.renvolio.vt.skzg.bean.SchoolBusPage;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.common.audio.AudioPlayManager;
import com.renvolio.vt.skzg.util.IRecyclerViewUtil;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 校车音频列表页面
 */
public class SchoolBusActivity extends BaseActivity implements View.OnClickListener,
		BaseQuickAdapter.OnItemClickListener, AudioPlayManager.AudioPlayListener {
	private LinearLayout rltTop;
	private RelativeLayout rltCtrlAll;
	private LinearLayout lltPlayAll;
	private TextView txtTotal;
	private TextView txtSelectGrade;
	private TextView txtSelectSequence;
	private RecyclerView recyclerViewAudioPlay;
	private RelativeLayout rltBottom;
	private ImageView imgPlay, imgPause;
	private TextView txtAudioTitle;
	private TextView txtDate;
	private TextView txtLength;
	private ImageView imgToTop;

	private AlertWidget alertWidgetGrade;
	private Drawable drawableDown;
	private Drawable drawableUp;
	private SchoolBusPage schoolBusPage;
	private String grade = "";//年级 "0":初中 "1":高中 "":全部
	private String sort = "desc";//desc:倒序 asc:正序

	/**
	 * Same list object as schoolBusPage.getList(). It is replaced after every successful load and
	 * serves both as adapter data and as the Play All source.
	 */
	private List<AudioPlayInfo> audioPlayInfoList;
	private AudioPlayAdp audioPlayAdp;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_bus;
	}

	@Override
	protected void initViews() {
		rltTop = (LinearLayout) findViewById(R.id.rltTop);
		rltCtrlAll = (RelativeLayout) findViewById(R.id.rltCtrlAll);
		lltPlayAll = (LinearLayout) findViewById(R.id.lltPlayAll);
		txtTotal = (TextView) findViewById(R.id.txtTotal);
		txtSelectGrade = (TextView) findViewById(R.id.txtSelectGrade);
		txtSelectSequence = (TextView) findViewById(R.id.txtSelectSequence);
		recyclerViewAudioPlay = (RecyclerView) findViewById(R.id.recyclerViewAudioPlay);
		rltBottom = (RelativeLayout) findViewById(R.id.rltBottom);
		imgPlay = (ImageView) findViewById(R.id.imgPlay);
		imgPause = (ImageView) findViewById(R.id.imgPause);
		txtAudioTitle = (TextView) findViewById(R.id.txtAudioTitle);
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtLength = (TextView) findViewById(R.id.txtLength);
		imgToTop = (ImageView) findViewById(R.id.imgToTop);
	}


	@Override
	protected void initData() {
		showContent(false);
		// Bounds are set by hand because setCompoundDrawables, used when the sort toggles, draws
		// with the bounds already on the drawable rather than its intrinsic size.
		drawableDown = getResources().getDrawable(R.mipmap.ic_v_arrow_down_c);
		drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
		drawableUp = getResources().getDrawable(R.mipmap.ic_v_arrow_up_c);
		drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
		showBackImgLeft();
		setImgLeftResource(R.mipmap.ic_back_white);
		setTitleBarBackgroundColor(R.color.colorPrimary);
		isShowTitleCutLine(false);
		setStatusBarColor(R.color.colorPrimary);

		AudioPlayManager.getInstance().addListener(this);//播放监听器

		loadData(false);
	}

	@Override
	protected void loadData(boolean isRefresh) {
		showBar();
		Map<String, String> params = new HashMap<>();
		params.put("grade", grade);
		params.put("sort", sort);
		// Asks for page 1 with a page size of 10000 in the query string, so the whole filtered
		// list arrives in one response; grade and sort go as request parameters.
		HttpRequest.request("http://www.school-app.example/ecourse/audio/getaudio?page_num=1&page_size=10000", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
			@Override
			public void onNetError(String url, int code) {
				// Both failure paths swap the content for the network error view instead of
				// keeping the old list on screen.
				showNetError(true);
			}

			@Override
			public void onSuccess(String url, String data) {
				showContent(true);
				schoolBusPage = new Gson().fromJson(data, SchoolBusPage.class);
				initView();
			}

			@Override
			public void onWebServiceError(String url, int code, String msg) {
				showNetError(true);
			}
		});
	}

	private void initView() {
		// The count reflects the list just loaded, so after a grade filter it shows only that
		// grade's items.
		txtTotal.setText("已更新" + schoolBusPage.getList().size() + "条");
		audioPlayInfoList = schoolBusPage.getList();
		IRecyclerViewUtil.setVerticalLinearLayoutManager(this, recyclerViewAudioPlay);
		// A new adapter is built on every load instead of updating the old one, so the click
		// listener is attached again each time.
		audioPlayAdp = new AudioPlayAdp(audioPlayInfoList);
		audioPlayAdp.bindToRecyclerView(recyclerViewAudioPlay);
		audioPlayAdp.setEmptyView(R.layout.item_empty);
		recyclerViewAudioPlay.setAdapter(audioPlayAdp);
		audioPlayAdp.setOnItemClickListener(this);
	}

	@Override
	protected void setListeners() {
		imgToTop.setOnClickListener(this);
		lltPlayAll.setOnClickListener(this);
		imgPlay.setOnClickListener(this);
		imgPause.setOnClickListener(this);
		txtSelectGrade.setOnClickListener(this);
		txtSelectSequence.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgToTop:
				startActivity(new Intent(this, AudioPlayDetailActivity.class));
				overridePendingTransition(R.anim.bottom_in, R.anim.stay);
				break;
			case R.id.lltPlayAll://播放所有
				// The list is set as the play source and started from index 0. An empty or missing
				// list leaves playback untouched.
				if (ValidatorUtil.isValidList(audioPlayInfoList)) {
					AudioPlayManager.getInstance().setPlayDataSource(audioPlayInfoList);
					AudioPlayManager.getInstance().play(0);
				}
				break;
			case R.id.imgPlay:
				// Resume and pause act on whatever the manager currently holds. The bottom bar is
				// updated from the listener callbacks, not here.
				AudioPlayManager.getInstance().play();
				break;
			case R.id.imgPause:
				AudioPlayManager.getInstance().pause();
				break;
			case R.id.txtSelectGrade:
				showGradeAlert();
				break;
			case R.id.txtSelectSequence:
				// Flips between "desc" and "asc", swaps the label and arrow, then reloads so the
				// server returns the new order.
				if ("desc".equals(sort)) {
					sort = "asc";
					txtSelectSequence.setText("正序");
					txtSelectSequence.setCompoundDrawables(null, null, drawableUp, null);
				} else {
					sort = "desc";
					txtSelectSequence.setText("倒序");
					txtSelectSequence.setCompoundDrawables(null, null, drawableDown, null);
				}
				loadData(false);
				break;
		}
	}

	/**
	 * 显示年级选择弹窗
	 */
	private void showGradeAlert() {
		// The dialog is created on first use and reused afterwards, so its menu and listener are
		// set only once.
		if (alertWidgetGrade == null) {
			alertWidgetGrade = new AlertWidget(this);
			alertWidgetGrade.setMenu(new String[]{"全部", "初中", "高中"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Menu index maps to grade: 0 sends "" for all grades, 1 sends "0",
							// and 2 sends "1". The list is then reloaded with that filter.
							switch (which) {
								case 0:
									txtSelectGrade.setText("全部");
									grade = "";
									break;
								case 1:
									txtSelectGrade.setText("初中");
									grade = "0";
									break;
								case 2:
									txtSelectGrade.setText("高中");
									grade = "1";
									break;
							}
							loadData(false);
						}
					}
			);
		}
		alertWidgetGrade.show();
	}

	@Override
	public void onAudioPlayInfoChanged(AudioPlayInfo audioPlayInfo) {
		showBottomPlayView(audioPlayInfo);
		// Redraws every row, since which item changed is not tracked here.
		audioPlayAdp.notifyDataSetChanged();
	}

	@Override
	public void onAudioPlaying(long totalTime, long currentTime) {
	}

	@Override
	public void onAudioPause() {
		// Pause, error and play events all redraw the bar from the manager's current item, so the
		// play/pause icon follows the player's own state.
		showBottomPlayView(AudioPlayManager.getInstance().getCurrentPlay());
	}

	@Override
	public void onAudioError(int errorCode) {
		showBottomPlayView(AudioPlayManager.getInstance().getCurrentPlay());
	}

	@Override
	public void onAudioPlay() {
		showBottomPlayView(AudioPlayManager.getInstance().getCurrentPlay());
	}

	@Override
	public void onAudioStop() {
		// Stopping hides the bar entirely and refreshes the rows.
		rltBottom.setVisibility(View.GONE);
		audioPlayAdp.notifyDataSetChanged();
	}

	@Override
	public void onAudioBufferingUpdate(long totalTime, int percent) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering first keeps the manager from calling back into this destroyed activity's
		// views.
		AudioPlayManager.getInstance().removeListener(this);
		AudioPlayManager.getInstance().release();
	}

	@Override
	public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		// Stops the current track, then builds a one-item source from the tapped row, so playback
		// covers only that item, unlike Play All, which queues the full list. The position indexes
		// audioPlayInfoList, which is the adapter's own data.
		AudioPlayManager.getInstance().stop();
        List<AudioPlayInfo> list = new ArrayList<>();
        list.add(audioPlayInfoList.get(position));
		AudioPlayManager.getInstance().setPlayDataSource(list);
		AudioPlayManager.getInstance().play();
	}

	/**
	 * 显示底部播放界面
	 */
	private void showBottomPlayView(AudioPlayInfo audioPlayInfo) {
		// A null item leaves the bar as it was. Both icons are hidden first, then exactly one is
		// shown: pause while the player reports playing, play otherwise.
		if (audioPlayInfo != null) {
			imgPlay.setVisibility(View.GONE);
			imgPause.setVisibility(View.GONE);
			if (AudioPlayManager.getInstance().isPlaying()) {
				imgPause.setVisibility(View.VISIBLE);
			} else {
				imgPlay.setVisibility(View.VISIBLE);
			}
			TextViewWriterUtil.writeValue(txtAudioTitle, audioPlayInfo.getTitle());
			TextViewWriterUtil.writeValue(txtDate, audioPlayInfo.getTabTime());
			// File length is formatted by Util.getHMSTime before display.
			TextViewWriterUtil.writeValue(txtLength, Util.getHMSTime(audioPlayInfo.getFileLength()));
			rltBottom.setVisibility(View.VISIBLE);
		}
	}
}
