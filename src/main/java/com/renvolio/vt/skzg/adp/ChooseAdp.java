/*
 * Shows each element of the list as a plain name row; every element must be a String because of
 * the cast.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;

import com.renvolio.vt.skzg.R;

import java.util.List;

/**
 * 功能：选择适配器
 */

public class ChooseAdp extends BaseAdp {

    public ChooseAdp(Context context, List<?> dataList) {
        super(context, dataList, R.layout.adp_choose);
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        holder.setText(R.id.txtName, (String)dataList.get(position));
    }
}
