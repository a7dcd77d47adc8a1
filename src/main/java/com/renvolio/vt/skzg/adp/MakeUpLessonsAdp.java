/*
 * Lists make-up lesson timetable entries, with date header rows that stay pinned at the top while
 * scrolling above the lesson rows under them. Each TimetableInfo picks its own row kind through
 * getViewType(): 1 builds a date header and 2 builds a lesson row with a make-up button. getView
 * inflates and binds both kinds itself, each with its own holder. The lesson button opens
 * ChooseMakeUpLessonTimeActivity with the chosen entry.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.ChooseMakeUpLessonTimeActivity;
import com.renvolio.vt.skzg.bean.TimetableInfo;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.Util;
import com.handmark.pulltorefresh.library.PinnedSectionListView;

import java.util.List;

public class MakeUpLessonsAdp extends BaseAdp implements PinnedSectionListView.PinnedSectionListAdapter {

    public MakeUpLessonsAdp(Context context, List<TimetableInfo> dataList) {
        // getView below inflates its own layouts for each row kind, so the layout id given to
        // BaseAdp is 0.
        super(context, dataList, 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes from the data item itself, so dataList holds date headers and lessons
        // mixed together in display order.
        TimetableInfo timetableInfo = (TimetableInfo) dataList.get(position);
        return timetableInfo.getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // Three types allow the values 0 to 2 from getViewType, since ListView needs every
        // returned type to be below this count.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final TimetableInfo timetableInfo = (TimetableInfo) dataList.get(position);
        switch (getItemViewType(position)) {
            case 1:
                // 日期头
                ViewHolderDate viewHolderDate;
                // Header views are inflated once and keep a ViewHolderDate in their tag, so a
                // recycled header only rewrites its date text.
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_timetable_date, null);
                    viewHolderDate = new ViewHolderDate();
                    viewHolderDate.dateView = (TextView) Util.findViewById(view, R.id.txtDate);
                    view.setTag(viewHolderDate);
                } else {
                    viewHolderDate = (ViewHolderDate) view.getTag();
                }

                TextViewWriterUtil.writeValue(viewHolderDate.dateView, timetableInfo.getDate());
                break;
            case 2:
                // 课程
                ViewHolderContent viewHolderContent;
                if (convertView == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.adp_make_up_lessons, null);
                    viewHolderContent = new ViewHolderContent(view);
                    view.setTag(viewHolderContent);
                } else {
                    viewHolderContent = (ViewHolderContent) convertView.getTag();
                }
                // Binding runs for both new and recycled lesson rows and replaces the button's
                // listener each time, so the button always refers to the row's current entry.
                loadContentView(viewHolderContent, timetableInfo);
                break;
        }
        return view;
    }

    private void loadContentView(ViewHolderContent contentView, final TimetableInfo timetableInfo) {
        // 名称
        TextViewWriterUtil.writeValue(contentView.nameView, timetableInfo.getMember_name());
        // 类型
        if ("1".equals(timetableInfo.getCourse_type())) {
            // Reached only for course type "1"; any other value, null included, falls through to
            // the one-to-one label below.
            TextViewWriterUtil.writeValue(contentView.typeView, context.getString(R.string.txt_public_lesson));
        } else {
            // 1对1
            TextViewWriterUtil.writeValue(contentView.typeView, context.getString(R.string.txt_one_to_one));
        }
        // 课程
        TextViewWriterUtil.writeValue(contentView.lessonView, timetableInfo.getCourse_name());
        // 状态
        if ("1".equals(timetableInfo.getStatus())) {
            // 未上
            TextViewWriterUtil.writeValue(contentView.statusView, context.getString(R.string.txt_not_start));
        } else {
            // Any status other than "1", null included, lands here and shows the in-class label.
            TextViewWriterUtil.writeValue(contentView.statusView, context.getString(R.string.txt_at_class));
        }
        // 时间
        TextViewWriterUtil.writeValue(contentView.timeView, timetableInfo.getTime());

        // 补课按钮
        contentView.makeUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The whole entry is passed as a Serializable keyed by the simple class name of
                // TimetableInfo; the cast on the next line requires the adapter's context to be a
                // BaseActivity.
                bundle.putSerializable(TimetableInfo.class.getSimpleName(), timetableInfo);
                ((BaseActivity) context).startActivity(ChooseMakeUpLessonTimeActivity.class, bundle, false);
            }
        });
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {

    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // PinnedSectionListView pins only date headers, which are type 1.
        return 1 == viewType;
    }

    // view holder
    class ViewHolderDate {
        TextView dateView;
    }

    class ViewHolderContent {
        TextView typeView;
        TextView timeView;
        TextView lessonView;
        TextView statusView;
        TextView nameView;
        Button makeUpButton;

        public ViewHolderContent(View view) {
            // A null view leaves every field null.
            if (view != null) {
                typeView = (TextView) view.findViewById(R.id.txtType);
                timeView = (TextView) view.findViewById(R.id.txtTime);
                lessonView = (TextView) view.findViewById(R.id.txtLesson);
                statusView = (TextView) view.findViewById(R.id.txtStatus);
                nameView = (TextView) view.findViewById(R.id.txtName);
                makeUpButton = (Button) view.findViewById(R.id.btnMakeUp);
            }
        }
    }
}
