/*
 * Binds ReturnsBillInfo items into adp_apply_returns rows, showing course name, course count,
 * remaining count, price and picture. Each row has an apply button that opens
 * SubmitReturnsApplyActivity with the row's item. BaseAdp supplies the view holder, so this class
 * only fills in each row.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.SubmitReturnsApplyActivity;
import com.renvolio.vt.skzg.bean.ReturnsBillInfo;
import com.renvolio.vt.skzg.common.ImageLoader;

import java.util.List;

/**
 * 功能：申请退单适配器
 */

public class ApplyReturnsAdp extends BaseAdp {

    private ImageLoader imageLoader;

    public ApplyReturnsAdp(Context context, List<?> dataList) {
        super(context, dataList, R.layout.adp_apply_returns);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        // Every element must be a ReturnsBillInfo because of this cast; a null element skips all
        // binding for its row.
        final ReturnsBillInfo returnsBillInfo = (ReturnsBillInfo)dataList.get(position);
        if (returnsBillInfo != null) {
            holder.setText(R.id.txtLesson, returnsBillInfo.getCourse_name());
            holder.setText(R.id.txtLessonPeriod, returnsBillInfo.getCourse_qty());
            holder.setText(R.id.txtSurplus, returnsBillInfo.getLeft_qty());
            holder.setText(R.id.txtPrice, context.getString(R.string.txt_price_with_symbol, returnsBillInfo.getPrice()));

            imageLoader.load((ImageView)holder.getView(R.id.img), returnsBillInfo.getPic());
            // The listener is set again on every bind, so a recycled row's button always refers to
            // the item now shown in it.
            holder.getView(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is stored under its class's simple name, and the constructor's
                    // context is cast to BaseActivity to start the screen, so this adapter must be
                    // built with a BaseActivity.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(ReturnsBillInfo.class.getSimpleName(), returnsBillInfo);
                    ((BaseActivity)context).startActivity(SubmitReturnsApplyActivity.class, bundle, false);
                }
            });
        }
    }
}
