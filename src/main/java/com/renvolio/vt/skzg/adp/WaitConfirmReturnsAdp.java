/*
 * Binds each WaitConfirmReturnInfo to an adp_wait_confirm_returns row with the student name,
 * reason, date, course name and refund quantity.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.WaitConfirmReturnInfo;

import java.util.List;

import jaydenxiao.com.expandabletextview.ExpandableTextView;

public class WaitConfirmReturnsAdp extends BaseAdp {

    public WaitConfirmReturnsAdp(Context context, List<?> dataList) {
        super(context, dataList, R.layout.adp_wait_confirm_returns);
    }

    @Override
    public void onGetView(int position, ViewHolder viewHolder) {
        WaitConfirmReturnInfo waitConfirmReturnInfo = (WaitConfirmReturnInfo) dataList.get(position);
        if (waitConfirmReturnInfo != null) {
            viewHolder.setText(R.id.txtStudentName, waitConfirmReturnInfo.getMember_name());
            ((ExpandableTextView)viewHolder.getView(R.id.txtReason)).setText(waitConfirmReturnInfo.getReason(),position);
            viewHolder.setText(R.id.txtTime, waitConfirmReturnInfo.getCdate());
            viewHolder.setText(R.id.txtLessonName, waitConfirmReturnInfo.getCoursename());
            // The refund quantity is passed as the format argument of the txt_num_with_symbol
            // string resource.
            viewHolder.setText(R.id.txtRemainder, context.getString(R.string.txt_num_with_symbol, waitConfirmReturnInfo.getRefundqty()));
        }
    }

}
