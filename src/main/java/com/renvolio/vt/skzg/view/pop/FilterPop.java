/*
 * Shows filter choices as a full-screen popup, moves the checked flag from the last chosen
 * CtrlItem to the tapped one, and reports the change to a listener. The chosen row index is kept
 * in the ListView's tag and starts at 0, so item 0 is taken as checked when the popup is built.
 * With isShowMask, show dims the activity window to half alpha and the dismiss handler puts it
 * back to full. The saved window params exist only after show, so the mask path relies on show
 * running before any dismiss. A tap on the viewBlack view or on any row closes the popup.
 */
package com.renvolio.vt.skzg.view.pop;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.PopItemCtrlAdp;
import com.renvolio.vt.skzg.bean.CtrlItem;
import com.renvolio.vt.skzg.util.Util;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;

import java.util.List;

/**
 * 筛选
 */
public class FilterPop extends RelativePopupWindow {

    private BaseActivity baseActivity;
    private OnItemClickListener onItemClickListener;
    private OnDismissListener onDismissListener;
    private ListView lViFilter;
    private boolean isShowMask = false;
    private WindowManager.LayoutParams wlBackground;

    public interface OnItemClickListener {
        void onItemChecked(int index, CtrlItem item);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Builds the popup without dimming the window behind it.
     */
    public FilterPop(final BaseActivity baseActivity, final List<CtrlItem> ctrlItemList) {
        this(baseActivity, ctrlItemList, false);
    }

    public FilterPop(final BaseActivity baseActivity, final List<CtrlItem> ctrlItemList, final boolean isShowMask) {
        super(baseActivity);
        this.baseActivity = baseActivity;
        this.isShowMask = isShowMask;

        setContentView(LayoutInflater.from(baseActivity).inflate(R.layout.pop_filter_list, null));
        // Touches outside do not close it; closing goes through the viewBlack view or a row tap.
        setOutsideTouchable(false);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new ColorDrawable(baseActivity.getResources().getColor(R.color.bg_half_transparent)));

        getContentView().findViewById(R.id.viewBlack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        lViFilter = (ListView) getContentView().findViewById(R.id.lViFilter);
        // Lists longer than five rows are cut to five row heights plus 10dp and scroll. If
        // item_height were 100px and 10dp came to 30px, seven items would give a 530px list; five
        // or fewer keep the layout's own height.
        if(ctrlItemList.size() > 5) {
            lViFilter.getLayoutParams().height = MyApp.getInstance().getResources().
                    getDimensionPixelOffset(R.dimen.item_height)
                    * 5 + Util.dip2px(10);
        }
        // The tag holds the checked row; 0 assumes the first item starts checked.
        lViFilter.setTag(0);
        final PopItemCtrlAdp popItemCtrlAdp = new PopItemCtrlAdp(baseActivity, ctrlItemList);
        lViFilter.setAdapter(popItemCtrlAdp);
        lViFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    dismiss();

                    // Tapping the checked row only closes. With the tag at 0, tapping row 3
                    // unchecks item 0, checks item 3, stores 3 in the tag, redraws and passes (3,
                    // item 3) to the listener.
                    if (position != (Integer) lViFilter.getTag()) {
                        ctrlItemList.get((Integer) lViFilter.getTag()).setChecked(false);
                        ctrlItemList.get(position).setChecked(true);

                        lViFilter.setTag(position);
                        popItemCtrlAdp.notifyDataSetChanged();
                        if (onItemClickListener != null)
                            onItemClickListener.onItemChecked(position, ctrlItemList.get(position));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The caller's dismiss listener runs first, then the window alpha is restored.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(onDismissListener != null)
                    onDismissListener.onDismiss();

                if (isShowMask) {
                    // wlBackground was saved in show; alpha 1 makes the activity fully opaque
                    // again.
                    wlBackground.alpha = 1f;
                    baseActivity.getWindow().setAttributes(wlBackground);
                }
            }//end onDismiss
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Named apart from PopupWindow.setOnDismissListener, which the constructor already uses;
     * calling that one would replace the handler that restores the window alpha.
     */
    public void setOnFilterDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void show(View anchor, int vertPos, int horizPos) {
        if (isShowMask) {
            // The window's params are changed and set back, then kept so onDismiss can restore
            // them.
            wlBackground = baseActivity.getWindow().getAttributes();
            wlBackground.alpha = 0.5f;//0.0-1.0
            baseActivity.getWindow().setAttributes(wlBackground);
        }
        showOnAnchor(anchor, vertPos, horizPos);
    }//end show
}
