/*
 * Lists the class times of a payment order; each entry is already a display String and is written
 * as is into txtSchedule.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;

import com.renvolio.vt.skzg.R;

import java.util.List;

/**
 * 支付订单里的上课时间列表
 */
public class PayBillAdp extends BaseAdp {

    public PayBillAdp(Context context, List<String> dataList) {
        super(context, dataList, R.layout.adp_pay_bill);
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        holder.setText(R.id.txtSchedule, (String) dataList.get(position));
    }
}
