/*
 * Tests video watching, chapter downloads and school-bus audio in Robolectric. setUp gives every
 * media source a 60000 ms length, so a playing player shows a total of "01:00". The network is set
 * on the shadow ConnectivityManager before screens open, and failFirst swaps in an OkHttp client
 * that drops the first call to one path. The helpers find views by their exact shown text, climb
 * to the AdapterView row and fire item clicks, then idle the main looper so handlers run. waitFor
 * polls for up to 15 s.
 */
package com.renvolio.vt.skzg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.renvolio.vt.skzg.activity.AudioPlayDetailActivity;
import com.renvolio.vt.skzg.activity.MainActivity;
import com.renvolio.vt.skzg.activity.SchoolBusActivity;
import com.renvolio.vt.skzg.activity.MyDownloadDoneLessonActivity;
import com.renvolio.vt.skzg.activity.MyDownloadManagementActivity;
import com.renvolio.vt.skzg.activity.PlayLocalVideoActivity;
import com.renvolio.vt.skzg.activity.VideoDownloadInfoActivity;
import com.renvolio.vt.skzg.activity.PlayAuditionVideoActivity;
import com.renvolio.vt.skzg.activity.PlayVideoActivity;
import com.renvolio.vt.skzg.activity.SettingActivity;
import com.renvolio.vt.skzg.activity.VideoLessonDetailInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 (watching videos), 15 (downloads) and 16 (school-bus audio). */
@RunWith(RobolectricTestRunner.class)
public class VideoAndAudioTest {

    @Before
    public void setUp() {
        // the platform's player knows every file the stand-in serves as one minute long
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // The first argument is the 60000 ms length. The second is a preparation delay of
                // 0, so preparing finishes at once.
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
    }

    @After
    public void tearDown() {
        Screens.cleanUp();
    }

    @Test
    public void auditionChapterPlaysWithoutBuyingAndAPaidChapterIsRefused() {
        MainActivity main = Screens.startApp();
        VideoLessonDetailInfoActivity detail = openChapters(main, true, "初二物理：力与运动", "第2章 二力平衡");
        clickItem(detail, "第1章 牛顿第一定律");
        final PlayAuditionVideoActivity play = Screens.next(detail, PlayAuditionVideoActivity.class);
        Screens.waitForText(play, "第1章 牛顿第一定律");
        waitForPlaying(play);
        // pause and play again
        Screens.click(play, R.id.btnPause);
        // Pausing swaps the pause button for the play button, and playing swaps them back.
        assertTrue(play.findViewById(R.id.btnPlay).isShown());
        Screens.click(play, R.id.btnPlay);
        assertTrue(play.findViewById(R.id.btnPause).isShown());
        // a chapter that is neither free nor bought is refused
        clickItem(detail, "第2章 二力平衡");
        assertEquals("请先购买该课程！", Screens.latestToast());
        // No screen is started for the refused chapter.
        assertEquals(null, shadowOf(detail).peekNextStartedActivity());
    }

    @Test
    public void boughtVideoPlaysItsChaptersAndSwitchesChapter() {
        MainActivity main = Screens.startApp();
        logIn(main, "13800000001");
        VideoLessonDetailInfoActivity detail = openChapters(main, true, "初中几何入门", "第2章 角与平行线");
        // the play list's first request is lost on the network: the error view shows, nothing is sent again by itself
        AtomicInteger playlistRequests = failFirst("/acl/ecourse/playlist/get");
        clickItem(detail, "第2章 角与平行线");
        final PlayVideoActivity play = Screens.next(detail, PlayVideoActivity.class);
        waitFor("the net error view", new Callable<Boolean>() {
            public Boolean call() {
                return play.findViewById(R.id.viewNetError).isShown();
            }
        });
        // Exactly one request reached the path: the failed one. The player did not send it again
        // by itself.
        assertEquals(1, playlistRequests.get());
        // Tapping the error view sends the request again. This time it is the second one, so it
        // gets through.
        Screens.click(play, R.id.viewNetError);
        Screens.waitForText(play, "第3章 三角形初步");
        waitForPlaying(play);
        assertEquals("第2章 角与平行线", ((TextView) play.findViewById(R.id.txtVideoName)).getText().toString());
        clickItem(play, "第3章 三角形初步");
        waitForPlaying(play);
        assertEquals("第3章 三角形初步", ((TextView) play.findViewById(R.id.txtVideoName)).getText().toString());
        // a finger dragged leftwards over the video is no tap: the hidden controls stay hidden
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        View video = play.findViewById(R.id.txvv_play_view);
        // The finger moves 200 px to the left, from x 300 to x 100.
        touch(video, 300, 100);
        assertTrue(!play.findViewById(R.id.lltCtrlBottom).isShown());
        // a tap shows them; paused there, the video stays paused when Wi-Fi comes on again
        touch(video, 300, 300);
        Screens.click(play, R.id.btnPause);
        // Wi-Fi comes back while the video is paused, and the play button must still be shown,
        // meaning the video has not resumed by itself.
        wifiOn();
        assertTrue(play.findViewById(R.id.btnPlay).isShown());
        Screens.click(play, R.id.btnPlay);
        // full screen: the chapter picker
        Screens.click(play, R.id.imgFullScreen);
        Screens.click(play, R.id.txtChooseSection);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // it marks the chapter playing
        assertEquals(play.getResources().getColor(R.color.txtColorYellow),
                ((TextView) find(picker.getContentView(), "第3章 三角形初步")).getCurrentTextColor());
        clickItem(picker.getContentView(), "第1章 点、线、面");
        // Choosing a chapter closes the picker before the new chapter plays.
        assertTrue(!picker.isShowing());
        waitForPlaying(play);
        assertEquals("第1章 点、线、面", ((TextView) play.findViewById(R.id.txtVideoName)).getText().toString());
    }

    @Test
    public void onMobileDataTheAuditionPlaysOnlyOnceTheSettingAllowsIt() {
        MainActivity main = Screens.startApp();
        VideoLessonDetailInfoActivity detail = openChapters(main, false, "初二物理：力与运动", "第2章 二力平衡");
        clickItem(detail, "第1章 牛顿第一定律");
        PlayAuditionVideoActivity play = Screens.next(detail, PlayAuditionVideoActivity.class);
        // On mobile data, before the setting allows it, the player shows the retry view and the
        // network toast instead of playing.
        assertTrue(play.findViewById(R.id.rltRetry).isShown());
        assertEquals(play.getString(R.string.error_check_net_connect), Screens.latestToast());
        // Settings: allow mobile data, then retry
        Screens.click(main, R.id.radioBtnMy);
        Screens.click(main, R.id.rltSetting);
        SettingActivity setting = Screens.next(main, SettingActivity.class);
        // The switch is flipped on the settings screen while the player stays open. The later
        // retry on the player then goes ahead.
        Screens.click(setting, R.id.switchUnWifi);
        assertTrue(((Switch) setting.findViewById(R.id.switchUnWifi)).isChecked());
        Screens.click(play, R.id.rltRetry);
        waitForPlaying(play);
        assertTrue(!play.findViewById(R.id.rltRetry).isShown());
    }

    @Test
    public void downloadedChaptersArePausedResumedDeletedAndPlayedFromTheFile() {
        MainActivity main = Screens.startApp();
        logIn(main, "13800000001");
        VideoLessonDetailInfoActivity detail = openChapters(main, true, "初中几何入门", "第2章 角与平行线");
        clickItem(detail, "第2章 角与平行线");
        PlayVideoActivity play = Screens.next(detail, PlayVideoActivity.class);
        Screens.waitForText(play, "第3章 三角形初步");
        Screens.click(play, R.id.txtDownload);
        VideoDownloadInfoActivity choose = Screens.next(play, VideoDownloadInfoActivity.class);
        Screens.waitForText(choose, "第3章 三角形初步");
        clickItem(choose, "第1章 点、线、面");
        assertEquals("开始下载", Screens.latestToast());
        clickItem(choose, "第3章 三角形初步");
        // a chapter already on its way is not fetched twice
        clickItem(choose, "第1章 点、线、面");
        // Asking for a chapter that is already queued gives this toast instead of a second
        // download.
        assertEquals("已在下载管理中", Screens.latestToast());

        // 下载管理: both with their progress; pause one, delete the other, resume the first
        Screens.click(main, R.id.radioBtnMy);
        Screens.click(main, R.id.rltDownloadManagement);
        final MyDownloadManagementActivity manage = Screens.next(main, MyDownloadManagementActivity.class);
        final View first = row(manage, "第1章 点、线、面");
        ((TextView) first.findViewById(R.id.btnCtrl)).performClick();
        waitFor("paused", new Callable<Boolean>() {
            public Boolean call() {
                return statusOf(manage, "第1章 点、线、面").startsWith("已暂停");
            }
        });
        final int percent = ((ProgressBar) row(manage, "第1章 点、线、面").findViewById(R.id.progressBar)).getProgress();
        // A progress below 100 shows the download stopped midway.
        assertTrue(percent < 100);
        row(manage, "第3章 三角形初步").findViewById(R.id.btnDelete).performClick();
        // The delete waits on the confirm dialog; its OK button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertOk).performClick();
        waitFor("deleted", new Callable<Boolean>() {
            public Boolean call() {
                return find(manage.getWindow().getDecorView(), "第3章 三角形初步") == null;
            }
        });
        row(manage, "第1章 点、线、面").findViewById(R.id.btnCtrl).performClick();
        waitFor("resumed", new Callable<Boolean>() {
            public Boolean call() {
                return statusOf(manage, "第1章 点、线、面").startsWith("下载中");
            }
        });
        waitFor("finished", new Callable<Boolean>() {
            public Boolean call() {
                // Only the resumed chapter can finish, because the other one was deleted, so the
                // finished count settles at 1.
                return DownloadManager.getInstance().getFinished().size() == 1;
            }
        });
        // the whole file the stand-in serves, written on after the pause
        Progress done = DownloadManager.getInstance().getFinished().get(0);
        // 256 * 1024 = 262144 bytes. The file must be whole even though its download was paused
        // and resumed.
        assertEquals(256 * 1024, new File(done.filePath).length());
        assertEquals(0, DownloadManager.getInstance().getDownloading().size());

        // 已下载: the course with one chapter, played from the file with no network
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Screens.click(main, R.id.rltDownloadDoneLesson);
        MyDownloadDoneLessonActivity doneList = Screens.next(main, MyDownloadDoneLessonActivity.class);
        Screens.waitForText(doneList, "初中几何入门");
        clickItem(doneList, "初中几何入门");
        PlayLocalVideoActivity local = Screens.next(doneList, PlayLocalVideoActivity.class);
        waitForPlaying(local);
        assertEquals("第1章 点、线、面", ((TextView) local.findViewById(R.id.txtVideoName)).getText().toString());
    }

    @Test
    public void schoolBusAudioListsSortsFiltersPlaysAndShares() {
        final MainActivity main = Screens.startApp();
        waitFor("the home tab", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.lltBus) != null && main.findViewById(R.id.lltBus).isShown();
            }
        });
        Screens.click(main, R.id.lltBus);
        SchoolBusActivity bus = Screens.next(main, SchoolBusActivity.class);
        // The full list reports 12 items, and the senior-school filter below reports 6.
        Screens.waitForText(bus, "已更新12条");
        Screens.waitForText(bus, "校车语文：作文开头技巧");
        // oldest first, then only the senior-school ones
        Screens.click(bus, R.id.txtSelectSequence);
        Screens.waitForText(bus, "校车早读：背诵古诗《静夜思》");
        Screens.click(bus, R.id.txtSelectGrade);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "高中");
        Screens.waitForText(bus, "已更新6条");
        Screens.waitForText(bus, "校车英语：每日一句");
        // The morning-reading item, first in oldest-first order, is gone once the filter applies.
        assertEquals(null, find(bus.getWindow().getDecorView(), "校车早读：背诵古诗《静夜思》"));

        // play all, then the full player: pause, play, next, previous
        Screens.click(bus, R.id.lltPlayAll);
        waitForText(bus, R.id.txtAudioTitle, "校车英语：每日一句");
        // its own length from the list, 62 s
        assertEquals("01:02", ((TextView) bus.findViewById(R.id.rltBottom).findViewById(R.id.txtLength)).getText().toString());
        Screens.click(bus, R.id.imgToTop);
        final AudioPlayDetailActivity player = Screens.next(bus, AudioPlayDetailActivity.class);
        waitForText(player, R.id.txtAudioTitle, "校车英语：每日一句");
        waitFor("playing", new Callable<Boolean>() {
            public Boolean call() {
                return player.findViewById(R.id.imgPause).isShown();
            }
        });
        Screens.click(player, R.id.imgNext);
        waitForText(player, R.id.txtAudioTitle, "校车物理：生活中的力");
        Screens.click(player, R.id.imgPre);
        waitForText(player, R.id.txtAudioTitle, "校车英语：每日一句");
        // Back on the first item of the list, the previous button is disabled.
        assertTrue(!player.findViewById(R.id.imgPre).isEnabled());
        Screens.click(player, R.id.imgPause);
        assertTrue(player.findViewById(R.id.imgPlay).isShown());
        Screens.click(player, R.id.imgPlay);
        assertTrue(player.findViewById(R.id.imgPause).isShown());

        // share once the cover is there: QQ goes through, WeChat is not on this phone
        final View share = player.findViewById(R.id.includeSubToolbar).findViewById(R.id.imgRight);
        // The share button is enabled only after the cover has loaded.
        waitFor("cover", new Callable<Boolean>() {
            public Boolean call() {
                return share.isEnabled();
            }
        });
        share.performClick();
        Screens.click(player, R.id.txtQQFriend);
        waitFor("shared", new Callable<Boolean>() {
            public Boolean call() {
                return "分享成功".equals(Screens.latestToast());
            }
        });
        share.performClick();
        Screens.click(player, R.id.txtWeChatFriend);
        assertEquals("微信未安装!", Screens.latestToast());
    }

    private static void waitForText(final Activity activity, final int id, final String text) {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                // Compares the view's whole text with no trim, and looks the view up by id on each
                // poll.
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    /** Taps the view that shows the text (or its nearest clickable parent). */
    private static void tap(View root, String text) {
        View view = find(root, text);
        // Climbs until a view has a click listener or is a direct child of an AdapterView. List
        // rows take performItemClick, because their clicks go to the AdapterView's item listener.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs to the direct child of an AdapterView. If the text is not shown, view is null and
        // the loop throws NullPointerException.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String statusOf(Activity activity, String text) {
        View row = find(activity.getWindow().getDecorView(), text);
        // Gives "" while the row is not shown, so a poll during a reload does not throw.
        return row == null ? "" : ((TextView) row(activity, text).findViewById(R.id.txtStatus)).getText().toString();
    }

    /** Logs in from the My tab (the bought-lessons row asks for it). */
    private static void logIn(MainActivity main, String phone) {
        Screens.click(main, R.id.radioBtnMy);
        // Tapping the bought-lessons row while logged out brings up the login, which Screens.logIn
        // then fills in.
        Screens.click(main, R.id.rltBoughtLesson);
        Screens.logIn(main, phone, "abc123");
    }

    /** Class tab → video courses → the course's detail → its chapters, the phone on Wi-Fi or on mobile data. */
    private static VideoLessonDetailInfoActivity openChapters(MainActivity main, boolean wifi, String course, String chapter) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network type is set before the course opens, so the screens see Wi-Fi or mobile data
        // from their first check.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Screens.click(main, R.id.radioBtnClass);
        Screens.click(main, R.id.lltVideo);
        Screens.waitForText(main, "初二物理：力与运动");
        clickItem(main, course);
        final VideoLessonDetailInfoActivity detail = Screens.next(main, VideoLessonDetailInfoActivity.class);
        // the header picture keeps its 400:327 shape across the screen
        assertEquals(detail.getResources().getDisplayMetrics().widthPixels * 327 / 400, detail.findViewById(R.id.imgBg).getLayoutParams().height);
        // the tabs answer once the course is loaded
        waitFor("the course", new Callable<Boolean>() {
            public Boolean call() {
                // The chapters tab gets its click listener only once the course has loaded, so
                // clicking earlier would do nothing.
                return detail.findViewById(R.id.txtLessonSectionTitle).hasOnClickListeners();
            }
        });
        Screens.click(detail, R.id.txtLessonSectionTitle);
        Screens.waitForText(detail, chapter);
        return detail;
    }

    /** Waits until the player's progress shows the one-minute length and pause can be pressed. */
    private static void waitForPlaying(final Activity play) {
        waitFor("playing", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll moves main-looper time on by 1 s, so the wait itself drives the
                // player's progress updates.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
                return "01:00".equals(((TextView) play.findViewById(R.id.tv_play_total)).getText().toString())
                        && play.findViewById(R.id.btnPause).isEnabled();
            }
        });
    }

    /** Taps the list row that shows the text, as a finger on it would. */
    private static void clickItem(Activity activity, String text) {
        clickItem(activity.getWindow().getDecorView(), text);
    }

    private static void clickItem(View root, String text) {
        // When the text is not shown, every shown list is scrolled once to its last row and
        // searched again. A row in the middle of a long list is therefore not reached.
        View view = find(root, text);
        if (view == null) {
            // further down: scroll the shown lists to their ends
            scrollToEnd(root);
            shadowOf(Looper.getMainLooper()).idle();
            view = find(root, text);
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        // Item clicks take the row's adapter position and id, the same as a finger tapping the row
        // would.
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void scrollToEnd(View view) {
        if (view instanceof ListView && view.isShown()) {
            ((ListView) view).setSelection(((ListView) view).getCount() - 1);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollToEnd(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(View view, String text) {
        // The text must match exactly, with no trim, unlike the textIn helper in
        // TeacherLessonsTest.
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

    private static void waitFor(String what, Callable<Boolean> condition) {
        // Waits 15000 ms, longer than the 10000 ms that the other tests pass to waitUntil.
        Screens.waitUntil(what, 15000, condition);
    }

    /** The app's first request to the path is lost as on a dropped connection; counts its requests there. */
    private static AtomicInteger failFirst(final String path) {
        final AtomicInteger requests = new AtomicInteger();
        // The client is replaced for the rest of the test. Because && short-circuits, the counter
        // counts only requests whose path matches, and only the one seen at count 0 fails.
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                if (chain.request().url().encodedPath().equals(path) && requests.getAndIncrement() == 0) {
                    throw new IOException("connection reset");
                }
                return chain.proceed(chain.request());
            }
        }).build());
        return requests;
    }

    /** A finger put down at x = fromX and lifted at x = toX on the view; then the wait for a second tap passes. */
    private static void touch(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time and a y of 100. The up comes 100 ms after the down, then
        // the looper idles 300 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Wi-Fi comes on as the only network, announced as the system does. */
    private static void wifiOn() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Old networks are cleared and Wi-Fi is added with net id 2 and made active. The
        // CONNECTIVITY_ACTION broadcast then reaches any receiver the app registered for it.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(2), wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

