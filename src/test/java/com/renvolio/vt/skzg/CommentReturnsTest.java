/*
 * End-to-end Robolectric checks of lesson comments and refunds. Each test seeds rows into the
 * StubServer store and drives the real screens by taps, typing and list rows. It then asserts the
 * stored rows, the toasts and which list rows remain. The private helpers handle three things:
 * they simulate touches at exact points, they hold the server's monitor to send a double tap
 * during a request, and they read private fields by reflection to tell when a request came back.
 * Tests share the static StubServer store and the Screens state, so tearDown resets Screens after
 * each one.
 */
package com.renvolio.vt.skzg;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renvolio.vt.skzg.activity.ApplyReturnsActivity;
import com.renvolio.vt.skzg.activity.ApplyReturnsRecordDetailInfoActivity;
import com.renvolio.vt.skzg.activity.ChooseMultiDataActivity;
import com.renvolio.vt.skzg.activity.CommentStudentActivity;
import com.renvolio.vt.skzg.activity.CommentTeacherActivity;
import com.renvolio.vt.skzg.activity.ConfirmReturnActivity;
import com.renvolio.vt.skzg.activity.StudentWaitCommentLessonActivity;
import com.renvolio.vt.skzg.activity.SubmitReturnsApplyActivity;
import com.renvolio.vt.skzg.activity.TeacherWaitCommentLessonActivity;
import com.renvolio.vt.skzg.activity.WaitConfirmReturnsActivity;
import com.renvolio.vt.skzg.adp.MyPagerAdapter;
import com.renvolio.vt.skzg.view.MultiEditInputView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

import static com.renvolio.vt.skzg.SearchTutorClassTest.pullDown;
import static com.renvolio.vt.skzg.TeacherLessonsTest.add;
import static com.renvolio.vt.skzg.TeacherLessonsTest.addLesson;
import static com.renvolio.vt.skzg.TeacherLessonsTest.alertMenu;
import static com.renvolio.vt.skzg.TeacherLessonsTest.clickRow;
import static com.renvolio.vt.skzg.TeacherLessonsTest.clickText;
import static com.renvolio.vt.skzg.TeacherLessonsTest.day;
import static com.renvolio.vt.skzg.TeacherLessonsTest.findRow;
import static com.renvolio.vt.skzg.TeacherLessonsTest.openFromMy;
import static com.renvolio.vt.skzg.TeacherLessonsTest.waitFinished;
import static com.renvolio.vt.skzg.TeacherLessonsTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 23 (comments from the My tab) and 24 (refunds: a student applies and reads the records, a
 * teacher confirms). Lessons and orders are made relative to today.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentReturnsTest {

    @After
    public void tearDown() {
        // Runs after every test so that activities, toasts and other Screens state left by one
        // test cannot leak into the next.
        Screens.cleanUp();
    }

    @Test
    public void studentRatesTheTeacherAndTheListDropsTheLesson() {
        // Two past lessons for the same account, so after rating one the list can be checked for
        // both the row removed and the row kept.
        addLesson("7201", "1001", "5002", "评价课甲", day(-1), "12:00", "13:00", "3");
        addLesson("7202", "1001", "5002", "评价课乙", day(-2), "12:00", "13:00", "3");
        StudentWaitCommentLessonActivity list = openFromMy("13800000001", R.id.rltWaitCommentLesson, StudentWaitCommentLessonActivity.class);
        waitRows(list);
        clickRow(list, "评价课甲");
        final CommentTeacherActivity comment = Screens.next(list, CommentTeacherActivity.class);
        // The criteria rows load asynchronously; the loop further down taps one bar in each row,
        // so it must wait until all four are present.
        Screens.waitUntil("criteria", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) comment.findViewById(R.id.lltStars)).getChildCount() == 4;
            }
        });
        // Submitting before any star is tapped must be refused with a toast and send nothing.
        Screens.click(comment, R.id.btnSubmit);
        assertEquals("请为老师打分", Screens.latestToast());
        tapStar(comment.findViewById(R.id.starBarViewTotal), 4);
        ViewGroup stars = (ViewGroup) comment.findViewById(R.id.lltStars);
        for (int i = 0; i < stars.getChildCount(); i++) {
            // The fourth criterion (index 3) gets 3 stars and the rest get 5, which gives the
            // stored detail string 5,5,5,3 in row order.
            tapStar(stars.getChildAt(i).findViewById(R.id.starBarView), i == 3 ? 3 : 5);
        }
        ((MultiEditInputView) comment.findViewById(R.id.edtTxtMark)).getId_et_input().setText("讲解清楚，例题很有用");
        Screens.click(comment, R.id.btnSubmit);
        waitFinished(comment);
        // Looks up the stored comment by the schedule id of the lesson that was rated and the role
        // value, both given as column and value pairs.
        JsonObject stored = StubServer.start().store().first("lesson_comments", "schedule_id", "7201", "role", "1");
        // The expected string is the overall score 4 from the total bar, the per-criterion detail
        // in row order, and the typed text, joined by spaces.
        assertEquals("4 5,5,5,3 讲解清楚，例题很有用", Store.str(stored, "total") + " " + Store.str(stored, "detail") + " " + Store.str(stored, "comment"));
        // the list drops the rated lesson at once and keeps the other
        assertNull(findRow(list, "评价课甲"));
        assertNotNull(findRow(list, "评价课乙"));
    }

    @Test
    public void waitingLessonsPullUpLoadsTheNextPageOnce() {
        // Adds 25 lessons (keys 7410 to 7434), each on its own day, which is more than the first
        // page holds.
        for (int i = 10; i < 35; i++) {
            addLesson("74" + i, "1002", "5002", "翻页课" + i, day(-40 - i), "12:00", "13:00", "3");
        }
        final StudentWaitCommentLessonActivity list = openFromMy("13800000002", R.id.rltWaitCommentLesson, StudentWaitCommentLessonActivity.class);
        waitRows(list);
        final ListView view = ((PullToRefreshListView) list.findViewById(R.id.lViLessons)).getRefreshableView();
        // scrolling to the end asks for page 2; every lesson is there once
        Screens.waitUntil("page 2", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Re-scrolls to the last row on every poll, because the row count changes as page
                // 2 arrives and one early scroll may fire before the list is ready.
                view.setSelection(view.getCount() - 1);
                // More than 20 data rows, with headers excluded, means a second page has been
                // appended to the first.
                return view.getCount() - view.getHeaderViewsCount() > 20;
            }
        });
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = view.getHeaderViewsCount(); i < view.getCount(); i++) {
            // Collects schedule ids; if any lesson were loaded twice the set would be smaller than
            // the row count checked below.
            names.add(((com.renvolio.vt.skzg.bean.LessonInfo) view.getItemAtPosition(i)).getSchedule_id());
        }
        assertEquals(view.getCount() - view.getHeaderViewsCount(), names.size());
        assertNotNull(findRow(list, "翻页课10"));
        assertNotNull(findRow(list, "翻页课34"));

        // a pull-down the server refuses ends, and the next one loads the list again
        JsonObject student = StubServer.start().store().first("users", "user_id", "1002");
        // Blanking user_id on the stored user row makes the server reject the next request, which
        // the app shows as the login toast.
        student.addProperty("user_id", "");
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.lViLessons);
        pullDown(pull);
        Screens.waitUntil("the refusal", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("请先登录");
            }
        });
        // Restores the id and adds a new lesson, so only a successful reload can bring key 7450
        // into the list.
        student.addProperty("user_id", "1002");
        addLesson("7450", "1002", "5002", "刷新课", day(-1), "12:00", "13:00", "3");
        pullDown(pull);
        Screens.waitUntil("the new lesson", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Footer rows are skipped as well as headers, so every item cast to LessonInfo is
                // a data row.
                for (int i = view.getHeaderViewsCount(); i < view.getCount() - view.getFooterViewsCount(); i++) {
                    if ("7450".equals(((com.renvolio.vt.skzg.bean.LessonInfo) view.getItemAtPosition(i)).getSchedule_id())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void teacherCommentsAStudent() {
        addLesson("7211", "1002", "5002", "评价课丙", day(-1), "12:00", "13:00", "3");
        // Same teacher, but a different student and time, so the row kept after commenting on the
        // other lesson can be checked.
        addLesson("7212", "1001", "5002", "评价课丁", day(-1), "15:00", "16:00", "3");
        TeacherWaitCommentLessonActivity list = openFromMy("13900000001", R.id.rltWaitCommentLesson, TeacherWaitCommentLessonActivity.class);
        waitRows(list);
        clickRow(list, "评价课丙");
        CommentStudentActivity comment = Screens.next(list, CommentStudentActivity.class);
        // An empty comment is refused with a toast before any request is sent.
        Screens.click(comment, R.id.btnSubmit);
        assertEquals("请填写评价内容", Screens.latestToast());
        ((MultiEditInputView) comment.findViewById(R.id.edtTxtMark)).getId_et_input().setText("  作业完成得认真  ");
        Screens.click(comment, R.id.btnSubmit);
        waitFinished(comment);
        JsonObject stored = StubServer.start().store().first("lesson_comments", "schedule_id", "7211", "role", "2");
        // The typed text had spaces on both sides; the stored comment has none, so the app trims
        // it before sending.
        assertEquals("1002 作业完成得认真", Store.str(stored, "member_id") + " " + Store.str(stored, "comment"));
        assertNull(findRow(list, "评价课丙"));
        assertNotNull(findRow(list, "评价课丁"));
    }

    @Test
    public void studentAppliesForARefundAndReadsTheRecord() {
        // Order 8901 with lessons 7301 to 7303 on days +5, +6 and +7, each priced 120.
        addRefundOrder();
        ApplyReturnsActivity apply = openFromMy("13800000001", R.id.rltApplyReturns, ApplyReturnsActivity.class);
        waitRows(apply);
        TeacherLessonsTest.clickIn(TeacherLessonsTest.row(apply, "退费测试课"), R.id.btnApply);
        // A controller is built, not a plain activity, so the test can drive this screen's
        // lifecycle around the chooser it opens.
        ActivityController<SubmitReturnsApplyActivity> submitting = nextController(apply, SubmitReturnsApplyActivity.class);
        SubmitReturnsApplyActivity submit = submitting.get();
        // Waiting for this text ensures the screen's data has arrived before the first tap.
        Screens.waitForText(submit, "上课时间冲突");
        // no lesson picked yet
        Screens.click(submit, R.id.btnSubmit);
        // With no lesson picked the refund amount is zero, which the screen refuses.
        assertEquals("退费金额不能为零！", Screens.latestToast());
        // pick two of the three lessons left
        Screens.click(submit, R.id.txtCanReturnTimesTitle);
        // Pauses and stops the submit screen as the system would when the chooser covers it;
        // restart and resume further down bring it back.
        submitting.pause().stop();
        ChooseMultiDataActivity choose = Screens.next(submit, ChooseMultiDataActivity.class);
        // Picks the lessons of day +5 and day +7 (keys 7301 and 7303), so the stored lesson_ids
        // become 7301,7303.
        clickRow(choose, day(5) + " 12:00-13:00");
        clickRow(choose, day(7) + " 12:00-13:00");
        Screens.click(choose, R.id.txtTitleRight);
        submitting.restart().resume();
        // Two lessons at 120 give 240; the 228.0 shown is that amount less the fee, as the stored
        // row asserts below.
        Screens.waitForText(submit, "228.0");
        Screens.click(submit, R.id.txtReason);
        alertMenu("课程内容不适合");
        Screens.click(submit, R.id.radioBtnNew);
        Screens.type(submit, R.id.txtAccountName, "张明");
        Screens.type(submit, R.id.txtAccountNumber, "6222020000009876");
        Screens.type(submit, R.id.txtBankName, "建设银行");
        // a second tap while the application is on its way sends nothing more
        Screens.cleartext(false);
        // Both taps are sent while the server monitor is held, so the second one arrives before
        // the first application is answered.
        tapTwice(submit.findViewById(R.id.btnSubmit));
        waitFinished(submit);
        Screens.cleartext(true);
        // If the second tap had sent a request, the server would refuse it as a duplicate and this
        // toast would appear.
        assertNotRefused("该订单已有退费申请在处理中");
        // the order applied for leaves the list; the course's other orders stay
        assertNull(findRow(apply, "退费测试课"));
        assertNotNull(findRow(apply, "初二数学一对一（10课时）"));
        JsonObject refund = StubServer.start().store().first("refunds", "order_id", "8901");
        // Traced: 2 lessons × 120 = 240.00 asked for, fee 12.00, real amount 240.00 − 12.00 =
        // 228.00, with the picked ids, the chosen reason and the typed account number.
        assertEquals("0 7301,7303 2 240.00 12.00 228.00 课程内容不适合 6222020000009876", Store.str(refund, "status") + " "
                + Store.str(refund, "lesson_ids") + " " + Store.str(refund, "refundQty") + " " + Store.str(refund, "refoundMoney") + " "
                + Store.str(refund, "fee") + " " + Store.str(refund, "realMoney") + " " + Store.str(refund, "reason") + " "
                + Store.str(refund, "rec_account"));

        // the records tab, then the record's detail
        ((ViewPager) apply.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Runs the pending main-thread work of the page switch so the records page starts loading.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.waitForText(apply, "¥240.00");
        clickRow(apply, "¥240.00");
        ApplyReturnsRecordDetailInfoActivity detail = Screens.next(apply, ApplyReturnsRecordDetailInfoActivity.class);
        Screens.waitForText(detail, "实际金额：¥228.00");
        Screens.waitForText(detail, "课程内容不适合");
    }

    @Test
    public void refundListPullUpKeepsItsPlace() {
        // 21 more refundable orders: the list has two pages
        for (int i = 10; i < 31; i++) {
            // Each order has status 2 and one lesson on day +5 (see addLesson below), so with the
            // seeded orders the refundable list runs past one page.
            add("orders", new String[]{"key_id", "89" + i, "num", "N89" + i, "user_id", "1001", "course_id", "5002", "course_type", "0",
                    "teacher_id", "2001", "teacher_name", "王建国", "course_name", "翻页订单" + i, "title_pic", "", "audition", "0",
                    "price", "120", "schedules", "", "time_ids", "", "total", "120", "status", "2", "order_time", day(-30 - i) + " 10:00:00"});
            addLesson("75" + i, "1001", "5002", "翻页订单" + i, day(5), "12:00", "13:00", "1");
            // addLesson does not take an order id, so the link is set afterwards on the lesson row
            // found in the store.
            StubServer.start().store().first("lessons", "key_id", "75" + i).addProperty("order_id", "89" + i);
        }
        ApplyReturnsActivity apply = openFromMy("13800000001", R.id.rltApplyReturns, ApplyReturnsActivity.class);
        waitRows(apply);
        ViewPager pager = (ViewPager) apply.findViewById(R.id.viewPager);
        // The list sits inside the first page of the pager, so it is reached through the adapter's
        // first fragment's view.
        final ListView view = ((PullToRefreshListView) ((MyPagerAdapter) pager.getAdapter()).getItem(0).getView()
                .findViewById(R.id.lViReturns)).getRefreshableView();
        // scrolling to the end loads page 2 below the rows read, which stay in view
        view.setSelection(view.getCount() - 1);
        Screens.waitUntil("page 2", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getCount() - view.getHeaderViewsCount() > 20;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // A first visible position past 10 means the list stayed near the rows already read
        // instead of jumping back to the top; the message shows the actual position.
        assertTrue(String.valueOf(view.getFirstVisiblePosition()), view.getFirstVisiblePosition() > 10);
    }

    @Test
    public void teacherConfirmsARefundWithAnAdjustment() {
        addRefundOrder();
        // A waiting refund (status 0) of one lesson, 7302, asking 120.00 with fee_rate 0.05, fee
        // 6.00 and realMoney 114.00.
        add("refunds", new String[]{"key_id", "9", "num", "R9", "order_id", "8901", "order_num", "N8901", "user_id", "1001",
                "memberName", "小明", "teacher_id", "2001", "teacherName", "王建国", "course_id", "5002", "course_name", "退费测试课",
                "course_type", "0", "pic", "", "qty", "3", "used", "0", "left", "3", "price", "120", "refundQty", "1",
                "refoundMoney", "120.00", "fee", "6.00", "adjustMoney", "0.00", "realMoney", "114.00", "refundTotal", "114.00",
                "totoalmoney", "360", "fee_rate", "0.05", "reason", "已找到其他老师", "detail", "换到周末上课", "lesson_ids", "7302",
                "rec_type", "0", "status", "0", "cdate", day(0) + " 08:00", "rejectReason", "", "approver", "", "completeTime", ""});
        WaitConfirmReturnsActivity list = openFromMy("13900000001", R.id.rltWaitConfirmReturns, WaitConfirmReturnsActivity.class);
        waitRows(list);
        clickRow(list, "退费测试课");
        ConfirmReturnActivity confirm = Screens.next(list, ConfirmReturnActivity.class);
        Screens.waitForText(confirm, "已找到其他老师");
        // more taken off than the refund itself: refused, still waiting
        Screens.type(confirm, R.id.edtTxtAdjustMoney, "-500");
        Screens.click(confirm, R.id.btnSubmit);
        // Waits for the loading dialog to close, which marks the end of the request, before
        // checking that the row is unchanged.
        Screens.waitUntil("refusal", 10000, closed(confirm));
        assertEquals("0", Store.str(StubServer.start().store().first("refunds", "key_id", "9"), "status"));
        // 20 off: fee 5, 95 back
        Screens.type(confirm, R.id.edtTxtAdjustMoney, "-20");
        Screens.waitForText(confirm, "¥95.0");
        // a second tap while the confirmation is on its way sends nothing more
        tapTwice(confirm.findViewById(R.id.btnSubmit));
        waitFinished(confirm);
        assertNotRefused("该申请已处理");
        JsonObject refund = StubServer.start().store().first("refunds", "key_id", "9");
        assertEquals("2 -20.00 5.00 95.00", Store.str(refund, "status") + " " + Store.str(refund, "adjustMoney") + " "
                + Store.str(refund, "fee") + " " + Store.str(refund, "realMoney"));
        // The confirmed refund also changes the status of lesson 7302 in the lessons table.
        assertEquals("5", TeacherLessonsTest.field("7302", "status"));
        assertNull(findRow(list, "退费测试课"));
    }

    // ------------------------------------------------------------------ helpers

    /** A done one-to-one order of student 1001 with three lessons still to come, older than the seed's of the course. */
    private static void addRefundOrder() {
        // The order total of 360 is the three lessons at 120 each.
        add("orders", new String[]{"key_id", "8901", "num", "N8901", "user_id", "1001", "course_id", "5002", "course_type", "0",
                "teacher_id", "2001", "teacher_name", "王建国", "course_name", "退费测试课", "title_pic", "", "audition", "0",
                "price", "120", "schedules", "", "time_ids", "", "total", "360", "status", "2", "order_time", day(-60) + " 10:00:00"});
        for (int i = 1; i <= 3; i++) {
            // The day offsets 5, 6 and 7 for keys 7301, 7302 and 7303 are what the picks and
            // assertions above depend on.
            addLesson("730" + i, "1001", "5002", "退费测试课", day(4 + i), "12:00", "13:00", "1");
            StubServer.start().store().first("lessons", "key_id", "730" + i).addProperty("order_id", "8901");
        }
    }

    private static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> cls) {
        // Takes, and so consumes, the intent the previous screen started; the assertion fails if
        // the wrong screen was launched.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Taps star n (1-5) of a star bar. */
    private static void tapStar(View bar, int n) {
        // Touches the middle of the nth fifth of the bar; for a bar 500 wide and n = 4, x = 500 ×
        // 3.5 / 5 = 350.
        float x = bar.getWidth() * (n - 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point are delivered as one tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** Taps the button twice as a finger would (a disabled one ignores it) while the stand-in holds the first request. */
    private static void tapTwice(View button) {
        // Holding the server object's monitor during both taps keeps the first request waiting, so
        // the second tap meets the button while the request is in flight.
        synchronized (StubServer.start()) {
            for (int i = 0; i < 2; i++) {
                long now = SystemClock.uptimeMillis();
                button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, button.getWidth() / 2f, button.getHeight() / 2f, 0));
                button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, button.getWidth() / 2f, button.getHeight() / 2f, 0));
                // Runs the click handlers queued by each tap before the next tap is sent.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Gives a second request the time to be answered, and checks that its refusal never showed. */
    private static void assertNotRefused(String refusal) {
        // A fixed 1.5 s pause, within the 5 s limit of waitUntil, gives any second request time to
        // be answered.
        final long end = System.currentTimeMillis() + 1500;
        Screens.waitUntil("a second answer's time", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        assertFalse(ShadowToast.showedToast(refusal));
    }

    /** The screen's loading bar is gone (the request came back). */
    private static Callable<Boolean> closed(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Reads the private dialog field bar declared on BaseActivity; if the field is
                // renamed, this throws NoSuchFieldException and the wait fails.
                java.lang.reflect.Field bar = BaseActivity.class.getDeclaredField("bar");
                bar.setAccessible(true);
                return !((android.app.Dialog) bar.get(activity)).isShowing();
            }
        };
    }
}
