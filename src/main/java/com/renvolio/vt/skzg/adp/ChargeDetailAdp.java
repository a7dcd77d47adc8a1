/*
 * Binds ChargeDetailInfo items into rows showing business type, time and a signed amount.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.ChargeDetailInfo;

import java.util.List;

/**
 * 功能：充值明细适配器
 */

public class ChargeDetailAdp extends BaseAdp {

    public ChargeDetailAdp(Context context, List<?> dataList) {
        super(context, dataList, R.layout.adp_charge_detail);
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        ChargeDetailInfo chargeDetailInfo = (ChargeDetailInfo)dataList.get(position);
        if (chargeDetailInfo != null) {
            holder.setText(R.id.txtType, chargeDetailInfo.getBoType());
            holder.setText(R.id.txtTime, chargeDetailInfo.getTabTime());
            // Only a direct of "1" shows the amount unsigned; any other value, null included, adds
            // a minus, so direct "0" with money 50 shows "-" before the formatted price.
            holder.setText(R.id.txtMoney, ("1".equals(chargeDetailInfo.getDirect()) ? "" : "-") +
                    context.getString(R.string.txt_price_with_symbol, chargeDetailInfo.getMoney()));
        }
    }
}
