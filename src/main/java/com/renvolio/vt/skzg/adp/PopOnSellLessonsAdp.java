/*
 * Fills lesson rows for the on-sale popup: name, subject, grade, and a price formatted through the
 * txt_price_with_symbol string resource, plus an audition badge.
 */
package com.renvolio.vt.skzg.adp;

import android.view.View;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.OnSellLesson;

import java.util.List;

/**
 * 在售课程弹框：课程名、科目、年级、试听标记、价格
 */
public class PopOnSellLessonsAdp extends BaseAdp {

    public PopOnSellLessonsAdp(BaseActivity baseActivity, List<OnSellLesson> dataList) {
        super(baseActivity, dataList, R.layout.adp_pop_on_sell_lessons);
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        OnSellLesson lesson = (OnSellLesson) dataList.get(position);
        if (lesson != null) {
            holder.setText(R.id.txtLessonName, lesson.getCourse_name())
                    .setText(R.id.txtSubject, lesson.getSubject())
                    .setText(R.id.txtGrade, lesson.getGrade())
                    .setText(R.id.txtPrice, context.getString(R.string.txt_price_with_symbol, lesson.getPrice()));
            // 试听课显示标记
            holder.getView(R.id.txtAudition).setVisibility("1".equals(lesson.getAudition()) ? View.VISIBLE : View.GONE);
        }
    }
}
