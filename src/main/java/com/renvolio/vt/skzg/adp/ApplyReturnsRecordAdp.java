/*
 * Binds ReturnsRecordInfo items into refund record rows: picture, order number, course, refund
 * amount, counts and price. The record's status string chooses both the reason text and a done or
 * waiting badge. The two badge icons are loaded once in the constructor and shared by every row.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.ReturnsRecordInfo;
import com.renvolio.vt.skzg.common.ImageLoader;

import java.util.List;

/**
 * 功能：退单记录适配器
 */

public class ApplyReturnsRecordAdp extends BaseAdp {

    private ImageLoader imageLoader;

    /**
     * These icons are created once and reused on each bind rather than loaded again for every row.
     */
    private Drawable drawableDone;
    private Drawable drawableWait;

    public ApplyReturnsRecordAdp(Context context, List<?> dataList) {
        super(context, dataList, R.layout.adp_apply_returns_record);
        imageLoader = new ImageLoader(context);

        drawableDone = context.getResources().getDrawable(R.mipmap.ic_finish);
        drawableWait = context.getResources().getDrawable(R.mipmap.ic_wait);
        // Drawables start with empty bounds; setting each to its minimum size here gives it a size
        // once, for every row that shows it.
        drawableDone.setBounds(0, 0, drawableDone.getMinimumWidth(), drawableDone.getMinimumHeight());
        drawableWait.setBounds(0, 0, drawableWait.getMinimumWidth(), drawableWait.getMinimumHeight());
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        ReturnsRecordInfo returnsRecordInfo = (ReturnsRecordInfo)dataList.get(position);
        if (returnsRecordInfo != null) {
            imageLoader.load((ImageView)holder.getView(R.id.img), returnsRecordInfo.getPic());

            holder.setText(R.id.txtNumber, context.getString(R.string.txt_order_num_with_symbol, returnsRecordInfo.getOrder_num()));
            holder.setText(R.id.txtLesson, returnsRecordInfo.getCourse_name());
            // The refund amount from getRefoundMoney goes through the same price-with-symbol
            // format as the unit price below.
            holder.setText(R.id.txtAmount, context.getString(R.string.txt_price_with_symbol, returnsRecordInfo.getRefoundMoney()));
            holder.setText(R.id.txtLessonPeriod, returnsRecordInfo.getQty());
            holder.setText(R.id.txtSurplus, returnsRecordInfo.getRefundQty());
            holder.setText(R.id.txtPrice, context.getString(R.string.txt_price_with_symbol, returnsRecordInfo.getPrice()));

            // The defaults cover any status other than "0" to "3": the reason stays empty and the
            // row shows the waiting badge.
            String text = "";
            boolean isDone = false;
            // Only statuses "2" and "3" count as done; "0" and "1" only pick their reason text.
            switch (returnsRecordInfo.getStatus()) {
                case "0":
                    text = context.getString(R.string.returns_status_0);
                    break;
                case "1":
                    text = context.getString(R.string.returns_status_1);
                    break;
                case "2":
                    text = context.getString(R.string.returns_status_2);
                    isDone = true;
                    break;
                case "3":
                    text = context.getString(R.string.returns_status_3);
                    isDone = true;
                    break;
            }
            // For example, status "2" gives light gray "done" text with the finish icon and
            // returns_status_2 as the reason, while status "1" gives primary-color "wait confirm"
            // text with the wait icon.
            if (isDone) {
                holder.setTextColor(R.id.txtStatus, R.color.txtColorLightGray);
                holder.setText(R.id.txtStatus, context.getString(R.string.txt_done));
                holder.setTextDrawable(R.id.txtStatus, drawableDone, null, null, null);
            } else {
                holder.setTextColor(R.id.txtStatus, R.color.colorPrimary);
                holder.setText(R.id.txtStatus, context.getString(R.string.txt_wait_confirm));
                holder.setTextDrawable(R.id.txtStatus, drawableWait, null, null, null);
            }
            // txtStatus shows only done or waiting, while txtReason carries the string for the
            // exact status.
            holder.setText(R.id.txtReason, text);
        }
    }
}
