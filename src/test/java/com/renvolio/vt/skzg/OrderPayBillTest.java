/*
 * Drives the app end to end under Robolectric against the in-memory store of StubServer, covering
 * lesson booking, payment, My bills and favourites. Each test starts at the main screen with
 * Screens.startApp, walks through teacher detail, login, the lesson calendar, the pay screen or
 * the bill and favourite tabs, and checks texts, toasts, dialogs and the next started activity.
 * Several tests first change rows in the store (a price, an order status, an order time, extra
 * favourites) so that the screen opened next fetches the changed data. The helpers find views by
 * walking view trees, take tab lists out of the ViewPager's fragments, and poll with
 * Screens.waitUntil for up to 10 seconds because the screens load their data asynchronously.
 */
package com.renvolio.vt.skzg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.renvolio.vt.skzg.activity.BillDetailInfoActivity;
import com.renvolio.vt.skzg.activity.MainActivity;
import com.renvolio.vt.skzg.activity.MyBillActivity;
import com.renvolio.vt.skzg.activity.MyFavoriteActivity;
import com.renvolio.vt.skzg.activity.OrderLessonActivity;
import com.renvolio.vt.skzg.activity.PayBillActivity;
import com.renvolio.vt.skzg.activity.TeacherDetailInfoActivity;
import com.renvolio.vt.skzg.activity.TeacherDetailInfoNewActivity;
import com.renvolio.vt.skzg.activity.VideoLessonDetailInfoActivity;
import com.renvolio.vt.skzg.activity.WebActivity;
import com.renvolio.vt.skzg.bean.DayInfo;
import com.renvolio.vt.skzg.bean.TeacherInfo;
import com.renvolio.vt.skzg.bean.TimeInfo;
import com.renvolio.vt.skzg.util.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 11, 12, 18, 19: booking one-to-one lessons, paying a bill (the pay stand-ins answer unpaid),
 * my bills and favourites, from the app's start against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPayBillTest {

    /**
     * Name of the paid one-to-one lesson; it is used to find the lesson button on teacher detail
     * and the bill's row on the tabs, and is checked on the pay screen.
     */
    private static final String O2O = "初二数学一对一（10课时）";

    @After
    public void tearDown() {
        // Clears the forced pay result so a later test does not inherit the paid answer that
        // payBillStaysUnpaidUntilPayAnswersPaid sets.
        PayTask.setTestResultStatus(null);
        Screens.cleanUp();
    }

    /** Job 11: teacher detail, log in, calendar with taken days marked, slots of two days, the bill. */
    @Test
    public void bookLessonsOnTwoDaysMakesBill() throws Exception {
        OrderLessonActivity order = openOrder(Screens.startApp(), O2O, "立即约课");
        // a day without free time, marked and not to be picked; a later one with a time someone booked
        DayInfo busy = null, second = null;
        // Day 0 is skipped, so both picks come from later days. busy takes the first day with no
        // arranged time; second takes the first arranged day for which the store holds a schedule
        // of teacher 2001 with status "1" on that date, so its grid is sure to contain a booked
        // slot.
        for (DayInfo day : order.orderDayInfo.getDays().subList(1, order.orderDayInfo.getDays().size())) {
            if (!day.isArranged() && busy == null) {
                busy = day;
            } else if (day.isArranged() && second == null
                    && StubServer.start().store().first("schedules", "teacher_id", "2001", "date", day.getYmdDate(), "status", "1") != null) {
                second = day;
            }
        }
        // A day with no arranged time must be shown but not selectable; dayView throws if the cell
        // is not on screen at all.
        assertFalse(dayView(order, busy.getYmdDate()).isEnabled());
        // nothing chosen yet
        Screens.click(order, R.id.btnSubmit);
        // Submitting before any slot is chosen must be refused with a toast rather than open the
        // pay screen.
        assertEquals("请选择上课时间", Screens.latestToast());
        // Collects the "date time" strings in the order they were tapped, so they can be matched
        // against the bill's texts later.
        List<String> chosen = new ArrayList<>();
        chosen.addAll(tapFreeSlots(order, 2));
        // The submit button counts the chosen slots: 2 here, and 3 after the one slot added on the
        // second day, which shows that switching days keeps earlier choices.
        assertEquals("支付（2节）", ((TextView) order.findViewById(R.id.btnSubmit)).getText().toString());
        dayView(order, second.getYmdDate()).performClick();
        // Waits until the grid has switched to the second day's slots before a booked one is
        // looked for, otherwise bookedSlot could search the previous day's grid.
        waitForSlotsOf(order, second.getYmdDate());
        View booked = bookedSlot(order);
        // A booked slot carries a visible tag, and tapping it gives a toast and adds nothing, so
        // the count stays at 2 until the next free slot is tapped.
        assertEquals(View.VISIBLE, booked.findViewById(R.id.txtTag).getVisibility());
        booked.performClick();
        assertEquals("该时间已被预约", Screens.latestToast());
        chosen.addAll(tapFreeSlots(order, 1));
        assertEquals("支付（3节）", ((TextView) order.findViewById(R.id.btnSubmit)).getText().toString());
        // Three slots give 360.0, which is 120.0 per slot.
        assertEquals("¥360.0", ((TextView) order.findViewById(R.id.txtAmount)).getText().toString());
        Screens.click(order, R.id.btnSubmit);
        // The pay screen is started asynchronously after submit, so the test waits for the started
        // intent before taking it.
        waitStarted(order);
        PayBillActivity pay = Screens.next(order, PayBillActivity.class);
        Screens.waitForText(pay, "¥360.0");
        // The pay screen lists each chosen slot exactly as tapFreeSlots built it, "date time".
        assertTrue(Screens.texts(pay).containsAll(chosen));
        assertTrue(Screens.texts(pay).contains(O2O));
    }

    /** A trial lesson takes one time only: picking a second slot drops the first. */
    @Test
    public void trialLessonKeepsOneSlot() throws Exception {
        OrderLessonActivity order = openOrder(Screens.startApp(), "初二数学一对一试听课", "立即试听");
        // Two free slots are tapped, but a trial keeps only the last one, so the count is 1 and
        // the amount is 30.0.
        tapFreeSlots(order, 2);
        assertEquals("支付（1节）", ((TextView) order.findViewById(R.id.btnSubmit)).getText().toString());
        assertEquals("¥30.0", ((TextView) order.findViewById(R.id.txtAmount)).getText().toString());
    }

    /** A free trial lesson is done at once: the screen says so and closes. */
    @Test
    public void freeTrialOrderSaysDoneAndCloses() {
        // Setting course 5001's price to "0" in the store before the screens load it makes the
        // trial free, so submitting finishes the order screen with a toast and does not open the
        // pay screen.
        StubServer.start().store().first("courses", "key_id", "5001").addProperty("price", "0");
        OrderLessonActivity order = openOrder(Screens.startApp(), "初二数学一对一试听课", "立即试听");
        tapFreeSlots(order, 1);
        Screens.click(order, R.id.btnSubmit);
        waitToast("提交成功");
        assertTrue(order.isFinishing());
    }

    /** Job 12: the unpaid bill from My bills; Alipay and WeChat answer unpaid; a paid answer opens the success page. */
    @Test
    public void payBillStaysUnpaidUntilPayAnswersPaid() throws Exception {
        MyBillActivity bills = openMyBills(Screens.startApp());
        PayBillActivity pay = payFromWaitTab(bills);
        Screens.waitForText(pay, "¥240.0");
        // Store.seedDate maps the seeded slot text to what the store actually holds, so the
        // assertion follows the seeded data.
        assertTrue(Screens.texts(pay).contains(Store.seedDate("2026-12-21 09:00~10:00")));
        // The countdown must read minutes, a colon and two seconds digits, e.g. 29:59.
        assertTrue(((TextView) pay.findViewById(R.id.txtCountdown)).getText().toString().matches("\\d+:\\d\\d"));
        for (int id : new int[]{R.id.rltAlipay, R.id.rltWeChatPay}) {
            // The toast is reset on each pass so that waitToast cannot be satisfied by the first
            // payment's toast when the second one is checked.
            ShadowToast.reset();
            Screens.click(pay, id);
            waitToast("已取消支付");
        }
        // The unpaid answers from both payments must leave order 8005 at status "0" in the store.
        assertEquals("0", Store.str(order("8005"), "status"));
        // "9000" is the pay result that the doc comment treats as paid; tearDown clears it again.
        PayTask.setTestResultStatus("9000");
        Screens.click(pay, R.id.rltAlipay);
        waitStarted(pay);
        WebActivity web = Screens.next(pay, WebActivity.class);
        assertEquals("https://www.edu-app.example/ecourse/pay/m/success/go", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // Status stays "0" afterwards too: the test checks only that a paid answer opens the web
        // success page, not that the store changes.
        assertEquals("0", Store.str(order("8005"), "status"));
    }

    /** Job 12: the countdown ends, the pay screen closes; the bill has timed out and moves to cancelled. */
    @Test
    public void countdownEndTimesOutBill() throws Exception {
        MyBillActivity bills = openMyBills(Screens.startApp());
        // With 29 of the 30 minutes used, the pay screen starts with one minute left, which is the
        // "01:00" awaited below.
        age("8005", 29);
        PayBillActivity pay = payFromWaitTab(bills);
        Screens.waitForText(pay, "01:00");
        // Advancing the main looper by 61 s runs the countdown past zero; one extra second beyond
        // the 60 left makes sure the final tick has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(dialogTexts(alert).contains("支付时间已到！"));
        alert.findViewById(R.id.btnAlertOk).performClick();
        assertTrue(pay.isFinishing());
        // Now 31 minutes old, one past the 30-minute limit, so the detail's pay check answers that
        // the bill has expired.
        age("8005", 31);
        // the list still shows it; its detail finds it timed out
        BillDetailInfoActivity detail = openDetail(bills, 1, O2O);
        Screens.click(detail, R.id.btnToPay);
        answerPayFlag(detail);
        assertEquals("该支付订单已过期！", Screens.latestToast());
        // After the expiry toast the to-pay tab becomes empty and the cancelled tab grows from 2
        // to 3 rows, including this bill.
        waitRows(bills, 1, 0);
        selectTab(bills, 3);
        waitRows(bills, 3, 3);
        assertTrue(rows(bills, 3).contains(O2O));
    }

    /** Job 18: the four tabs, a bill's detail, cancelling it, buying a cancelled one again. */
    @Test
    public void myBillsTabsCancelAndBuyAgain() throws Exception {
        MyBillActivity bills = openMyBills(Screens.startApp());
        // Expected rows per tab in the seeded store, tabs 0 to 3: all 10, to-pay 1, tab 2 has 7,
        // cancelled 2.
        int[] counts = {10, 1, 7, 2};
        for (int tab = 0; tab < counts.length; tab++) {
            selectTab(bills, tab);
            waitRows(bills, tab, counts[tab]);
        }
        assertTrue(rows(bills, 3).containsAll(Arrays.asList("高一英语一对一（10课时）", "初二物理：浮力")));
        final BillDetailInfoActivity detail = openDetail(bills, 1, O2O);
        Screens.click(detail, R.id.btnCancel);
        // Cancelling also asks the page's getPayFlag first; the confirm dialog only appears after
        // that answer has been delivered.
        answerPayFlag(detail);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts(confirm).contains("确定要取消吗？"));
        confirm.findViewById(R.id.btnAlertOk).performClick();
        // Confirming cancels on the server asynchronously and then finishes the detail screen, so
        // the test polls instead of asserting at once.
        Screens.waitUntil("cancel", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        waitRows(bills, 1, 0);
        // The cancelled bill moves from the to-pay tab (1 to 0 rows) to the cancelled tab (2 to 3
        // rows).
        waitRows(bills, 3, 3);
        assertTrue(rows(bills, 3).contains(O2O));
        // buy the cancelled public class again
        selectTab(bills, 3);
        row(bills, 3, "初二物理：浮力").findViewById(R.id.btnCtrl).performClick();
        waitStarted(bills);
        PayBillActivity pay = Screens.next(bills, PayBillActivity.class);
        // 19.9 is the public class's price as the pay screen shows it for the repeat purchase.
        Screens.waitForText(pay, "¥19.9");
        assertTrue(Screens.texts(pay).contains("初二物理：浮力"));
    }

    /** A bill of a status the list does not know has no button, also on a row recycled from one that had. */
    @Test
    public void unknownBillStatusShowsNoButton() {
        // Order 8004 gets status "3" before the list loads, a value the list has no button for.
        order("8004").addProperty("status", "3");
        MyBillActivity bills = openMyBills(Screens.startApp());
        waitRows(bills, 0, 10);
        // The row showing this lesson name must hide its button; the doc comment adds that this
        // must also hold when the row view is recycled from one that showed a button.
        assertEquals(View.GONE, row(bills, 0, "初二数学：一次函数图像").findViewById(R.id.btnCtrl).getVisibility());
    }

    /** Buying a done video bill again opens the video and leaves no loading bar on My bills. */
    @Test
    public void buyVideoAgainLeavesNoBar() throws Exception {
        MyBillActivity bills = openMyBills(Screens.startApp());
        selectTab(bills, 2);
        waitRows(bills, 2, 7);
        row(bills, 2, "初中几何入门").findViewById(R.id.btnCtrl).performClick();
        // getNextStartedActivity takes the intent off the queue; the video detail must receive the
        // course id 4001 as an extra.
        Intent intent = shadowOf(bills).getNextStartedActivity();
        assertEquals(VideoLessonDetailInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("4001", intent.getStringExtra("course_id"));
        // The latest dialog, which is the bills' loading dialog when one exists, must not still be
        // showing after the video screen opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 19: favourite tutors and videos, opening one, unfavouriting removes it. */
    @Test
    public void favouritesOpenAndRemove() throws Exception {
        MainActivity main = Screens.startApp();
        MyFavoriteActivity favorites = openFromMy(main, R.id.rltMyFavorite, MyFavoriteActivity.class);
        waitRows(favorites, 0, 2);
        // Favourite tutors are listed in this order; firstTexts reads only the rows laid out on
        // screen, so this holds because both fit.
        assertEquals(Arrays.asList("李晓梅", "王建国"), firstTexts(favorites, 0, R.id.txtTeacher));
        row(favorites, 0, "王建国").findViewById(R.id.rltContent).performClick();
        TeacherDetailInfoNewActivity teacher = Screens.next(favorites, TeacherDetailInfoNewActivity.class);
        Screens.waitForText(teacher, O2O);
        // Unfavouriting from the row's delete button removes it from the list at once (2 to 1)
        // without reopening the screen.
        row(favorites, 0, "李晓梅").findViewById(R.id.btnDelete).performClick();
        waitRows(favorites, 0, 1);
        assertTrue(rows(favorites, 0).contains("王建国"));
        selectTab(favorites, 1);
        waitRows(favorites, 1, 2);
        assertEquals(Arrays.asList("高中英语语法精讲", "初中几何入门"), firstTexts(favorites, 1, R.id.txtTitle));
        row(favorites, 1, "初中几何入门").findViewById(R.id.lltContent).performClick();
        // Opening a favourite video starts a screen with course_id 4001; the intent is read from
        // the queue, not waited for.
        assertEquals("4001", shadowOf(favorites).getNextStartedActivity().getStringExtra("course_id"));
        row(favorites, 1, "初中几何入门").findViewById(R.id.btnDelete).performClick();
        waitRows(favorites, 1, 1);
        // gone on the server too
        Screens.click(main, R.id.rltMyFavorite);
        MyFavoriteActivity again = Screens.next(main, MyFavoriteActivity.class);
        waitRows(again, 0, 1);
        selectTab(again, 1);
        waitRows(again, 1, 1);
        assertTrue(rows(again, 1).contains("高中英语语法精讲"));
    }

    /** Pulling up favourite videos appends the next page where the user is, not back at the top. */
    @Test
    public void favouriteVideosPullUpKeepsPlace() {
        Store store = StubServer.start().store();
        // Adds 20 videos (i from 10 to 29) and a favourite for each: for i = 10 the course key is
        // "4910", the favourite key "910", and the minute in cdate is 10, so the order of cdate
        // follows i. Each video is a deep copy of course 4001, so changing the key and title does
        // not touch the original.
        for (int i = 10; i < 30; i++) {
            JsonObject video = store.first("courses", "key_id", "4001").deepCopy();
            video.addProperty("key_id", "49" + i);
            video.addProperty("title", "收藏视频" + i);
            store.table("courses").add(video);
            JsonObject favorite = new JsonObject();
            favorite.addProperty("key_id", "9" + i);
            favorite.addProperty("user_id", "1001");
            favorite.addProperty("biz_id", "video");
            favorite.addProperty("biz_key", "49" + i);
            favorite.addProperty("cdate", "2026-11-01 10:" + i + ":00");
            store.table("favorites").add(favorite);
        }
        MyFavoriteActivity favorites = openFromMy(Screens.startApp(), R.id.rltMyFavorite, MyFavoriteActivity.class);
        selectTab(favorites, 1);
        // With 2 seeded and 20 added favourite videos there are 22; the first page shows 20 of
        // them.
        waitRows(favorites, 1, 20);
        ListView list = list(favorites, 1);
        // Selecting the last row triggers pull-up loading; 22 rows afterwards means the remaining
        // 2 were appended.
        list.setSelection(list.getCount() - 1);
        waitRows(favorites, 1, 22);
        // A first visible position above 0 shows that the list stayed near the bottom and was not
        // reset to the top by the reload.
        assertTrue(list.getFirstVisiblePosition() > 0);
    }

    /** The teacher detail's favourite button shows the teacher favourited, and not once cancelled. */
    @Test
    public void teacherDetailShowsFavourite() {
        MainActivity main = Screens.startApp();
        Intent intent = new Intent(main, TeacherDetailInfoActivity.class).putExtra("teacher_id", "2001");
        // The older teacher detail screen is built directly from an intent, since the tests'
        // navigation opens TeacherDetailInfoNewActivity instead.
        TeacherDetailInfoActivity teacher = Robolectric.buildActivity(TeacherDetailInfoActivity.class, intent).setup().get();
        Screens.waitForText(teacher, "王建国");
        ImageButton favorite = (ImageButton) teacher.findViewById(R.id.subIncludeToolbar).findViewById(R.id.imgRight);
        // The first tap asks for a login; the favourite is expected to be set once the login
        // finishes, and the second tap removes it again.
        favorite.performClick();
        Screens.logIn(teacher, "13800000001", "abc123");
        waitIcon(favorite, R.mipmap.ic_favorite_c);
        favorite.performClick();
        waitIcon(favorite, R.mipmap.ic_favorite_n);
    }

    /******************************* 屏幕 ****************************/

    /** One-to-one tab, teacher 王建国, log in from the lesson's button, then the order screen. */
    private static OrderLessonActivity openOrder(MainActivity main, String lesson, String button) {
        // Opens the one-to-one tab and clicks the teacher row by name. The first tap on the lesson
        // button asks for a login and the second, after the detail has reloaded, opens the order
        // screen. The method returns only once every time of the first day is laid out in the
        // grid.
        Screens.click(main, R.id.radioBtnOneToOne);
        Screens.waitForText(main, "王建国");
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lViOneToOne)).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The adapter can hold items that are not TeacherInfo, so the type is checked before
            // the name is compared.
            if (item instanceof TeacherInfo && "王建国".equals(((TeacherInfo) item).getName())) {
                list.performItemClick(null, i, 0);
            }
        }
        TeacherDetailInfoNewActivity detail = Screens.next(main, TeacherDetailInfoNewActivity.class);
        Screens.waitForText(detail, lesson);
        lessonButton(detail, lesson, button).performClick();
        Screens.logIn(detail, "13800000001", "abc123");
        Screens.waitForText(detail, lesson);
        lessonButton(detail, lesson, button).performClick();
        waitStarted(detail);
        final OrderLessonActivity order = Screens.next(detail, OrderLessonActivity.class);
        Screens.waitUntil("the first day's times", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Equal child and item counts mean every slot view exists, which tapFreeSlots
                // needs because it reaches each slot through getChildAt with the adapter index.
                return grid(order).getAdapter() != null && grid(order).getChildCount() == grid(order).getAdapter().getCount();
            }
        });
        return order;
    }

    /**
     * Searches the on-sale lessons for the row named lesson and asserts that its button reads the
     * expected label before returning it, so a wrong label fails here instead of leading to a
     * different screen.
     */
    private static View lessonButton(Activity detail, String lesson, String button) {
        ViewGroup lltOnSell = (ViewGroup) detail.findViewById(R.id.lltOnSell);
        for (int i = 0; i < lltOnSell.getChildCount(); i++) {
            TextView name = (TextView) lltOnSell.getChildAt(i).findViewById(R.id.txtLessonName);
            if (name != null && lesson.equals(name.getText().toString())) {
                TextView btn = (TextView) lltOnSell.getChildAt(i).findViewById(R.id.btnCtrl);
                assertEquals(button, btn.getText().toString());
                return btn;
            }
        }
        throw new AssertionError("no lesson " + lesson);
    }

    private static GridView grid(Activity order) {
        return (GridView) order.findViewById(R.id.gridViewLessonTime);
    }

    /** Taps the first n free times of the grid and returns them as the bill lists them. */
    private static List<String> tapFreeSlots(Activity order, int n) {
        List<String> tapped = new ArrayList<>();
        GridView grid = grid(order);
        // Scans items in adapter order and stops once n are tapped. Status "0" marks a free time.
        // Child index i matches item i only because openOrder and waitForSlotsOf wait until every
        // item has its own child.
        for (int i = 0; i < grid.getAdapter().getCount() && tapped.size() < n; i++) {
            TimeInfo time = (TimeInfo) grid.getAdapter().getItem(i);
            if ("0".equals(time.getStatus())) {
                grid.getChildAt(i).performClick();
                // Running the main looper after each tap lets the screen apply the choice before
                // the next tap, which matters for the trial lesson where a second tap replaces the
                // first.
                shadowOf(Looper.getMainLooper()).idle();
                tapped.add(time.getDate() + " " + time.getTime());
            }
        }
        // Fails when fewer than n free times exist on the day shown.
        assertEquals(n, tapped.size());
        return tapped;
    }

    /**
     * Returns the view of the first time with status "1", meaning booked, and fails the test when
     * the grid holds none.
     */
    private static View bookedSlot(Activity order) {
        GridView grid = grid(order);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("1".equals(((TimeInfo) grid.getAdapter().getItem(i)).getStatus())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no booked time");
    }

    private static void waitForSlotsOf(final Activity order, final String ymd) {
        Screens.waitUntil("times of " + ymd, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = grid(order);
                // The first item's date must equal ymd so the check does not pass on the previous
                // day's grid, which has the same shape.
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 0
                        && ymd.equals(((TimeInfo) grid.getAdapter().getItem(0)).getDate())
                        && grid.getChildCount() == grid.getAdapter().getCount();
            }
        });
    }

    /** The calendar's day cell of the date, in its own month. */
    private static View dayView(Activity order, String ymd) throws Exception {
        // The calendar can hold the same date more than once, for example on a neighbouring
        // month's page, so only a cell that is shown is accepted.
        CalendarDay day = CalendarDay.from(DateUtil.getDateByYMD(ymd));
        List<View> found = new ArrayList<>();
        collect(order.findViewById(R.id.lltCalendar), "DayView", found);
        for (View view : found) {
            // The day cell's date is read by reflection, so the calendar library's DayView must
            // keep a method named getDate.
            java.lang.reflect.Method getDate = view.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            if (day.equals(getDate.invoke(view)) && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no day " + ymd);
    }

    /**
     * Depth-first walk that collects every view whose class has the given simple name; it matches
     * by name, so the class does not have to be accessible.
     */
    private static void collect(View view, String simpleName, List<View> found) {
        if (view.getClass().getSimpleName().equals(simpleName)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), simpleName, found);
            }
        }
    }

    /** My tab, the row (log in when asked), the screen. */
    private static <T extends Activity> T openFromMy(MainActivity main, int rowId, Class<T> cls) {
        Screens.click(main, R.id.radioBtnMy);
        Screens.click(main, rowId);
        // The first tap on the row asks for a login; the row must be tapped again after logging in
        // to open the screen.
        Screens.logIn(main, "13800000001", "abc123");
        Screens.click(main, rowId);
        return Screens.next(main, cls);
    }

    private static MyBillActivity openMyBills(MainActivity main) {
        return openFromMy(main, R.id.rltMyBill, MyBillActivity.class);
    }

    /** To-pay tab, the one-to-one bill's pay button. */
    private static PayBillActivity payFromWaitTab(MyBillActivity bills) {
        selectTab(bills, 1);
        // The to-pay tab is expected to hold exactly one bill, the one-to-one lesson.
        waitRows(bills, 1, 1);
        row(bills, 1, O2O).findViewById(R.id.btnCtrl).performClick();
        return Screens.next(bills, PayBillActivity.class);
    }

    private static BillDetailInfoActivity openDetail(MyBillActivity bills, int tab, String course) {
        selectTab(bills, tab);
        waitRows(bills, tab, 1);
        ListView list = list(bills, tab);
        // The position passed is the row's index among the children plus the first visible
        // position, which turns a child index into an adapter position.
        list.performItemClick(row(bills, tab, course), list.indexOfChild(row(bills, tab, course)) + list.getFirstVisiblePosition(), 0);
        BillDetailInfoActivity detail = Screens.next(bills, BillDetailInfoActivity.class);
        // the page has loaded (Robolectric's WebView loads nothing)
        WebView web = (WebView) detail.findViewById(R.id.webView);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return detail;
    }

    /** Answers the screen's getPayFlag() call with what the stand-in's detail page returns. */
    private static void answerPayFlag(Activity detail) throws Exception {
        WebView web = (WebView) detail.findViewById(R.id.webView);
        // Fails unless the screen's last script was the getPayFlag call, which shows that the
        // button asked the page before acting.
        assertEquals("javascript:getPayFlag()", shadowOf(web).getLastEvaluatedJavascript());
        // The page is fetched again from the loaded URL and read in 4096-byte chunks until read
        // returns no more bytes; the regex then pulls the single word that the page's getPayFlag
        // returns.
        InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream();
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            page.write(buf, 0, n);
        }
        in.close();
        Matcher flag = Pattern.compile("function getPayFlag\\(\\)\\{ return (\\w+); \\}").matcher(page.toString("UTF-8"));
        assertTrue(flag.find());
        // The captured word goes to the script callback as its value, and idling the looper runs
        // whatever the screen does with it, such as a toast or a dialog.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(flag.group(1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void selectTab(Activity tabs, int page) {
        ((ViewPager) tabs.findViewById(R.id.viewPager)).setCurrentItem(page);
        // Idling lets the new page's fragment create its view and start its load before any
        // waitRows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(Activity tabs, int page) {
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewPager);
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        // The list id depends on the screen: bill lists for MyBillActivity, favourite lists for
        // every other activity.
        View list = fragment.getView().findViewById(tabs instanceof MyBillActivity ? R.id.lViBill : R.id.lViFavorite);
        return ((PullToRefreshListView) list).getRefreshableView();
    }

    private static void waitRows(final Activity tabs, final int page, final int count) {
        Screens.waitUntil(count + " rows on tab " + page, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = list(tabs, page);
                // Headers and footers are subtracted so that only data rows count. The second
                // condition requires more laid-out children than min(count, 3), for example at
                // least 4 children for 10 rows and at least 1 for an empty list, so the list has
                // actually been drawn.
                int rows = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
                return list.getAdapter() != null && rows == count && list.getChildCount() > Math.min(count, 3);
            }
        });
    }

    /** The row of the tab's list that shows the text, scrolled into view. */
    private static View row(Activity tabs, int page, String text) {
        ListView list = list(tabs, page);
        // Each pass checks only the rows on screen, then scrolls down one position and runs the
        // looper for 50 ms. After getCount passes without a match the test fails.
        for (int p = 0; p < list.getCount(); p++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                collectTexts(list.getChildAt(i), texts);
                if (texts.contains(text)) {
                    return list.getChildAt(i);
                }
            }
            list.setSelection(p + 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("no row " + text + " on tab " + page);
    }

    /** Texts of all rows of the tab's list. */
    private static List<String> rows(Activity tabs, int page) {
        List<String> texts = new ArrayList<>();
        // Reads only the visible part of the tree, so rows scrolled off screen are missing from
        // the result.
        collectTexts(list(tabs, page), texts);
        return texts;
    }

    private static List<String> firstTexts(Activity tabs, int page, int id) {
        List<String> texts = new ArrayList<>();
        ListView list = list(tabs, page);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static List<String> dialogTexts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden or gone views are skipped together with their children, so texts that are not
        // shown cannot satisfy an assertion.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /******************************* 等待与数据 ****************************/

    private static void waitStarted(final Activity from) {
        Screens.waitUntil("the next screen", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so Screens.next can still consume it afterwards.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
    }

    private static void waitToast(final String text) {
        Screens.waitUntil("toast " + text, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares with the latest toast only, so an earlier toast with the same text
                // counts until another toast replaces it.
                return text.equals(Screens.latestToast());
            }
        });
    }

    private static JsonObject order(String key) {
        // Returns the live JSON object from the store, so changes made to it, as in age, are what
        // the server serves next.
        return StubServer.start().store().first("orders", "key_id", key);
    }

    /** Time passes on the stand-in: the order was made the given minutes ago, with 30 minutes to pay. */
    private static void age(String key, int minutesAgo) {
        JsonObject order = order(key);
        // order_time is set to now minus minutesAgo, for example 29 minutes gives 1,740,000 ms
        // earlier; with cancel_order_time at 30 this leaves one minute to pay. The 60000L literal
        // keeps the multiplication in long.
        order.addProperty("cancel_order_time", 30);
        order.addProperty("order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000L)));
    }

    private static void waitIcon(final ImageButton button, final int resId) {
        Screens.waitUntil("icon " + resId, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The icon is recognised by the resource id its drawable was created from, as
                // recorded by Robolectric's shadow.
                return shadowOf(button.getDrawable()).getCreatedFromResId() == resId;
            }
        });
    }
}
