/*
 * Fills the entries of a filter popup from CtrlItem objects. Every item shows its text; a checked
 * item is also coloured yellow and shows the tick view, while an unchecked one is coloured dark
 * and has the tick hidden with GONE. Which items are checked is kept in the CtrlItem list itself.
 */
package com.renvolio.vt.skzg.adp;

import android.view.View;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.CtrlItem;

import java.util.List;

/**
 * 筛选弹框的条目，选中的条目高亮并打勾
 */
public class PopItemCtrlAdp extends BaseAdp {

    public PopItemCtrlAdp(BaseActivity baseActivity, List<CtrlItem> dataList) {
        super(baseActivity, dataList, R.layout.adp_pop_item_ctrl);
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        CtrlItem ctrlItem = (CtrlItem) dataList.get(position);
        if (ctrlItem != null) {
            holder.setText(R.id.txtText, ctrlItem.getText());
            if (ctrlItem.isChecked()) {
                holder.setTextColor(R.id.txtText, R.color.txtColorYellow);
                holder.getView(R.id.txtCheck).setVisibility(View.VISIBLE);
            } else {
                holder.setTextColor(R.id.txtText, R.color.txtColorDark);
                holder.getView(R.id.txtCheck).setVisibility(View.GONE);
            }
        }
    }
}
