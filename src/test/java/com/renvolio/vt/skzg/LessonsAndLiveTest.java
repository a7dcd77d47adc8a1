/*
 * End-to-end Robolectric checks of bought lessons, today's lessons and the two live rooms. Each
 * test adds rows to the StubServer store, starts the app, logs in through the main screen and
 * opens a screen. It then waits on conditions polled for up to 15 s. The live-room tests fake the
 * network state by broadcasting connectivity changes, read the private heartbeat timer by
 * reflection, and feed group notices in as the IM SDK does. Some tests change static SDK classes
 * (the closed group set, the initialized flag), so they restore them in finally blocks; the store
 * and Screens are shared across tests and reset in tearDown.
 */
package com.renvolio.vt.skzg;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvolio.vt.skzg.activity.BoughtLessonActivity;
import com.renvolio.vt.skzg.activity.LiveActivity;
import com.renvolio.vt.skzg.activity.LoginActivity;
import com.renvolio.vt.skzg.activity.MainActivity;
import com.renvolio.vt.skzg.activity.OrderLessonActivity;
import com.renvolio.vt.skzg.activity.PlayVideoActivity;
import com.renvolio.vt.skzg.activity.PublicClassLiveActivity;
import com.renvolio.vt.skzg.activity.TodayLessonsActivity;
import com.renvolio.vt.skzg.bean.O2OBoughtLessonInfo;
import com.renvolio.vt.skzg.common.qcloud.MessageEvent;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20 (bought lessons) and 22 (today's lessons, the one-to-one and public-class live rooms). */
@RunWith(RobolectricTestRunner.class)
public class LessonsAndLiveTest {

    /**
     * The same strings are used to create the rows and to find them on screen, so the two cannot
     * drift apart.
     */
    private static final String TODAY_O2O = "今日一对一：函数复习";
    private static final String TODAY_PUB = "今日公开课：古诗鉴赏";

    @After
    public void tearDown() {
        // Resets Screens after every test so activities and dialogs from one test do not leak into
        // the next.
        Screens.cleanUp();
    }

    @Test
    public void boughtLessonsPageThroughOneToOneAndOpenReplayAndBookingAgain() {
        Store store = StubServer.start().store();
        // 20 more done one-to-one orders: with the seed's 4 the list has two pages
        for (int i = 1; i <= 20; i++) {
            // Copies seeded order 8001 so that the changes to the copy do not alter the seed row;
            // the keys become 8801 to 8820.
            JsonObject order = store.first("orders", "key_id", "8001").deepCopy();
            order.addProperty("key_id", String.valueOf(8800 + i));
            order.addProperty("time_ids", "");
            // Days below 10 get a leading zero, so every order_time keeps two-digit days and each
            // order gets its own date.
            order.addProperty("order_time", "2026-10-" + (i < 10 ? "0" + i : i) + " 10:00:00");
            store.table("orders").add(order);
        }
        MainActivity main = Screens.startApp();
        final BoughtLessonActivity bought = openFromMy(main, R.id.rltBoughtLesson, BoughtLessonActivity.class);
        final ListView list = ((PullToRefreshListView) bought.findViewById(R.id.lViLessons)).getRefreshableView();
        waitFor("page 1", new Callable<Boolean>() {
            public Boolean call() {
                // Exactly 20 one-to-one orders make up the first page, before any scroll.
                return orderIds(list).size() == 20;
            }
        });
        Screens.waitForText(bought, "高一英语一对一（10课时）");
        // scrolling to the end loads page 2: 24 different orders, none twice
        list.setSelection(list.getCount() - 1);
        waitFor("page 2", new Callable<Boolean>() {
            public Boolean call() {
                return orderIds(list).size() >= 24;
            }
        });
        // Both counts being 24 means the 4 seeded and 20 added orders all arrived and none was
        // appended twice.
        assertEquals(24, orderIds(list).size());
        assertEquals(24, new HashSet<>(orderIds(list)).size());

        // replay of order 8009 (its lesson of 2026-12-10 is over)
        list.setSelection(0);
        // Scrolling back to the top and idling lays out the top rows again so the lookup below can
        // find a shown row.
        shadowOf(Looper.getMainLooper()).idle();
        View row = find(bought.getWindow().getDecorView(), "高一英语一对一（10课时）");
        // Climbs to the row that is a direct child of the list, so findViewById searches the whole
        // row for its buttons.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.btnPlayBack).performClick();
        PlayVideoActivity play = Screens.next(bought, PlayVideoActivity.class);
        Screens.waitForText(play, Store.seedDate("第1课 2026-12-10 15:00~16:00"));
        // booking again checks the lesson and opens the booking screen
        row.findViewById(R.id.btnBuyAgain).performClick();
        // The booking screen opens only after the lesson check comes back, so this waits for a
        // started intent before taking it.
        waitFor("booking screen", started(bought));
        Screens.next(bought, OrderLessonActivity.class);

        // the public tab shows replays, the video tab the bought video course
        clickText(bought, bought.getString(R.string.txt_public_lesson));
        Screens.waitForText(bought, "初二数学：一次函数图像");
        clickText(bought, bought.getString(R.string.txt_video_lesson));
        Screens.waitForText(bought, "初中几何入门");
    }

    @Test
    public void todaysOneToOneLessonEntersTheLiveRoomBeatsAndReportsTheExit() {
        // The returned lesson key doubles as the room id that the visit rows are recorded under.
        String lessonKey = addTodaysLessons();
        MainActivity main = Screens.startApp();
        TodayLessonsActivity today = openToday(main);
        clickInRow(today, TODAY_O2O, R.id.btnBegin);
        waitFor("live room", started(today));
        final LiveActivity live = Screens.next(today, LiveActivity.class);
        Screens.waitForText(live, TODAY_O2O);
        final JsonObject visit = waitForVisit(lessonKey);
        waitFor("a heartbeat", new Callable<Boolean>() {
            public Boolean call() {
                return visit.get("beats").getAsInt() >= 1;
            }
        });
        // An empty list means no live-room subscriber threw while handling the dissolved-group
        // notice.
        assertEquals("[]", handOnGroupNotice().toString());
        // leaving through the back button and its confirmation reports the exit
        Screens.click(live, R.id.imgBack);
        // The back button asks for confirmation first; the exit is reported only after OK.
        alertButton(R.id.btnAlertOk);
        waitFor("exit report", new Callable<Boolean>() {
            public Boolean call() {
                // The visit row is the live store object, so polling it sees the exit_time once
                // the app reports the exit.
                return !Store.str(visit, "exit_time").isEmpty();
            }
        });
        assertTrue(live.isFinishing());
    }

    @Test
    public void heartbeatOfALessonTheTeacherEndedClosesTheRoomWithItsMessage() throws Exception {
        String lessonKey = addTodaysLessons();
        MainActivity main = Screens.startApp();
        TodayLessonsActivity today = openToday(main);
        clickInRow(today, TODAY_O2O, R.id.btnBegin);
        waitFor("live room", started(today));
        final LiveActivity live = Screens.next(today, LiveActivity.class);
        final JsonObject visit = waitForVisit(lessonKey);
        waitFor("a heartbeat", new Callable<Boolean>() {
            public Boolean call() {
                return visit.get("beats").getAsInt() >= 1;
            }
        });
        // a Wi-Fi change rejoins the room and starts the heartbeat again
        final Object timer = heartBeatTimer(live);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the heartbeat restarted", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Non-null and not the same object means a new heartbeat timer replaced the old
                // one after the rejoin.
                return heartBeatTimer(live) != null && heartBeatTimer(live) != timer;
            }
        });
        // the teacher ends the lesson: the next heartbeat answers code 3
        StubServer.start().store().first("lessons", "key_id", lessonKey).addProperty("status", "3");
        waitFor("the end of lesson alert", new Callable<Boolean>() {
            public Boolean call() {
                return endAlerts() == 1;
            }
        });
        // The room reports its exit when it shows the end alert, before the user taps OK.
        assertTrue(!Store.str(visit, "exit_time").isEmpty());
        // no second timer beats on to tell it again
        final long end = System.currentTimeMillis() + 6000;
        waitFor("a beat's time", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        // Still one alert, so no second timer reported the end again.
        assertEquals(1, endAlerts());
        alertButton(R.id.btnAlertOk);
        assertTrue(live.isFinishing());
    }

    /** Jobs 22 and 28: kicked out in the one-to-one room, the user leaves it after the login screen. */
    @Test
    public void kickedOutOfTheOneToOneRoomLeavesIt() {
        String lessonKey = addTodaysLessons();
        MainActivity main = Screens.startApp();
        TodayLessonsActivity today = openToday(main);
        clickInRow(today, TODAY_O2O, R.id.btnBegin);
        waitFor("live room", started(today));
        LiveActivity live = Screens.next(today, LiveActivity.class);
        waitForVisit(lessonKey);
        // Simulates the IM login being forced offline, which shows an alert whose OK opens the
        // login screen.
        ILiveLoginManager.getInstance().notifyForceOffline(8050, "kicked out");
        shadowOf(Looper.getMainLooper()).idle();
        alertButton(R.id.btnAlertOk);
        // Reads the intent without starting it, so the live room stays the current screen for the
        // steps below.
        assertEquals(LoginActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        // back from the login screen, then out of the room
        Screens.click(live, R.id.imgBack);
        alertButton(R.id.btnAlertOk);
        assertTrue(live.isFinishing());
    }

    @Test
    public void todaysPublicClassPlaysTheStreamAndSendsChatToTheGroup() throws Exception {
        addTodaysLessons();
        MainActivity main = Screens.startApp();
        TodayLessonsActivity today = openToday(main);
        clickInRow(today, TODAY_PUB, R.id.btnBegin);
        waitFor("public class room", started(today));
        final PublicClassLiveActivity live = Screens.next(today, PublicClassLiveActivity.class);
        Screens.waitForText(live, TODAY_PUB);
        Screens.click(live, R.id.btnChat);
        // The chat button opens the input dialog, which is the latest dialog shown.
        Dialog input = ShadowDialog.getLatestDialog();
        // an empty message is not sent and the input stays open
        input.findViewById(R.id.btnInputMsgSend).performClick();
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.edtTxtInputMsg)).setText("老师好");
        input.findViewById(R.id.btnInputMsgSend).performClick();
        Screens.waitForText(live, "我：老师好");
        // The stream view is shown once the room has joined and is playing.
        assertTrue(live.findViewById(R.id.txCloudVideoView).isShown());
        assertEquals("[]", handOnGroupNotice().toString());
        // Wi-Fi drops: the retry view; it comes back: the video, the chat and a heartbeat again
        setWifi(false);
        // The retry view replaces the video while Wi-Fi is down.
        assertTrue(live.findViewById(R.id.rltRetry).isShown());
        setWifi(true);
        assertTrue(live.findViewById(R.id.txCloudVideoView).isShown());
        assertTrue(live.findViewById(R.id.btnChat).isShown());
        waitFor("the heartbeat again", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return heartBeatTimer(live) != null;
            }
        });
        // another Wi-Fi change rejoins the room: its new heartbeat replaces the old one
        Timer timer = (Timer) heartBeatTimer(live);
        setWifi(true);
        assertTrue(heartBeatTimer(live) != timer);
        // The old timer must also be cancelled, not just replaced, or it would keep beating.
        assertTrue(isCancelled(timer));
    }

    /** Job 22: the public class room offers the retry when the IM login fails or the room refuses the join. */
    @Test
    public void publicClassRoomOffersTheRetryWhenTheLoginOrTheJoinFails() throws Exception {
        addTodaysLessons();
        MainActivity main = Screens.startApp();
        TodayLessonsActivity today = openToday(main);
        // Logs the IM session out and marks the SDK uninitialised, so that the room's login
        // attempt fails.
        TIMManager.getInstance().logout(null);
        imReady(false);
        PublicClassLiveActivity live;
        try {
            clickInRow(today, TODAY_PUB, R.id.btnBegin);
            waitFor("public class room", started(today));
            live = Screens.next(today, PublicClassLiveActivity.class);
        } finally {
            // Restores the flag even if the room never opens, so later tests can log in.
            imReady(true);
        }
        View retry = live.findViewById(R.id.rltRetry);
        assertTrue(retry.isShown());
        assertEquals(live.getString(R.string.error_join_room_failed), Screens.latestToast());
        // the room is closed: the retry logs in, the join is refused and the retry view comes back
        TIMGroupManager.closedGroups.add("3990");
        try {
            retry.performClick();
            // Runs queued main-thread tasks one at a time, at most 50, until the refused join
            // brings the retry view back.
            for (int i = 0; i < 50 && !retry.isShown(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertTrue(retry.isShown());
        } finally {
            // Reopens the group even if an assertion failed, since the set is static and outlives
            // this test.
            TIMGroupManager.closedGroups.remove("3990");
        }
        // With the group open again, this retry joins and the video replaces the retry view.
        Screens.click(live, R.id.rltRetry);
        assertTrue(live.findViewById(R.id.txCloudVideoView).isShown());
        assertTrue(!retry.isShown());
    }

    @Test
    public void onMobileDataWithoutTheSettingTheLiveRoomDoesNotJoin() {
        final String lessonKey = addTodaysLessons();
        MainActivity main = Screens.startApp();
        // On mobile data, without the setting that allows it, the room must not join and must not
        // report a visit.
        TodayLessonsActivity today = openToday(main, false);
        clickInRow(today, TODAY_O2O, R.id.btnBegin);
        waitFor("live room", started(today));
        final LiveActivity live = Screens.next(today, LiveActivity.class);
        waitFor("the retry view", new Callable<Boolean>() {
            public Boolean call() {
                return live.findViewById(R.id.rltRetry).isShown();
            }
        });
        assertEquals(live.getString(R.string.error_check_net_connect), Screens.latestToast());
        // No visit row for the lesson means no entry report was sent.
        assertEquals(null, StubServer.start().store().first("room_visits", "room_id", lessonKey));
    }

    /** Adds, for student 1001, a one-to-one lesson today that the teacher has opened and a bought public class on all day today. */
    private static String addTodaysLessons() {
        Store store = StubServer.start().store();
        // Formats the current date as the lessons and courses store it, so the rows count as
        // today's whatever day the test runs.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JsonObject lesson = store.first("lessons", "key_id", "6001").deepCopy();
        // A fresh key from the store, so the new lesson cannot clash with a seeded one.
        String key = store.nextKey("lessons");
        lesson.addProperty("key_id", key);
        lesson.addProperty("order_id", "8101");
        lesson.addProperty("schedule_id", "");
        // Status 2 is the value used here for a lesson the teacher has opened.
        lesson.addProperty("status", "2");
        lesson.addProperty("date", today);
        lesson.addProperty("course_name", TODAY_O2O);
        store.table("lessons").add(lesson);
        JsonObject course = store.first("courses", "key_id", "3001").deepCopy();
        course.addProperty("key_id", "3990");
        course.addProperty("room_id", "3990");
        course.addProperty("title", TODAY_PUB);
        course.addProperty("cdate", today);
        // Start 00:00 and end 24:00 keep the class running at any time of day.
        course.addProperty("stime", "00:00");
        course.addProperty("etime", "24:00");
        course.addProperty("play_url", "rtmp://www.lessons.example:80/live/3990");
        store.table("courses").add(course);
        // A copy of order 8003 pointed at course 3990 makes the public class a bought one for the
        // student.
        JsonObject order = store.first("orders", "key_id", "8003").deepCopy();
        order.addProperty("key_id", "8990");
        order.addProperty("course_id", "3990");
        store.table("orders").add(order);
        return key;
    }

    private static TodayLessonsActivity openToday(MainActivity main) {
        return openToday(main, true);
    }

    /** Opens today's lessons as student 1001, the phone on Wi-Fi or on mobile data. */
    private static TodayLessonsActivity openToday(MainActivity main, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set before the screen opens, because the live rooms read its type
        // when joining.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Grants the permissions the live rooms check before they start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // The first tap leads to login; after logging in the same tap is repeated so the screen
        // opens for the logged-in student.
        Screens.click(main, R.id.lltToLesson);
        Screens.logIn(main, "13800000001", "abc123");
        Screens.click(main, R.id.lltToLesson);
        TodayLessonsActivity today = Screens.next(main, TodayLessonsActivity.class);
        // Both of today's rows must be shown before a test taps their buttons.
        Screens.waitForText(today, TODAY_PUB);
        Screens.waitForText(today, TODAY_O2O);
        return today;
    }

    private static <T extends Activity> T openFromMy(MainActivity main, int rowId, Class<T> cls) {
        Screens.click(main, R.id.radioBtnMy);
        Screens.click(main, rowId);
        Screens.logIn(main, "13800000001", "abc123");
        Screens.click(main, rowId);
        return Screens.next(main, cls);
    }

    private static JsonObject waitForVisit(final String roomId) {
        // A one-element array lets the anonymous Callable hand the found row back to this method.
        final JsonObject[] visit = new JsonObject[1];
        waitFor("entry report", new Callable<Boolean>() {
            public Boolean call() {
                visit[0] = StubServer.start().store().first("room_visits", "room_id", roomId, "user_id", "1001");
                return visit[0] != null;
            }
        });
        return visit[0];
    }

    private static void clickInRow(Activity activity, String text, int buttonId) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        // The button is searched within the row that holds the text, so rows with the same button
        // id do not clash.
        View button = view.findViewById(buttonId);
        // A hidden button cannot be tapped by a user, so the tap is refused here too.
        assertTrue(button.isShown());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Matches only shown TextViews whose full text is equal, searching depth first; returns
        // null when none matches.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> orderIds(ListView list) {
        List<String> ids = new ArrayList<>();
        // The adapter can still be null before the first load; items of other types, such as
        // headers, are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof O2OBoughtLessonInfo) {
                ids.add(((O2OBoughtLessonInfo) list.getAdapter().getItem(i)).getOrder_id());
            }
        }
        return ids;
    }

    /** The "课程已结束" alerts shown so far. */
    private static int endAlerts() {
        int count = 0;
        // Counts every dialog shown so far, including dismissed ones, so a repeated end alert
        // would be counted.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = (TextView) dialog.findViewById(R.id.txtAlertContent);
            if (content != null && "课程已结束".equals(content.getText().toString())) {
                count++;
            }
        }
        return count;
    }

    private static Object heartBeatTimer(Activity live) throws ReflectiveOperationException {
        // Looks up the field on the concrete class, so it works for both room activities as long
        // as each declares mHeartBeatTimer.
        Field field = live.getClass().getDeclaredField("mHeartBeatTimer");
        field.setAccessible(true);
        return field.get(live);
    }

    private static void alertButton(int id) {
        // Always acts on the most recently shown dialog, so it must be called right after the
        // alert appears.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Callable<Boolean> started(final Activity from) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Peeking leaves the intent in place, so Screens.next can still take it
                // afterwards.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        };
    }

    private static void waitFor(String what, Callable<Boolean> condition) {
        Screens.waitUntil(what, 15000, condition);
    }

    /** Taps the view that shows the text (or its nearest clickable parent). */
    private static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs from the text view to the nearest ancestor with a click listener; a tab label is
        // often not clickable itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns Wi-Fi on or off (mobile data stays on) and lets the app hear of it. */
    private static void setWifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi type changes, between connected and disconnected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The broadcast makes the app's connectivity receivers run; idling lets them finish before
        // the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the live rooms a group notice (the group was dissolved) as the IM SDK does; returns what their subscribers threw. */
    private static List<Throwable> handOnGroupNotice() {
        TIMMessage notice = new TIMMessage();
        // A group-deletion element, so the notice is seen as the group being dissolved.
        notice.addElement(new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE));
        Failures failures = new Failures();
        // Registered only while the notice is delivered, so the list holds only exceptions
        // reported during that delivery.
        EventBus.getDefault().register(failures);
        MessageEvent.getInstance().onNewMessages(Collections.singletonList(notice));
        EventBus.getDefault().unregister(failures);
        return failures.thrown;
    }

    /**
     * Public so EventBus can call its subscriber method.
     */
    public static class Failures {
        final List<Throwable> thrown = new ArrayList<>();

        @Subscribe
        public void onFailure(SubscriberExceptionEvent event) {
            // EventBus posts this event when a subscriber throws, and the throwable is kept.
            thrown.add(event.throwable);
        }
    }

    private static boolean isCancelled(Timer timer) {
        try {
            // Timer.schedule throws IllegalStateException on a cancelled timer; on a live timer it
            // only queues an empty task 60 s out.
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /** Before the IM stand-in is initialised, its login fails. */
    private static void imReady(boolean ready) throws ReflectiveOperationException {
        // Sets the private initialized flag on the TIMManager singleton by reflection.
        Field field = TIMManager.class.getDeclaredField("initialized");
        field.setAccessible(true);
        field.set(TIMManager.getInstance(), ready);
    }
}
