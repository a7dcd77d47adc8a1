/*
 * Shows a grid of preset head portraits, four cells across, and marks the selected one. The
 * selected position is kept in this adapter: setPosition only stores the value, and rows show the
 * change the next time they are bound.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.util.Util;

import java.util.List;

/**
 * 功能：选择头像适配器
 */

public class ChooseHeadPortraitAdp extends BaseAdp {

    private int size;
    /**
     * -1 means no selection, and since positions start at 0, no row shows the check mark.
     */
    private int position = -1;

    public ChooseHeadPortraitAdp(Context context, List<?> dataList) {
        super(context, dataList, R.layout.adp_choose_head_portrait);
        int marginSum = context.getResources().getDimensionPixelOffset(R.dimen.marginNormal) * 5;
        // Five margins are taken off the screen width and the rest is split across four cells;
        // with a width of 1080 and a margin of 20 this gives (1080 - 100) / 4 = 245.
        size = (Util.getScreenWidth() - marginSum) / 4;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        // Each cell's minimum height matches the computed width, and its image is looked up by
        // name, so position 0 uses headportrait_1; getIdentifier returns 0 when no such mipmap
        // exists.
        holder.getView(R.id.imgHeadPortrait).setMinimumHeight(size);

        // R.mipmap.headportrait_n
        int id = context.getResources().getIdentifier("headportrait_" + (position + 1), "mipmap", context.getPackageName());
        ((ImageView)holder.getView(R.id.imgHeadPortrait)).setImageResource(id);

        // Only the row whose position equals the stored selection shows the check; every other row
        // hides it, including recycled rows that showed it before.
        if (this.position == position) {
            holder.getView(R.id.imgChecked).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.imgChecked).setVisibility(View.GONE);
        }
    }
}
