/*
 * Shows the play sections as a popup list beside an anchor view, highlights the section now
 * playing, and tells a listener when the user picks a different one. The constructor builds the
 * content, adapter and row handling, so setOnItemClickListener and show can follow in any order.
 * The popup's playIndex and the adapter's index are changed together on every path, whether by a
 * tap or by notifySetChangedPlayIndex when playback moves elsewhere.
 */
package com.renvolio.vt.skzg.view.pop;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.PlaySectionAdp;
import com.renvolio.vt.skzg.bean.VideoPlayInfo;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;

import java.util.List;

/**
 * 选择播放选集
 */
public class ChooseSectionPop extends RelativePopupWindow {

	private BaseActivity baseActivity;
	private PlaySectionAdp popPlaySectionAdp;
	private OnItemClickListener onItemClickListener;
	private ListView lViSection;
	private List<VideoPlayInfo> videoPlayInfoList;
	/**
	 * Starts at 0 but is always replaced by the constructor argument.
	 */
	private int playIndex = 0;

	public interface OnItemClickListener {
		void onItemChecked(int index, VideoPlayInfo videoPlayInfo);
	}

	public ChooseSectionPop(BaseActivity baseActivity, final List<VideoPlayInfo> videoPlayInfoList,
							final int playIndex) {
		super(baseActivity);
		this.baseActivity = baseActivity;
		this.playIndex = playIndex;
		this.videoPlayInfoList = videoPlayInfoList;
		// Inflating with no parent drops the root's layout params, so the popup's size comes only
		// from setWidth and setHeight below.
		setContentView(LayoutInflater.from(baseActivity).inflate(R.layout.pop_choose_section_list, null));
		setOutsideTouchable(true);
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		setBackgroundDrawable(new ColorDrawable(baseActivity.getResources().getColor(R.color.bg_half_transparent)));

		lViSection = (ListView) getContentView().findViewById(R.id.lViFilter);
		popPlaySectionAdp = new PlaySectionAdp(baseActivity, videoPlayInfoList);
		popPlaySectionAdp.setPlayIndex(playIndex);
		lViSection.setAdapter(popPlaySectionAdp);
		lViSection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Closing comes first, so the popup still closes if a later step throws, since
					// the catch below only prints the error.
					dismiss();
					// Tapping the row already playing only closes the popup. With playIndex 2,
					// tapping row 2 does nothing more; tapping row 4 sets the index to 4, redraws
					// the list and passes (4, item 4) to the listener.
					if (position != ChooseSectionPop.this.playIndex) {
						ChooseSectionPop.this.playIndex = position;
						popPlaySectionAdp.setPlayIndex(position);
						popPlaySectionAdp.notifyDataSetChanged();

						// The listener is optional; the highlight still moves when none is set.
						if (onItemClickListener != null)
							onItemClickListener.onItemChecked(position, videoPlayInfoList.get(position));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 改变当前播放选集
	 */
	public void notifySetChangedPlayIndex(final int playIndex) {
		// Unlike a tap, this does not call the listener, so the caller can sync the highlight
		// without triggering itself again.
		this.playIndex = playIndex;
		popPlaySectionAdp.setPlayIndex(this.playIndex);
		popPlaySectionAdp.notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * vertPos and horizPos go straight to RelativePopupWindow's position values relative to the
	 * anchor.
	 */
	public void show(View anchor, int vertPos, int horizPos) {
		showOnAnchor(anchor, vertPos, horizPos);
	}//end show
}
