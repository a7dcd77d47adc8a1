/*
 * Multi-select list of key-value entries that shows each value and mirrors each entry's isChecked
 * flag onto the hosting ListView, which then draws and toggles the check marks itself.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.ReturnApplyData;

import java.util.List;

/**
 * 多选列表：每行显示值，勾选状态跟随 isChecked()
 */
public class ChooseMultiDataAdp extends BaseAdp {

    public ChooseMultiDataAdp(Context context, List<ReturnApplyData.KeyValue> dataList) {
        super(context, dataList, R.layout.adp_choose_multi_data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 页面的 onItemClick 只改数据不刷新列表：列表用多选模式，点击时由 ListView 自己切换这一行的勾选
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // The parent is switched to multiple-choice mode on first render, so a tap toggles the
            // row's check without the page calling notifyDataSetChanged.
            if (listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
            boolean isChecked = ((ReturnApplyData.KeyValue) dataList.get(position)).isChecked();
            // The data flag is pushed to the ListView only when the two differ, so every
            // re-rendered row shows the stored state.
            if (listView.isItemChecked(position) != isChecked) {
                listView.setItemChecked(position, isChecked);
            }
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        ReturnApplyData.KeyValue keyValue = (ReturnApplyData.KeyValue) dataList.get(position);
        if (keyValue != null) {
            holder.setText(R.id.txtValue, keyValue.getValue());
        }
    }
}
