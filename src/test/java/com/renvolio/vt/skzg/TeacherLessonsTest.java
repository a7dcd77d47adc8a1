/*
 * Runs a teacher's timetable from start to end in Robolectric. It seeds lesson rows and free-time
 * rows into the stub server's store, logs in from the My tab, then works each lesson action on the
 * real screens and checks the stored row after each one. Seeding comes before the timetable opens,
 * so the screen's first load already sees the rows. The helpers find list rows and views by the
 * text they show, and they idle the main looper after each click so posted work has run before the
 * next step. Many helpers are package-visible statics that other tests import, among them
 * clickText and waitFinished.
 */
package com.renvolio.vt.skzg;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvolio.vt.skzg.activity.ChooseMakeUpLessonTimeActivity;
import com.renvolio.vt.skzg.activity.MainActivity;
import com.renvolio.vt.skzg.activity.MakeUpLessonsActivity;
import com.renvolio.vt.skzg.activity.MergeLessonTimeActivity;
import com.renvolio.vt.skzg.activity.ModifyLessonTimeActivity;
import com.renvolio.vt.skzg.activity.MyTimetableActivity;
import com.renvolio.vt.skzg.activity.SetMakeUpTimeAfterOverByTeacherActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 21: a teacher's timetable and lesson operations (merge, reschedule, cancel, end with the
 * three make-up choices, set a make-up time). The lessons and free times are made relative to
 * today, so the test holds on any day.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherLessonsTest {

    @After
    public void tearDown() {
        Screens.cleanUp();
    }

    @Test
    public void teacherWorksThroughTheTimetable() {
        // Two lessons sit today at 00:00–01:00, so they have already begun at any hour the test
        // runs. Lessons 7105 and 7106 share a member and a course; 7106 is the later lesson that
        // the "下次上课时补" choice moves.
        addLesson("7101", "1001", "5002", "测试课甲", day(1), "12:00", "13:00", "1");
        addLesson("7102", "1001", "5002", "测试课乙", day(2), "12:00", "13:00", "1");
        addLesson("7103", "1001", "5002", "测试课丙", day(2), "15:00", "16:00", "1");
        addLesson("7104", "1002", "5002", "测试课丁", day(0), "00:00", "00:30", "2");
        addLesson("7105", "1002", "5999", "测试课戊", day(0), "00:30", "01:00", "2");
        addLesson("7106", "1002", "5999", "测试课戊", day(4), "12:00", "13:00", "1");
        // All three free times fall on day 3. Only 9903 has status "1", and the test expects a tap
        // on it to be refused as already booked.
        addSlot("9901", day(3), "06:00", "07:00", "0");
        addSlot("9902", day(3), "07:00", "08:00", "0");
        addSlot("9903", day(3), "08:00", "09:00", "1");
        MyTimetableActivity timetable = openFromMy("13900000001", R.id.rltMyTimetable, MyTimetableActivity.class);
        waitRows(timetable);

        // 延时: a wrong number first, then 30 minutes later
        clickIn(row(timetable, "测试课甲"), R.id.btnEarlyOrLate);
        MergeLessonTimeActivity merge = Screens.next(timetable, MergeLessonTimeActivity.class);
        // A value that is not a number brings the minutes error toast. The value 30 then moves the
        // end of 13:00 to 13:30.
        Screens.type(merge, R.id.edtTxtMinutes, "半小时");
        Screens.click(merge, R.id.txtTitleRight);
        assertEquals(merge.getString(R.string.error_input_minutes), Screens.latestToast());
        Screens.type(merge, R.id.edtTxtMinutes, "30");
        Screens.click(merge, R.id.txtTitleRight);
        waitFinished(merge);
        assertEquals("13:30", field("7101", "etime"));

        // 改时间: the booked time is refused, then a free time on another day
        clickIn(row(timetable, "测试课乙"), R.id.btnModify);
        ModifyLessonTimeActivity modify = Screens.next(timetable, ModifyLessonTimeActivity.class);
        pickDay(modify, 3);
        Screens.waitForText(modify, "08:00~09:00");
        clickText(modify, "08:00~09:00");
        assertEquals(modify.getString(R.string.error_ordered_this_time), Screens.latestToast());
        // Saving right after the refused tap gives error_check_time, because the refused time was
        // never selected.
        Screens.click(modify, R.id.txtTitleRight);
        assertEquals(modify.getString(R.string.error_check_time), Screens.latestToast());
        clickText(modify, "07:00~08:00");
        Screens.click(modify, R.id.txtTitleRight);
        waitFinished(modify);
        // The lesson takes both the date and the start of the chosen free time.
        assertEquals(day(3) + " 07:00", field("7102", "date") + " " + field("7102", "stime"));

        // 取消
        clickIn(row(timetable, "测试课丙"), R.id.btnCancel);
        alertButton(R.id.btnAlertOk);
        // Cancelling is checked only by the stored status, which is polled for up to 10 s.
        Screens.waitUntil("cancel", 10000, stored("7103", "status", "4"));

        // 结束上课中的课: 其他时间补 makes a make-up lesson; 下次上课时补 moves the next lesson
        clickIn(row(timetable, "测试课丁"), R.id.btnOver);
        alertMenu("其他时间补");
        // This lesson ends with status "3" and no new time. The make-up part at the end picks it
        // up from the make-up list.
        Screens.waitUntil("end", 10000, stored("7104", "status", "3"));
        clickIn(row(timetable, "测试课戊"), R.id.btnOver);
        alertMenu("下次上课时补");
        SetMakeUpTimeAfterOverByTeacherActivity next = Screens.next(timetable, SetMakeUpTimeAfterOverByTeacherActivity.class);
        Screens.click(next, R.id.radioBtnAdvance);
        Screens.type(next, R.id.edtTxtMinutes, "20");
        Screens.click(next, R.id.txtTitleRight);
        waitFinished(next);
        // Advancing by 20 minutes moves the next lesson's 12:00 start to 11:40.
        assertEquals("3", field("7105", "status"));
        assertEquals("11:40", field("7106", "stime"));

        // 补课: the lesson ended above waits for a time; the teacher gives it one
        Screens.click(timetable, R.id.txtTitleRight);
        Screens.cleartext(false);
        MakeUpLessonsActivity makeUps = Screens.next(timetable, MakeUpLessonsActivity.class);
        waitRows(makeUps);
        Screens.cleartext(true);
        clickIn(row(makeUps, "测试课丁"), R.id.btnMakeUp);
        ChooseMakeUpLessonTimeActivity choose = Screens.next(makeUps, ChooseMakeUpLessonTimeActivity.class);
        pickDay(choose, 3);
        Screens.waitForText(choose, "06:00~07:00");
        clickText(choose, "06:00~07:00");
        Screens.click(choose, R.id.txtTitleRight);
        waitFinished(choose);
        // The make-up is a new lessons row. It is found through from_id, which points back to the
        // ended lesson, and it carries the chosen 06:00 time on day 3.
        JsonObject makeUp = StubServer.start().store().first("lessons", "from_id", "7104");
        assertEquals(day(3) + " 06:00 2", Store.str(makeUp, "date") + " " + Store.str(makeUp, "stime") + " " + Store.str(makeUp, "makeup"));
    }

    // ------------------------------------------------------------------ helpers

    static String day(int plus) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, plus);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /** A one-to-one lesson of teacher 2001 (stored status "1" not started, "2" in class today, "3" over). */
    static void addLesson(String key, String member, String course, String name, String date, String stime, String etime, String status) {
        // The values are flat key and value pairs. member_name comes from the member id: "1001"
        // gets one name and any other id gets the second.
        String[] values = {"key_id", key, "order_id", "", "schedule_id", "", "status", status, "makeup", "0", "from_id", "",
                "date", date, "stime", stime, "etime", etime, "time_index", "1", "course_id", course, "teacher_id", "2001",
                "teacher_name", "王建国", "course_type", "0", "member_id", member, "member_name", member.equals("1001") ? "小明" : "小红",
                "course_name", name, "course_pic", "", "grade", "初二", "subject", "数学", "price", "120", "total_qty", "2",
                "current_qty", "1", "end_time", "", "close_type", ""};
        add("lessons", values);
    }

    private static void addSlot(String key, String date, String stime, String etime, String status) {
        // Free-time rows all belong to teacher 2001, the same teacher the lessons name.
        add("schedules", new String[]{"key_id", key, "teacher_id", "2001", "date", date, "stime", stime, "etime", etime, "status", status});
    }

    static void add(String table, String[] values) {
        JsonObject row = new JsonObject();
        // Keys sit at even indexes and their values at the next odd index. An array of odd length
        // throws ArrayIndexOutOfBoundsException on its last key.
        for (int i = 0; i < values.length; i += 2) {
            row.addProperty(values[i], values[i + 1]);
        }
        StubServer.start().store().table(table).add(row);
    }

    static String field(String lessonKey, String field) {
        // Reads the first lessons row whose key_id matches, so each call sees the store as it is
        // at that moment.
        return Store.str(StubServer.start().store().first("lessons", "key_id", lessonKey), field);
    }

    /**
     * The check re-reads the store on every poll, so waitUntil sees changes the server makes after
     * the click.
     */
    private static Callable<Boolean> stored(final String lessonKey, final String field, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(field(lessonKey, field));
            }
        };
    }

    /** Starts the app, logs in from the My tab's row and opens that row's screen. */
    static <T extends Activity> T openFromMy(String phone, int rowId, Class<T> cls) {
        // The row is first tapped while logged out, which leads to the login. The second tap of
        // the same row is the one that opens the wanted screen.
        MainActivity main = Screens.startApp();
        Screens.click(main, R.id.radioBtnMy);
        Screens.click(main, rowId);
        Screens.logIn(main, phone, "abc123");
        Screens.click(main, rowId);
        return Screens.next(main, cls);
    }

    static void waitFinished(final Activity activity) {
        // isFinishing turns true as soon as the activity calls finish(), before it is destroyed.
        Screens.waitUntil(activity.getClass().getSimpleName() + " to close", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Waits until the activity's list has rows. */
    static void waitRows(final Activity activity) {
        Screens.waitUntil("rows on " + activity.getClass().getSimpleName(), 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the first shown list is checked. A list with no adapter counts as not ready
                // yet.
                ListView list = findList(activity.getWindow().getDecorView());
                return list != null && list.getAdapter() != null && list.getCount() > 0;
            }
        });
    }

    /** Scrolls the activity's list until a row shows the text, and returns that row. */
    static View row(Activity activity, String text) {
        View row = findRow(activity, text);
        if (row == null) {
            throw new AssertionError("no row with " + text + " on " + activity.getClass().getSimpleName());
        }
        return row;
    }

    /**
     * A ListView holds child views only for rows on screen. So each position is selected to scroll
     * it into view, and the looper runs 20 ms for layout before the children are searched. The
     * first matching child in any shown list is returned, or null if none matches.
     */
    static View findRow(Activity activity, String text) {
        List<ListView> lists = new ArrayList<>();
        findLists(activity.getWindow().getDecorView(), lists);
        for (ListView list : lists) {
            for (int position = 0; position < list.getCount(); position++) {
                list.setSelection(position);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (textIn(list.getChildAt(i), text) != null) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        return null;
    }

    private static void findLists(View view, List<ListView> lists) {
        // A shown ListView is collected without looking inside it, so a list nested in it is not
        // found. A hidden ListView is not collected but is searched as a plain ViewGroup.
        if (view instanceof ListView && view.isShown()) {
            lists.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findLists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /** Taps the list row that shows the text. */
    static void clickRow(Activity activity, String text) {
        View row = row(activity, text);
        // The row's parent is taken to be the ListView. performItemClick goes to the list's item
        // listener, not to the row's own click handler.
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view) {
        List<ListView> lists = new ArrayList<>();
        findLists(view, lists);
        return lists.isEmpty() ? null : lists.get(0);
    }

    static TextView textIn(View view, String text) {
        // Text is compared after trim, and only views that are shown can match. The search is
        // depth-first and returns the first hit.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void clickIn(View row, int id) {
        View view = row.findViewById(id);
        // The failure message gives the resource entry name of the id that is not shown.
        assertTrue("not shown: " + row.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the grid cell or row that shows the text (the clickable view holding it). */
    static void clickText(Activity activity, String text) {
        View view = textIn(activity.getWindow().getDecorView(), text);
        // Walks up from the matched text view to the first ancestor that has a click listener. For
        // a calendar grid cell, for example, that is the cell's container.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the day `plus` days from today on the screen's month calendar. */
    private static void pickDay(Activity activity, int plus) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, plus);
        // Uses the same date math as day(), so pickDay(x, 3) matches the day(3) that the seeded
        // free times use.
        final CalendarDay target = CalendarDay.from(calendar);
        shadowOf(Looper.getMainLooper()).idle();
        View day = findDay(activity.getWindow().getDecorView(), target);
        assertTrue("no day " + target, day != null);
        day.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findDay(View view, CalendarDay target) {
        // Calendar cells are matched by the simple class name "DayView", and getDate is read by
        // reflection. Disabled cells are skipped, so a day the calendar disables fails the
        // assertion in pickDay.
        if ("DayView".equals(view.getClass().getSimpleName()) && view.isEnabled()) {
            try {
                Method getDate = view.getClass().getMethod("getDate");
                getDate.setAccessible(true);
                if (target.equals(getDate.invoke(view))) {
                    return view;
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findDay(((ViewGroup) view).getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The app's dialog now showing (AlertWidget with its buttons and menu). */
    private static Dialog alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs are searched from the newest back. The first one still showing that holds
        // btnAlertOk is taken as the app's alert.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(R.id.btnAlertOk) != null) {
                return dialogs.get(i);
            }
        }
        throw new AssertionError("no alert showing");
    }

    static void alertButton(int id) {
        alert().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void alertMenu(String item) {
        ListView menu = (ListView) alert().findViewById(R.id.lViAlertMenu);
        for (int i = 0; i < menu.getCount(); i++) {
            // Menu items are compared with equals against the adapter's items. getChildAt(i) is
            // the i-th visible child, which matches position i only while the menu is not
            // scrolled.
            if (item.equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    static void assertShown(Activity activity, String text) {
        // On failure the message lists every text the activity shows.
        assertTrue(Screens.texts(activity).toString(), Screens.texts(activity).contains(text));
    }
}
