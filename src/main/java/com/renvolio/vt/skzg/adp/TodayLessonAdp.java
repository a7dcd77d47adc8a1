/*
 * Binds today's lessons into rows and, for a lesson in status "2", offers a button that fetches a
 * live room and opens the matching live screen. onGetView fills in the type, course name, teacher
 * and time text. The button's click calls cancelByTag and then requestRoomId, whose success parses
 * the room from the response, names it after the course and passes it on to the next screen. Every
 * cast expects the context to be a TodayLessonsActivity.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.LiveActivity;
import com.renvolio.vt.skzg.activity.PublicClassLiveActivity;
import com.renvolio.vt.skzg.activity.TodayLessonsActivity;
import com.renvolio.vt.skzg.bean.LessonInfo;
import com.renvolio.vt.skzg.bean.RoomInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ClassName：TodayLessonAdp
 * @Description： 今日课程适配器
 */
public class TodayLessonAdp extends BaseAdp {

    /**
     * Rows use the today-lessons layout and are filled in onGetView.
     */
    public TodayLessonAdp(Context context, List<?> datas) {
        super(context, datas, R.layout.adp_today_lessons);
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        final LessonInfo lesson = (LessonInfo) dataList.get(position);
        if (lesson != null) {
            // Course type "0" is labeled one-to-one; any other value is labeled public.
            if ("0".equals(lesson.getCourse_type())) {
                TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtType), context.getString(R.string.txt_one_to_one));
            } else {
                TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtType), context.getString(R.string.txt_public_lesson));
            }
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtLesson), lesson.getCourse_name());
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtName), lesson.getTeacher_name());
            // The time reads start~end, so a start of 09:00 and an end of 10:00 show as
            // "09:00~10:00".
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtTime), lesson.getStime() + "~" + lesson.getEtime());

            Button btnBegin = (Button) holder.getView(R.id.btnBegin);
            // Lessons not in status "2" keep the button's space but hide it, and get no listener
            // in this branch.
            if (!"2".equals(lesson.getStatus())) {
                btnBegin.setVisibility(View.INVISIBLE);
            } else {
                // Here type "1" gets the public-room label and any other value gets the live
                // label.
                if ("1".equals(lesson.getCourse_type())) {
                    btnBegin.setText(context.getString(R.string.txt_enter_pub));
                } else {
                    btnBegin.setText(context.getString(R.string.txt_enter_live));
                }
                btnBegin.setVisibility(View.VISIBLE);
                // A click first calls cancelByTag with the activity's request tag, which is the
                // same tag the room request then uses.
                btnBegin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TodayLessonsActivity) context)
                                .cancelByTag(((TodayLessonsActivity) context)
                                        .getRequestTag());
                        requestRoomId(lesson);
                    }
                });
            }
        }
    }

    /**
     * 进入课程,取房间id
     *
     * @param lesson
     */
    private void requestRoomId(final LessonInfo lesson) {
        ((TodayLessonsActivity) context).showBar();

        Map<String, String> params = new HashMap<String, String>();
        // Public lessons (type "1") are looked up by course id and others by the lesson's key id,
        // both sent as schedule_id; the role sent is "0".
        if ("1".equals(lesson.getCourse_type())) {
            params.put("schedule_id", lesson.getCourse_id());
        } else {
            params.put("schedule_id", lesson.getKey_id());
        }
        params.put("course_type", lesson.getCourse_type());
        params.put("role", "0");
        HttpRequest.request("https://www.lessons.example/acl/qcloud/live/room/get", params, ((TodayLessonsActivity) context).getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                ((TodayLessonsActivity) context).closeBar();
            }

            @Override
            public void onSuccess(String url, String data) {
                ((TodayLessonsActivity) context).closeBar();
                // The room is parsed from data, not url; a null from Gson would throw on the
                // next line.
                RoomInfo info = new Gson().fromJson(data, RoomInfo.class);
                // The room carries the course name for display on the next screen.
                info.setRoomName(lesson.getCourse_name());
                Bundle bundle = new Bundle();
                bundle.putSerializable(RoomInfo.class.getSimpleName(), info);
                // Type "0" opens the one-to-one live screen; any other type opens the public class
                // screen.
                if ("0".equals(lesson.getCourse_type())) {
                    ((TodayLessonsActivity) context).startActivity(
                            LiveActivity.class, bundle, false);
                } else {
                    ((TodayLessonsActivity) context).startActivity(
                            PublicClassLiveActivity.class, bundle, false);
                }
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                ((TodayLessonsActivity) context).closeBar();
            }
        });
    }
}
