/*
 * Binds a timetable list whose rows are teacher lesson cards, student lesson cards or date
 * headers, chosen per row by the view type stored on each item, and lets a teacher act on a
 * lesson. Teacher rows for lessons not in status "2" offer merge-time, modify-time and cancel
 * buttons, while rows in status "2" offer only an end button. Cancelling and ending each go
 * through a dialog that is built once and kept in a field, then post the lesson's key id to the
 * server and, on success, remove that lesson from the list and refresh it. The progress bar is
 * shown before each request and closed in each of its three callbacks.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.MergeLessonTimeActivity;
import com.renvolio.vt.skzg.activity.ModifyLessonTimeActivity;
import com.renvolio.vt.skzg.activity.MyTimetableActivity;
import com.renvolio.vt.skzg.activity.SetMakeUpTimeAfterOverByTeacherActivity;
import com.renvolio.vt.skzg.bean.TimetableInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.handmark.pulltorefresh.library.PinnedSectionListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ClassName：TimetableAdp
 * @Description： 预约表Adp
 */
public class TimetableAdp extends BaseAdp implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Created on the first call to alertOver and reused for every later end request; its menu
     * listener is attached only at creation.
     */
    private AlertWidget overAlertWidget;
    /**
     * Confirmation for cancelling a lesson, built once with its title and text.
     */
    private AlertWidget cancelAlertWidget;
    // 当前要结束的课程，菜单监听只创建一次，需从这里取
    private TimetableInfo overTarget;


    /**
     * Holder for date header rows (view type 3), which carry only the date text.
     */
    class ViewHolderDate {
        TextView dateView;
    }

    /**
     * Holder shared by the teacher (type 1) and student (type 2) layouts; the button and
     * control-group fields are read only by loadTeacherView.
     */
    class ViewHolderContent {
        TextView typeView;
        TextView timeView;
        TextView lessonView;
        TextView statusView;
        TextView gradeView;
        TextView subjectView;
        TextView identityView;
        TextView nameView;
        LinearLayout multipleCtrl;
        Button earlyOrLateBtn;
        Button modifyBtn;
        Button cancelBtn;
        LinearLayout singleCtrl;
        Button overBtn;

        public ViewHolderContent(View view) {
            // A null view leaves every field null.
            if (view != null) {
                typeView = (TextView) view.findViewById(R.id.txtType);
                timeView = (TextView) view.findViewById(R.id.txtTime);
                lessonView = (TextView) view.findViewById(R.id.txtLesson);
                statusView = (TextView) view.findViewById(R.id.txtStatus);
                gradeView = (TextView) view.findViewById(R.id.txtGrade);
                subjectView = (TextView) view.findViewById(R.id.txtSubject);
                identityView = (TextView) view.findViewById(R.id.txtIdentity);
                nameView = (TextView) view.findViewById(R.id.txtName);

                multipleCtrl = (LinearLayout) view.findViewById(R.id.lltMultipleCtrl);
                earlyOrLateBtn = (Button) view.findViewById(R.id.btnEarlyOrLate);
                modifyBtn = (Button) view.findViewById(R.id.btnModify);
                cancelBtn = (Button) view.findViewById(R.id.btnCancel);

                singleCtrl = (LinearLayout) view.findViewById(R.id.lltSingleCtrl);
                overBtn = (Button) view.findViewById(R.id.btnOver);
            }
        }
    }

    /**
     * Reads the type stored on the item itself: 1 is a teacher row, 2 a student row and 3 a date
     * header, as handled in getView.
     */
    @Override
    public int getItemViewType(int position) {
        TimetableInfo info = (TimetableInfo) dataList.get(position);
        return info.getViewType();
    }

    /**
     * The ListView recycler needs every type value below this count, so types 1 to 3 require a
     * count of 4.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * The teacher layout is handed to the base class, but getView inflates each row layout itself.
     */
    public TimetableAdp(Context context, List<TimetableInfo> datas) {
        super(context, datas, R.layout.adp_teacher_timetable);
    }

    /**
     * The ListView passes back a recycled convertView only for the same view type, so casting its
     * tag to that type's holder matches the layout inflated for it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderContent holderContent;
        ViewHolderDate holderDate;

        final TimetableInfo info = (TimetableInfo) dataList.get(position);

        // Each case inflates and tags a new row when convertView is null, otherwise reuses the
        // holder from the tag, and then fills it.
        switch (getItemViewType(position)) {
            case 1:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.adp_teacher_timetable, null);
                    holderContent = new ViewHolderContent(convertView);
                    convertView.setTag(holderContent);
                } else {
                    holderContent = (ViewHolderContent) convertView.getTag();
                }
                loadTeacherView(holderContent, info);
                break;
            case 2:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.adp_student_timetable, null);
                    holderContent = new ViewHolderContent(convertView);
                    convertView.setTag(holderContent);
                } else {
                    holderContent = (ViewHolderContent) convertView.getTag();
                }
                loadStudentView(holderContent, info);
                break;
            case 3:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_timetable_date, null);
                    holderDate = new ViewHolderDate();
                    holderDate.dateView = Util.findViewById(convertView, R.id.txtDate);
                    convertView.setTag(holderDate);
                } else {
                    holderDate = (ViewHolderDate) convertView.getTag();
                }
                TextViewWriterUtil.writeValue(holderDate.dateView, info.getDate());
                break;
        }

        return convertView;
    }

    /**
     * 加载老师的预约表界面
     * @param holderContent
     * @param info
     */
    private void loadTeacherView(ViewHolderContent holderContent, final TimetableInfo info) {
        // Teacher rows show the member name; loadCommonView never writes nameView, so the order of
        // these two calls does not matter.
        TextViewWriterUtil.writeValue(holderContent.nameView, info.getMember_name());
        loadCommonView(holderContent, info);
        // Status "2" is what loadCommonView labels as in class, and such a lesson can only be
        // ended; any other status gets the merge, modify and cancel buttons. Both branches set
        // both visibilities because the row may be recycled from the other branch.
        if (!"2".equals(info.getStatus())) {
            holderContent.multipleCtrl.setVisibility(View.VISIBLE);
            holderContent.singleCtrl.setVisibility(View.GONE);

            // Listeners are set again on every bind so that a recycled row acts on the lesson it
            // now shows, not the one it was first created for.
            holderContent.earlyOrLateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The next screen receives the lesson under the simple name of its class as
                    // the key.
                    bundle.putSerializable(TimetableInfo.class.getSimpleName(), info);
                    ((BaseActivity) context).startActivity(MergeLessonTimeActivity.class, bundle, false);
                }
            });

            holderContent.modifyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(TimetableInfo.class.getSimpleName(), info);
                    ((BaseActivity) context).startActivity(ModifyLessonTimeActivity.class, bundle, false);
                }
            });

            holderContent.cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertCancel(info);
                }
            });
        } else {
            holderContent.multipleCtrl.setVisibility(View.GONE);
            holderContent.singleCtrl.setVisibility(View.VISIBLE);

            // Ending goes through a menu that chooses how the missed lesson is made up.
            holderContent.overBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertOver(info);
                }
            });
        }
    }

    /**
     * 加载学生的预约表界面
     * @param holderContent
     * @param info
     */
    private void loadStudentView(ViewHolderContent holderContent, TimetableInfo info) {
        // Student rows show the teacher's name in the slot where teacher rows show the member
        // name.
        loadCommonView(holderContent, info);
        TextViewWriterUtil.writeValue(holderContent.nameView, info.getTeacher_name());
    }

    /**
     * 加载公共视图部分
     * @param holderContent
     * @param info
     */
    private void loadCommonView(ViewHolderContent holderContent, TimetableInfo info) {
        // Course type "1" is labeled a public lesson; every other value, null included, is labeled
        // one-to-one.
        if ("1".equals(info.getCourse_type())) {
            TextViewWriterUtil.writeValue(holderContent.typeView, context.getString(R.string.txt_public_lesson));
        } else {
            TextViewWriterUtil.writeValue(holderContent.typeView, context.getString(R.string.txt_one_to_one));
        }
        TextViewWriterUtil.writeValue(holderContent.lessonView, info.getCourse_name());
        // Matches the button choice in loadTeacherView: only status "2" counts as in class.
        if (!"2".equals(info.getStatus())) {
            TextViewWriterUtil.writeValue(holderContent.statusView, context.getString(R.string.txt_not_start));
        } else {
            TextViewWriterUtil.writeValue(holderContent.statusView, context.getString(R.string.txt_at_class));
        }
        TextViewWriterUtil.writeValue(holderContent.timeView, info.getTime());
        TextViewWriterUtil.writeValue(holderContent.gradeView, info.getGrade());
        TextViewWriterUtil.writeValue(holderContent.subjectView, info.getSubject());

    }

    /**
     * Left empty because getView is overridden and does all the binding.
     */
    @Override
    public void onGetView(int position, ViewHolder holder) {
    }

    /**
     * No row type pins at the top of the list, date headers included.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return false;
    }

    private void alertOver(final TimetableInfo info) {
        // Stored before the dialog is used because the menu listener below is created only once
        // and reads this field, not the info parameter.
        overTarget = info;
        if (overAlertWidget == null) {
            overAlertWidget = new AlertWidget(context);
            overAlertWidget.setTitle("选择补课方式");

            // Menu indexes 0 and 2 end the lesson with type "0" and "2"; index 1 does not end it
            // here but opens the make-up time screen with the lesson.
            String[] functions = {"不补", "下次上课时补", "其他时间补"};
            overAlertWidget.setMenu(functions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:// 不补
                            over(overTarget, "0");
                            break;
                        case 1:// 下次上课时补
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(TimetableInfo.class.getSimpleName(), overTarget);
                            ((BaseActivity)context).startActivity(SetMakeUpTimeAfterOverByTeacherActivity.class, bundle, false);
                            break;
                        case 2:// 其他时间补
                            over(overTarget, "2");
                            break;
                    }
                }
            });
        }
        overAlertWidget.show();
    }

    /**
     * 老师结束课程
     * @param info
     * @param type
     */
    private void over(final TimetableInfo info, String type) {
        // The context must be a MyTimetableActivity, otherwise this cast throws.
        final MyTimetableActivity activity = (MyTimetableActivity) context;
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.showBar();

        Map<String, String> params = new HashMap<String, String>();
        params.put("schedule_id", info.getKey_id());
        // The type is the code from the menu: "0" for no make-up, "2" for another time.
        params.put("type", type);
        HttpRequest.request("https://www.lessons.example/acl/tc/courselist/close", params, activity.getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                activity.closeBar();
            }

            @Override
            public void onSuccess(String url, String data) {
                activity.closeBar();
                // The ended lesson is dropped from the list only on success; network and service
                // errors just close the bar and leave the row in place.
                dataList.remove(info);
                notifyDataSetChanged();
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                activity.closeBar();
            }
        });
    }

    /**
     * 提示课程取消
     * @param info
     */
    private void alertCancel(final TimetableInfo info) {
        if (cancelAlertWidget == null) {
            cancelAlertWidget = new AlertWidget(context);
            cancelAlertWidget.setTitle("取消预约");
            cancelAlertWidget.setContent("您确定要取消吗？");
        }
        // Replaced on every call, not only at creation, so the OK button cancels the lesson passed
        // in this time.
        cancelAlertWidget.setOKListenerWithCancelDefault(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel(info);
            }
        });
        cancelAlertWidget.show();
    }

    /**
     * 取消课程
     * @param info
     */
    private void cancel(final TimetableInfo info) {
        // Unlike over, this needs only a BaseActivity as the context.
        final BaseActivity activity = (BaseActivity) context;
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.showBar();

        Map<String, String> params = new HashMap<String, String>();
        params.put("schedule_id", info.getKey_id());
        HttpRequest.request("https://www.lessons.example/acl/tc/courselist/cancel", params, activity.getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                activity.closeBar();
            }

            @Override
            public void onSuccess(String url, String data) {
                activity.closeBar();
                // On success the row is removed and a toast confirms the cancellation; the error
                // callbacks only close the bar.
                dataList.remove(info);
                notifyDataSetChanged();
                ToastUtil.show(context.getString(R.string.success_cancel));
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                activity.closeBar();
            }
        });
    }
}
