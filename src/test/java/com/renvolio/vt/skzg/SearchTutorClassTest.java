/*
 * Robolectric tests that drive the app's search, tutor list, organisation list and class-course
 * screens against StubServer. Each test checks what the screens show, which activity each tap
 * starts and what the server's store holds afterwards. Tests start the app through Screens, or
 * build MainActivity directly, then type and tap with Screens and the local view helpers. Because
 * network answers arrive on the main looper, they wait with Screens.waitUntil. Some tests add or
 * edit store rows before or during a run. The helpers shown, find, clickText and clickRow only
 * ever return a view that is shown, so hidden pages and rows are never matched.
 */
package com.renvolio.vt.skzg;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.renvolio.vt.skzg.activity.MainActivity;
import com.renvolio.vt.skzg.activity.OrganizationDetailInfoActivity;
import com.renvolio.vt.skzg.activity.PayBillActivity;
import com.renvolio.vt.skzg.activity.PublicLessonDetailInfoActivity;
import com.renvolio.vt.skzg.activity.SearchLessonActivity;
import com.renvolio.vt.skzg.activity.SingleLessonTypeSearchActivity;
import com.renvolio.vt.skzg.activity.TeacherDetailInfoNewActivity;
import com.renvolio.vt.skzg.activity.VideoLessonDetailInfoActivity;
import com.renvolio.vt.skzg.fragment.ClassFragment;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 9, 10, 13: search, find a tutor, organisations, class courses. */
@RunWith(RobolectricTestRunner.class)
public class SearchTutorClassTest {

    @After
    public void tearDown() {
        // Runs after every test, even a failed one. It also lets plain HTTP out again if a failing
        // test stopped while cleartext(false) was in force.
        Screens.cleanUp();
    }

    @Test
    public void searchAllTypesAndOneTypeLeadsToDetails() {
        MainActivity main = Screens.startApp();
        // performClick runs the listener at once, so the intent it starts is already recorded when
        // next() reads it.
        shown(main.getWindow().getDecorView(), R.id.imgRight).performClick();
        SearchLessonActivity search = Screens.next(main, SearchLessonActivity.class);
        // Checked first, while the search screen has no results yet.
        clearWhileSearching(search);
        // all types: the keyword matches a teacher, public classes and videos
        Screens.type(search, R.id.edtTxtSearch, "数学");
        // The row only appears once the network answer has landed and been idled on the main
        // looper.
        Screens.waitForText(search, "初二数学：全等三角形");
        clickRow(search, "初二数学：全等三角形");
        PublicLessonDetailInfoActivity pub = Screens.next(search, PublicLessonDetailInfoActivity.class);
        Screens.waitForText(pub, "全等三角形专题课");
        // Detail screens are built separately and do not take the search screen's views off screen
        // here, so its other rows can still be tapped.
        clickRow(search, "王建国");
        TeacherDetailInfoNewActivity teacher = Screens.next(search, TeacherDetailInfoNewActivity.class);
        Screens.waitForText(teacher, "王建国");
        clickRow(search, "初中几何入门");
        VideoLessonDetailInfoActivity video = Screens.next(search, VideoLessonDetailInfoActivity.class);
        Screens.waitForText(video, "初中几何入门（视频）");
        // one type: organisations
        Screens.click(search, R.id.txtOrganization);
        SingleLessonTypeSearchActivity orgs = Screens.next(search, SingleLessonTypeSearchActivity.class);
        Screens.type(orgs, R.id.edtTxtSearch, "教育");
        Screens.waitForText(orgs, "启航教育培训中心");
        // The whole visible text, in layout order: the typed keyword, the one matching
        // organisation and one further label. Any extra row or header would fail this.
        assertEquals(Arrays.asList("教育", "启航教育培训中心", "机构"), Screens.texts(orgs));
        clickRow(orgs, "启航教育培训中心");
        OrganizationDetailInfoActivity org = Screens.next(orgs, OrganizationDetailInfoActivity.class);
        Screens.waitForText(org, "启航教育培训中心");
        // an empty keyword hides the list, and a search still on its way does not show it again
        clearWhileSearching(orgs);
    }

    /** Pulls the list down as a finger would: its refresh layout tells its listener. */
    static void pullDown(PullToRefreshListView list) {
        // Reads the private mListener of the SwipeRefreshLayout that is the list's first child,
        // then calls its onRefresh directly, as a finished drag would. A renamed field surfaces as
        // an AssertionError.
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getChildAt(0))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Runs whatever onRefresh posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a keyword and clears the box before the answer lands: the list stays hidden. */
    private static void clearWhileSearching(Activity activity) {
        // the stand-in answers one request at a time, under its lock: holding it keeps the search on its way
        synchronized (StubServer.start()) {
            // Both calls happen while the lock is held, so the request for the keyword cannot be
            // answered before the box is empty again.
            Screens.type(activity, R.id.edtTxtSearch, "启航");
            Screens.type(activity, R.id.edtTxtSearch, "");
        }
        // Once the lock is released, the held request is answered. Letting 1.5 s pass, idling the
        // looper every 20 ms, gives that late answer time to arrive. The 5000 ms timeout is
        // longer, so the condition ends the wait, not the timeout.
        final long end = System.currentTimeMillis() + 1500;
        Screens.waitUntil("the answer's time", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        // The late answer must not have made the list visible again.
        assertFalse(activity.findViewById(R.id.recyclerView).isShown());
    }

    @Test
    public void findTutorFiltersPagesAndFavourites() {
        // 25 more teachers of chemistry, so the chemistry list has two pages of 20
        for (int i = 0; i < 25; i++) {
            // deepCopy keeps the new rows apart from the seed row. The copies get key_ids 2101 to
            // 2125 and numbered names.
            JsonObject t = StubServer.start().store().first("teachers", "key_id", "2004").deepCopy();
            t.addProperty("key_id", String.valueOf(2101 + i));
            t.addProperty("name", "化学老师" + (i + 1));
            t.addProperty("subject", "化学");
            StubServer.start().store().table("teachers").add(t);
        }
        // Rows are added before the app starts, so every request sees them.
        MainActivity main = Screens.startApp();
        Screens.click(main, R.id.radioBtnOneToOne);
        Screens.waitForText(main, "王建国");
        // subject tab: English teachers only
        clickText(shown(main.getWindow().getDecorView(), R.id.tabLayout), "英语");
        Screens.waitForText(main, "刘洋");
        assertFalse(Screens.texts(main).contains("王建国"));
        assertTrue(Screens.texts(main).contains("李晓梅"));
        // grade: 高三 leaves one English teacher
        shown(main.getWindow().getDecorView(), R.id.txtTitleLeftNew).performClick();
        // The grade choice opens a dialog; getLatestDialog gives that dialog's window to search.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "高三");
        // The filter's effect shows as a row disappearing, so the test waits for absence, not
        // presence.
        waitGone(main, "李晓梅");
        assertTrue(Screens.texts(main).contains("刘洋"));
        // back to all grades, chemistry: 20 rows, pulling up adds the other 5
        shown(main.getWindow().getDecorView(), R.id.txtTitleLeftNew).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "全部");
        clickText(shown(main.getWindow().getDecorView(), R.id.tabLayout), "化学");
        final PullToRefreshListView list = (PullToRefreshListView) shown(main.getWindow().getDecorView(), R.id.lViOneToOne);
        Screens.waitUntil("first page", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter counts one item beyond the rows: 20 rows give 21 here, and all 25
                // added teachers give 26 below.
                return list.getRefreshableView().getAdapter().getCount() == 21;
            }
        });
        // Scrolling to position 20, the item after the 20 rows, is what makes the list ask for the
        // next page.
        list.getRefreshableView().setSelection(20);
        Screens.waitUntil("second page", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getRefreshableView().getAdapter().getCount() == 26;
            }
        });
        // a teacher: introduction and comments
        clickText(shown(main.getWindow().getDecorView(), R.id.tabLayout), "数学");
        Screens.waitForText(main, "王建国");
        clickRow(main, "王建国");
        TeacherDetailInfoNewActivity teacher = Screens.next(main, TeacherDetailInfoNewActivity.class);
        Screens.waitForText(teacher, "初二数学一对一试听课");
        Screens.click(teacher, R.id.txtLessonCommentTitle);
        Screens.waitForText(teacher, "作业批改认真。");
        // a pull-down the server refuses ends, and the next one reloads the comments
        final PullToRefreshListView comments = (PullToRefreshListView) shown(teacher.getWindow().getDecorView(), R.id.id_stickynavlayout_innerscrollview);
        // Kept for an identity check: a reload is seen as the list getting a different adapter
        // object.
        final Object shown = comments.getRefreshableView().getAdapter();
        JsonObject wang = StubServer.start().store().first("teachers", "key_id", "2001");
        // first() returns the stored row itself, so blanking its key_id makes the server stop
        // finding this teacher until the value is restored.
        wang.addProperty("key_id", "");
        pullDown(comments);
        Screens.waitUntil("the refusal", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // showedToast matches any toast shown so far with this text, not only the latest
                // one.
                return ShadowToast.showedToast("记录不存在");
            }
        });
        wang.addProperty("key_id", "2001");
        pullDown(comments);
        Screens.waitUntil("comments again", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter differs from the one saved above only once the comments have loaded
                // again.
                return comments.getRefreshableView().getAdapter() != shown;
            }
        });
        // favourite asks for login first, then marks the teacher
        shown(teacher.getWindow().getDecorView(), R.id.imgRight).performClick();
        Screens.logIn(teacher, "13800000002", "abc123");
        // the detail reloads for the user first, under its loading bar
        Screens.waitUntil("the detail for the user", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest dialog at this point is the detail's loading bar. The second tap must
                // wait until it closes.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        shown(teacher.getWindow().getDecorView(), R.id.imgRight).performClick();
        // Fetched once; first() takes column and value pairs, and all of them must match.
        final Store store = StubServer.start().store();
        Screens.waitUntil("favourite", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the loading bar stays up until the app has the answer, as a user would see it
                return store.first("favorites", "user_id", "1002", "biz_id", "o2o", "biz_key", "2001") != null
                        && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // A third tap on the same icon removes the favourite row again.
        shown(teacher.getWindow().getDecorView(), R.id.imgRight).performClick();
        Screens.waitUntil("unfavourite", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.first("favorites", "user_id", "1002", "biz_id", "o2o", "biz_key", "2001") == null;
            }
        });
    }

    @Test
    public void organisationListDetailAndCall() {
        MainActivity main = Screens.startApp();
        Screens.click(main, R.id.radioBtnOneToOne);
        // shown() finds the organisation radio button only where it is visible, inside the tutor
        // page opened just before.
        shown(main.getWindow().getDecorView(), R.id.radioBtnOrganization).performClick();
        Screens.waitForText(main, "明德高考辅导");
        assertTrue(Screens.texts(main).contains("启航教育培训中心"));
        clickRow(main, "博学英语学校");
        OrganizationDetailInfoActivity org = Screens.next(main, OrganizationDetailInfoActivity.class);
        Screens.waitForText(org, "博学英语学校");
        Screens.click(org, R.id.btnCall);
        // The call button asks for confirmation first; tapping the dialog's button starts the
        // call.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拨打");
        Intent call = shadowOf(org).getNextStartedActivity();
        // Only the intent's data is checked: the tel: URI built from the organisation's number.
        assertEquals("tel:021-54321876", call.getData().toString());
    }

    @Test
    public void classCoursesListsDetailsLikeBookAndBuy() {
        // Taken before the app starts; the same store is queried throughout the test.
        final Store store = StubServer.start().store();
        MainActivity main = Screens.startApp();
        Screens.click(main, R.id.radioBtnClass);
        Screens.waitForText(main, "初二物理：浮力");
        // hottest first: the little-booked class drops below the screen
        clickText(main.getWindow().getDecorView(), "最热");
        waitGone(main, "初二物理：浮力");
        assertTrue(Screens.texts(main).contains("初二数学：全等三角形"));
        clickRow(main, "初三数学：二次函数压轴题");
        PublicLessonDetailInfoActivity pub = Screens.next(main, PublicLessonDetailInfoActivity.class);
        Screens.waitForText(pub, "二次函数压轴题突破");
        // A height above zero means a pixel size was set in code; MATCH_PARENT and WRAP_CONTENT
        // are negative and would fail.
        assertTrue(pub.findViewById(R.id.imgBg).getLayoutParams().height > 0);
        // like asks for login first
        Screens.click(pub, R.id.lltGood);
        // The first tap on like started login. After login, the like is tapped again.
        Screens.logIn(pub, "13800000001", "abc123");
        Screens.click(pub, R.id.lltGood);
        Screens.waitUntil("like", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.first("thumbs", "user_id", "1001", "biz_id", "pub", "biz_key", "3003") != null;
            }
        });
        // booking the free class completes it at once; a second tap is refused
        Screens.cleartext(false);
        Screens.click(pub, R.id.btnOrder);
        Screens.waitUntil("booking", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.first("orders", "user_id", "1001", "course_id", "3003", "status", "2") != null;
            }
        });
        Screens.click(pub, R.id.btnOrder);
        Screens.waitUntil("refusal", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The second tap's loading dialog closing marks the end of the refused request.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Exactly one order for this user and class: the refused tap added no row.
        assertEquals(1, store.where("orders", "user_id", "1001", "course_id", "3003").size());
        // Restored at once, so the video part runs with plain HTTP allowed again.
        Screens.cleartext(true);
        // videos: English only, the first row opens the first video
        clickText(main.getWindow().getDecorView(), "视频课");
        Screens.waitForText(main, "初一数学：有理数");
        clickText(main.getWindow().getDecorView(), "筛选");
        // The filter dialog stays open between the subject tap and the confirm tap, so both
        // searches use the same window.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickText(dialog, "英语");
        clickText(dialog, "确定");
        waitGone(main, "初一数学：有理数");
        assertTrue(Screens.texts(main).contains("高中英语语法精讲"));
        clickRow(main, "高一英语：词汇速记");
        VideoLessonDetailInfoActivity video = Screens.next(main, VideoLessonDetailInfoActivity.class);
        Screens.waitForText(video, "高一英语：词汇速记（视频）");
        assertTrue(video.findViewById(R.id.imgBg).getLayoutParams().height > 0);
        // buying makes an unpaid order and opens its bill
        Screens.click(video, R.id.btnOrder);
        // The bill screen only starts after the order request is answered, so next() must not run
        // before this.
        waitStarted(video);
        PayBillActivity bill = Screens.next(video, PayBillActivity.class);
        Screens.waitForText(bill, "高一英语：词汇速记");
        // Store.str reads the field as a string. A new purchase leaves the order at status "0".
        assertEquals("0", Store.str(store.first("orders", "user_id", "1001", "course_id", "4005"), "status"));
    }

    @Test
    public void classCoursesShowAgainWhenTheScreenIsRebuilt() {
        StubServer.start();
        // Built without the splash screen; setup() creates, starts and resumes it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.click(controller.get(), R.id.radioBtnClass);
        Screens.waitForText(controller.get(), "初二物理：浮力");
        // e.g. the phone turned: the screen is rebuilt from its saved state
        controller.recreate();
        final MainActivity main = controller.get();
        Screens.click(main, R.id.radioBtnClass);
        // the class tab just opened, on top of the others, shows the classes in its pages
        Screens.waitUntil("the classes", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View tab = null;
                // The last ClassFragment in the manager's list wins. Searching only its view keeps
                // a restored page underneath from matching.
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    if (f instanceof ClassFragment) {
                        tab = f.getView();
                    }
                }
                return find(tab, "初二物理：浮力") != null;
            }
        });
    }

    private static void waitStarted(final Activity activity) {
        Screens.waitUntil("a screen to start", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in place, so a later next() can still take it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
    }

    private static void waitGone(final Activity activity, final String text) {
        Screens.waitUntil("no " + text, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Screens.texts(activity).contains(text);
            }
        });
    }

    /** Clicks the shown text view that reads text under root, or its clickable parent. */
    static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\"");
        }
        // Climbs until a clickable view is found or the parent is no longer a View. If none is
        // clickable, the topmost view is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs what the click posted, so the caller sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view with this id under root. */
    static View shown(View root, int id) {
        // Depth-first, parent before children. Hidden views are rejected, because isShown is false
        // under a hidden ancestor too.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = shown(group.getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The shown view whose text view reads text, walked up to its clickable row. */
    static void clickRow(Activity activity, final String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + Screens.texts(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            // A list row is often not clickable itself; the row's item listener belongs to the
            // AdapterView, so the tap goes through performItemClick at the row's position.
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView list = (android.widget.AdapterView) view.getParent();
                // The item id is passed as 0.
                list.performItemClick(view, list.getPositionForView(view), 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // A hidden view hides all of its children, so the whole subtree is skipped.
        if (!view.isShown()) {
            return null;
        }
        // Text is compared after trimming, as Screens.texts reports it. The first match in child
        // order is returned.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = find(group.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
