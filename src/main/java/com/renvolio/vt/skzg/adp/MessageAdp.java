/*
 * Binds message rows for a MessageFragment through BaseAdp using the adp_message layout, taking
 * its Context from the fragment. The per-row hook gives each row's delete button a click listener.
 */
package com.renvolio.vt.skzg.adp;

import android.view.View;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.fragment.MessageFragment;

import java.util.List;

public class MessageAdp extends BaseAdp {

    private MessageFragment messageFragment;

    public MessageAdp(MessageFragment messageFragment, List<?> dataList) {
        super(messageFragment.getContext(), dataList, R.layout.adp_message);
        this.messageFragment = messageFragment;
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        holder.getView(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
