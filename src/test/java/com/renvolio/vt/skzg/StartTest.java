/*
 * Robolectric tests of how the app starts. They check that the splash leads to MainActivity, that
 * the home tab lists public classes and banners from StubServer's store, that the home list orders
 * its rows, and that a touch selects a tab.
 */
package com.renvolio.vt.skzg;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvolio.vt.skzg.activity.MainActivity;
import com.renvolio.vt.skzg.adp.MainAdp;
import com.renvolio.vt.skzg.bean.BannerInfo;
import com.renvolio.vt.skzg.bean.ClassInfo;
import com.renvolio.vt.skzg.bean.InformationInfo;
import com.renvolio.vt.skzg.fragment.MainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: SplashActivity leads to MainActivity, whose home tab shows the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        Screens.cleanUp();
    }

    @Test
    public void splashLeadsToMainWithBannersAndPublicClasses() throws IOException {
        // startApp runs the splash for three simulated seconds and builds the main screen it
        // starts.
        MainActivity main = Screens.startApp();
        // the public classes still to come, soonest first; the one held already is not among them
        Screens.waitForText(main, "初一语文：记叙文写作");
        List<String> texts = Screens.texts(main);
        assertTrue(texts.toString(), texts.contains("初二数学：全等三角形"));
        assertFalse(texts.toString(), texts.contains("初二数学：一次函数图像"));
        // the banners of position 1 that are shown: two of the seed's three
        ViewPager banners = findPager(main.findViewById(R.id.banner));
        assertEquals(2, banners.getAdapter().getCount());
        // a banner opens the page it links to, which the server has
        banners.getChildAt(0).performClick();
        // The banner tap starts an activity whose "url" extra is the link that was opened.
        String url = shadowOf(main).getNextStartedActivity().getStringExtra("url");
        // The ad row is looked up by that link, so its name can be checked on the fetched page.
        JsonObject ad = StubServer.start().store().first("ads", "link_addr", url);
        // Fetches the link for real; the page body must contain the ad's name.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains(Store.str(ad, "ad_name")));
        }
    }

    @Test
    public void homeListShowsTheNewsRowAboveTheClasses() {
        MainActivity main = Screens.startApp();
        Screens.waitForText(main, "初一语文：记叙文写作");
        // the home list given one news item besides its banner and a class
        MainFragment home = null;
        // The last MainFragment in the manager's list is passed to the adapter.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                home = (MainFragment) f;
            }
        }
        // Gson builds the beans from JSON, so only the fields given here are set.
        Gson gson = new Gson();
        List<ClassInfo> classes = gson.fromJson("[{\"key_id\":\"3003\",\"title\":\"初二数学：全等三角形\"}]", new TypeToken<List<ClassInfo>>() {
        }.getType());
        List<BannerInfo> banners = gson.fromJson("[{\"pic_url\":\"http://www.lessons.example/files/img/banner-1.png\",\"ad_name\":\"寒假\"}]", new TypeToken<List<BannerInfo>>() {
        }.getType());
        List<InformationInfo> news = gson.fromJson("[{\"key_id\":\"1\",\"title\":\"期末复习指南\"}]", new TypeToken<List<InformationInfo>>() {
        }.getType());
        ((PullToRefreshListView) main.findViewById(R.id.lViMain)).setAdapter(new MainAdp(home, classes, banners, news));
        Screens.waitForText(main, "期末复习指南");
        List<String> texts = Screens.texts(main);
        // indexOf follows layout order, so the news row must come before the list header, which
        // must come before the class.
        assertTrue(texts.toString(), texts.indexOf("期末复习指南") < texts.indexOf("精品公开课"));
        assertTrue(texts.toString(), texts.indexOf("精品公开课") < texts.indexOf("初二数学：全等三角形"));
    }

    /** A finger's tap on a tab selects it. */
    @Test
    public void aTapOnAMainScreenTabSelectsIt() {
        MainActivity main = Screens.startApp();
        RadioButton tab = (RadioButton) main.findViewById(R.id.radioBtnMy);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, are read as a tap, not a drag.
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The tap's click is posted, so the looper must run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.isChecked());
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only ViewGroup children are searched further; a null result means no pager below.
            if (group.getChildAt(i) instanceof ViewGroup) {
                ViewPager pager = findPager(group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }
}
