/*
 * Runs the app end to end under Robolectric through the Screens helper: each test starts the main
 * screen, clicks through tabs, lists and dialogs, waits for screens, rows, dialogs or toasts to
 * appear, then asserts on their text. State carries between tests in singletons such as the IM
 * manager, IMMessageEvent, MyApp's user and the StubServer store, and in Robolectric shadows. The
 * private helpers find a fragment's view by class through nested fragment managers, pick the
 * latest shown dialog holding a view id, tap list rows as a user would, and set up connectivity by
 * rebuilding the ConnectivityManager shadow's networks and broadcasting the change. Most waits
 * poll for up to 10 s.
 */
package com.renvolio.vt.skzg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvolio.vt.skzg.activity.AboutActivity;
import com.renvolio.vt.skzg.activity.BoughtLessonActivity;
import com.renvolio.vt.skzg.activity.InformationActivity;
import com.renvolio.vt.skzg.activity.LoginActivity;
import com.renvolio.vt.skzg.activity.MainActivity;
import com.renvolio.vt.skzg.activity.PlayVideoActivity;
import com.renvolio.vt.skzg.activity.PublicClassLiveActivity;
import com.renvolio.vt.skzg.activity.SettingActivity;
import com.renvolio.vt.skzg.activity.TeacherDetailInfoNewActivity;
import com.renvolio.vt.skzg.activity.WebActivity;
import com.renvolio.vt.skzg.common.im.activity.ChatActivity;
import com.renvolio.vt.skzg.common.im.bean.Conversation;
import com.renvolio.vt.skzg.common.im.bean.IMMessageEvent;
import com.renvolio.vt.skzg.fragment.MainFragment;
import com.renvolio.vt.skzg.fragment.MyFragment;
import com.renvolio.vt.skzg.fragment.VideoBoughtFragment;
import com.renvolio.vt.skzg.util.Util;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import com.google.gson.JsonElement;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages and news, settings, version update, forced offline and network notices. */
@RunWith(RobolectricTestRunner.class)
public class MessagesSettingsTest {

    /**
     * JUnit runs this after every test, also after a failed one, so Screens.cleanUp runs before
     * the next test starts the app again.
     */
    @After
    public void tearDown() {
        Screens.cleanUp();
    }

    /** Job 17: a chat with a teacher shows in the messages tab and opens again; news pages and opens. */
    @Test
    public void chatWithTeacherShowsInMessagesAndNewsPages() {
        MainActivity main = Screens.startApp();
        // The teacher list is a pull-to-refresh wrapper, so rows are read from and clicked on its
        // inner ListView.
        Screens.click(main, R.id.radioBtnOneToOne);
        ListView teachers = ((PullToRefreshListView) main.findViewById(R.id.lViOneToOne)).getRefreshableView();
        // Waits for at least three rows so that row 1 exists before it is clicked.
        waitForRows(teachers, 3);
        clickRow(teachers, 1);
        TeacherDetailInfoNewActivity teacher = Screens.next(main, TeacherDetailInfoNewActivity.class);
        // The first tap is followed by Screens.logIn; only the second tap, made once logged in, is
        // expected to start ChatActivity.
        Screens.click(teacher, R.id.imgChat);
        Screens.logIn(teacher, "13800000001", "abc123");
        Screens.click(teacher, R.id.imgChat);
        ChatActivity chat = Screens.next(teacher, ChatActivity.class);
        // Runs posted main-thread work so the conversation's earlier messages are in the adapter
        // before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // the IM stand-in lives on between tests: count from what the conversation already holds
        int held = ((ListView) chat.findViewById(R.id.lViChat)).getAdapter().getCount();
        // The nanoTime suffix makes this message unique, so finding it later in the reopened chat
        // proves it is this run's message and not one left by an earlier test.
        String first = "老师您好 " + System.nanoTime();
        send(chat, first);
        send(chat, "想约周六上午的课");
        // A message of only spaces: the count check below expects just two new rows, so this one
        // must not be added.
        send(chat, "   ");
        Screens.waitForText(chat, "想约周六上午的课");
        // For example, with 4 rows held before, the list must now have 6.
        assertEquals(held + 2, ((ListView) chat.findViewById(R.id.lViChat)).getAdapter().getCount());
        // a live class's group chat, which the IM SDK keeps as a conversation too
        toGroup("大家好");

        // The main activity is still alive under the teacher and chat screens, so its tabs can be
        // clicked directly.
        Screens.click(main, R.id.radioBtnMain);
        fragmentView(main, MainFragment.class).findViewById(R.id.imgLeft).performClick();
        // The started intent is built into a real InformationActivity; the controller is kept so
        // the screen can be destroyed at the end.
        ActivityController<InformationActivity> infoScreen = Robolectric.buildActivity(InformationActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        InformationActivity info = infoScreen.get();
        Screens.waitForText(info, "想约周六上午的课");
        assertTrue(Screens.texts(info).contains("2001"));
        // only one-to-one conversations are listed, also when a group message arrives
        ListView messages = ((PullToRefreshListView) info.findViewById(R.id.lViMessage)).getRefreshableView();
        assertFalse(listsGroup(messages));
        // Delivers the group message as a new-message notification, then idles so the list's
        // observer has updated before the check repeats.
        IMMessageEvent.getInstance().onNewMessages(Collections.singletonList(toGroup("老师什么时候开始")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(listsGroup(messages));
        // The list view is looked up again and row 1 tapped, which must reopen the chat that holds
        // both messages sent above.
        clickRow(((PullToRefreshListView) info.findViewById(R.id.lViMessage)).getRefreshableView(), 1);
        ChatActivity again = Screens.next(info, ChatActivity.class);
        Screens.waitForText(again, first);
        assertTrue(Screens.texts(again).contains("想约周六上午的课"));

        ((ViewPager) info.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 of the pager holds the news list.
        ListView news = ((PullToRefreshListView) info.findViewById(R.id.lViInformation)).getRefreshableView();
        // Twenty news rows plus one more adapter row; scrolling to the last row then asks for
        // more, which must bring the count to 26.
        waitForRows(news, 1 + 20);
        news.setSelection(news.getAdapter().getCount() - 1);
        waitForRows(news, 1 + 25);
        // Item 25, the last one after the second load, must carry this title.
        assertEquals("地理读图技巧", ((com.renvolio.vt.skzg.bean.InformationInfo) news.getAdapter().getItem(25)).getTitle());
        clickRow(news, 2);
        Intent page = shadowOf(info).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // Tapping row 2 starts WebActivity with the page address passed in the "url" extra.
        assertEquals("http://www.lessons.example/cms/news/2.html", page.getStringExtra("url"));

        // the closed list hears no more new messages
        int observers = IMMessageEvent.getInstance().countObservers();
        // Destroying the screen must unregister exactly one observer, for example 3 before and 2
        // after.
        infoScreen.destroy();
        assertEquals(observers - 1, IMMessageEvent.getInstance().countObservers());
    }

    /** Job 26: clarity and mobile-data use are kept; the cache size shows and clearing empties it; about. */
    @Test
    public void settingsKeepChoicesAndClearTheCache() throws IOException {
        MainActivity main = Screens.startApp();
        Screens.click(main, R.id.radioBtnMy);
        SettingActivity setting = openSetting(main);
        // Before any choice the clarity row shows the default label.
        assertTrue(Screens.texts(setting).contains("标清"));
        Switch unWifi = (Switch) setting.findViewById(R.id.switchUnWifi);
        // The mobile-data switch starts off.
        assertFalse(unWifi.isChecked());
        Screens.click(setting, R.id.switchUnWifi);
        Screens.click(setting, R.id.rltClarity);
        // Row 0 of the clarity menu dialog is picked; the label must then change.
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lViAlertMenu), 0);
        assertTrue(Screens.texts(setting).contains("高清"));
        // Finishing the screen makes the next openSetting build a new one, which must read the
        // saved choices back.
        setting.finish();

        // something cached since the screen was opened: the size shows on the next visit
        try (FileOutputStream out = new FileOutputStream(new File(setting.getCacheDir(), "cached.bin"))) {
            // 3 × 1024 bytes, so the size shown is expected in KB.
            out.write(new byte[3 * 1024]);
        }
        setting = openSetting(main);
        assertTrue(Screens.texts(setting).contains("高清"));
        assertTrue(((Switch) setting.findViewById(R.id.switchUnWifi)).isChecked());
        TextView txtCache = (TextView) setting.findViewById(R.id.txtCache);
        // The label itself is the failure message, so a failing run shows what was displayed.
        assertTrue(txtCache.getText().toString(), txtCache.getText().toString().endsWith("KB"));
        Screens.click(setting, R.id.rltClearCache);
        // Confirms the clear in the alert dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertOk).performClick();
        assertEquals("清除完成！", Screens.latestToast());
        // Once cleared, the cache label is emptied and the file is gone.
        assertEquals("", txtCache.getText().toString());
        assertFalse(new File(setting.getCacheDir(), "cached.bin").exists());
        // A second clear with nothing left must give the other toast.
        Screens.click(setting, R.id.rltClearCache);
        assertEquals("暂时没有需要清除的缓存！", Screens.latestToast());

        Screens.click(setting, R.id.rltAbout);
        AboutActivity about = Screens.next(setting, AboutActivity.class);
        // The about screen must show the app name with its version.
        assertTrue(Screens.texts(about).contains("在线课堂 1.0"));
    }

    /** Job 27: the newer version is asked for, downloaded as sk.apk with progress, then installed. */
    @Test
    public void newerVersionDownloadsAndOpensTheInstaller() {
        // the update check goes out encrypted
        Screens.cleartext(false);
        // The update check runs while cleartext is off; it is turned back on once the update
        // dialog is there.
        MainActivity main = Screens.startApp();
        Dialog ask = dialogWith(R.id.ifltek_sure);
        Screens.cleartext(true);
        // The update text shown comes from the server's version data, lines joined with a newline.
        assertEquals("1. 新增校车音频\n2. 修复已知问题", ((TextView) ask.findViewById(R.id.iflytek_update_content)).getText().toString());
        ask.findViewById(R.id.ifltek_sure).performClick();
        // Accepting opens a second dialog that holds the progress bar.
        final Dialog progress = dialogWith(R.id.noti_progress_bar);
        // Polls the status label for up to 10 s until it reads as finished.
        Screens.waitUntil("the download", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "下载完成".equals(((TextView) progress.findViewById(R.id.noti_textview)).getText().toString());
            }
        });
        // At the end the progress label must read 100%.
        assertEquals("100%", ((TextView) progress.findViewById(R.id.noti_progress_textview)).getText().toString());
        File apk = new File(Util.getDownloadPath(), "sk.apk");
        assertTrue(apk.length() > 0);
        // Finishing the download must start the system installer for sk.apk.
        assertInstallerFor(apk);
        // the downloaded package is read as version 2: the next start offers to install it at once
        assertEquals(2, Util.getDownloadedApkVersionCode());
        // the main screen opened again (the next launch)
        Robolectric.buildActivity(MainActivity.class).setup();
        // dialogWith returns the newest matching dialog, the one from this launch.
        dialogWith(R.id.ifltek_sure).findViewById(R.id.ifltek_sure).performClick();
        assertInstallerFor(apk);
        // Still one progress dialog shown: accepting the second time installs the file already
        // downloaded, with no new download.
        assertEquals(1, dialogsWith(R.id.noti_progress_bar).size());
    }

    /** Job 27: with no version newer than the app's in the stand-in's data, nothing is asked. */
    @Test
    public void noNewerVersionAsksNothing() {
        // Removes every row of the server's versions table with versionCode above 1;
        // Iterator.remove lets rows go while iterating without a ConcurrentModificationException.
        Iterator<JsonElement> versions = StubServer.start().store().table("versions").iterator();
        while (versions.hasNext()) {
            if (versions.next().getAsJsonObject().get("versionCode").getAsInt() > 1) {
                versions.remove();
            }
        }
        MainActivity main = Screens.startApp();
        // Waiting for home content gives the startup requests time to reply before checking for a
        // dialog.
        Screens.waitForText(main, "初一语文：记叙文写作");
        // Allows 2 s for an update dialog; none may appear.
        assertNull(dialogWithOrNull(R.id.ifltek_sure, 2000));
    }

    /** Job 28: signed in elsewhere while in a live class: the room is left, the user told, login follows. */
    @Test
    public void kickedOutInLiveClassIsToldAndSentToLogin() {
        MainActivity main = Screens.startApp();
        // Wi-Fi and mobile data both up.
        network(true, true);
        BoughtLessonActivity bought = openBought(main);
        ((ViewPager) bought.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = ((PullToRefreshGridView) bought.findViewById(R.id.gViLessons)).getRefreshableView();
        // the replay list the tab loads first, then 待直播's list, however late each reply comes
        waitForNewAdapter(grid, null);
        // Kept only so the next wait can tell the filtered list's adapter apart from this one by
        // identity.
        Object replays = grid.getAdapter();
        Screens.click(bought, R.id.txtCtrl);
        // Tapping the control opens a filter popup; row 1 of its list selects the other lesson
        // set.
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickRow((ListView) filter.getContentView().findViewById(R.id.lViFilter), 1);
        waitForNewAdapter(grid, replays);
        // Taps the first lesson by building its row view and passing it to performItemClick.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        PublicClassLiveActivity live = nextWhenStarted(bought, PublicClassLiveActivity.class);
        Screens.waitForText(live, "初二数学：全等三角形");

        // Code 8050 must log the user out of both the app and the IM SDK and show the notice.
        ILiveLoginManager.getInstance().notifyForceOffline(8050, "kicked out");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MyApp.getInstance().getUserInfo());
        assertEquals("", TIMManager.getInstance().getLoginUser());
        Dialog notice = dialogWith(R.id.txtAlertTitle);
        assertEquals("下线通知", ((TextView) notice.findViewById(R.id.txtAlertTitle)).getText().toString());
        assertEquals("您的账号已在其他设备登录，请重新登录", ((TextView) notice.findViewById(R.id.txtAlertContent)).getText().toString());
        // Confirming the notice must start the login screen from the live class screen.
        notice.findViewById(R.id.btnAlertOk).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 28: an expired signature is told apart; other force-offline codes change nothing. */
    @Test
    public void expiredSignatureToldAndOtherCodesIgnored() {
        MainActivity main = Screens.startApp();
        BoughtLessonActivity bought = openBought(main);
        // Code 6208 must leave the user logged in and show no alert; the zero wait checks at once.
        ILiveLoginManager.getInstance().notifyForceOffline(6208, "other");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApp.getInstance().getUserInfo() != null);
        assertNull(dialogWithOrNull(R.id.txtAlertTitle, 0));
        // Code 8051 logs out like 8050 but with its own notice text.
        ILiveLoginManager.getInstance().notifyForceOffline(8051, "expired");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MyApp.getInstance().getUserInfo());
        Dialog notice = dialogWith(R.id.txtAlertTitle);
        assertEquals("登录已过期，请重新登录", ((TextView) notice.findViewById(R.id.txtAlertContent)).getText().toString());
        notice.findViewById(R.id.btnAlertOk).performClick();
        // Here the login screen is started from the bought-lessons screen, the one in front.
        assertEquals(LoginActivity.class.getName(), shadowOf(bought).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Job 28 (network notices) with job 26's mobile-data switch: a playing video stops with the
     * retry view when Wi-Fi is lost or only mobile data is left, and a retry on mobile data is
     * refused with a notice; once the switch allows mobile data, the video plays on.
     */
    @Test
    public void playerToldOfNetworkLossUnlessMobileDataAllowed() {
        // Every media source reports a 60000 ms duration and no preparation delay, so the player
        // can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        MainActivity main = Screens.startApp();
        network(true, true);
        BoughtLessonActivity bought = openBought(main);
        ((ViewPager) bought.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up in the bought screen's own fragments, since the other overload
        // only searches MainActivity.
        GridView grid = ((PullToRefreshGridView) fragmentView(bought.getSupportFragmentManager().getFragments(), VideoBoughtFragment.class)
                .findViewById(R.id.gViLessons)).getRefreshableView();
        waitForNewAdapter(grid, null);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        PlayVideoActivity player = nextWhenStarted(bought, PlayVideoActivity.class);
        View retry = player.findViewById(R.id.rltRetry);
        // On Wi-Fi the retry view must stay hidden.
        waitForRetry(retry, false);

        // Only mobile data left while the switch is off: playback stops and the retry view shows.
        network(false, true);
        waitForRetry(retry, true);
        // A retry on mobile data is refused with the toast, and the retry view stays.
        Screens.click(player, R.id.rltRetry);
        assertEquals("网络连接失败，请检查网络", Screens.latestToast());
        assertTrue(retry.isShown());
        network(true, true);
        waitForRetry(retry, false);
        // With no network at all the retry view must show as well.
        network(false, false);
        waitForRetry(retry, true);

        network(true, true);
        waitForRetry(retry, false);
        Screens.click(main, R.id.radioBtnMy);
        // Turns the mobile-data switch on in a new settings screen.
        Screens.click(openSetting(main), R.id.switchUnWifi);
        network(false, true);
        // No wait is needed, since network idles the main looper after its broadcast.
        assertFalse(retry.isShown());
    }

    /**
     * Taps the bought-lessons row, logs in, then taps again; Screens.next takes the screen started
     * after the second tap.
     */
    private static BoughtLessonActivity openBought(MainActivity main) {
        Screens.click(main, R.id.radioBtnMy);
        fragmentView(main, MyFragment.class).findViewById(R.id.rltBoughtLesson).performClick();
        Screens.logIn(main, "13800000001", "abc123");
        fragmentView(main, MyFragment.class).findViewById(R.id.rltBoughtLesson).performClick();
        return Screens.next(main, BoughtLessonActivity.class);
    }

    /** Screens.next once `from` has started the next screen (after a network reply). */
    private static <T extends Activity> T nextWhenStarted(final Activity from, Class<T> cls) {
        // peekNextStartedActivity leaves the intent in place, so Screens.next can still take it.
        Screens.waitUntil("next screen", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return Screens.next(from, cls);
    }

    /**
     * isShown is true only when the view and all its ancestors are visible and attached, so a
     * hidden parent counts as hidden.
     */
    private static void waitForRetry(final View retry, final boolean shown) {
        Screens.waitUntil("retry view " + (shown ? "shown" : "hidden"), 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return retry.isShown() == shown;
            }
        });
    }

    /**
     * With old null any non-empty adapter ends the wait; with the previous adapter it waits for a
     * different, non-empty one, compared by identity.
     */
    private static void waitForNewAdapter(final AbsListView list, final Object old) {
        Screens.waitUntil("a new list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter() != old && list.getAdapter().getCount() > 0;
            }
        });
    }

    /** Wi-Fi and mobile data as given (the active one Wi-Fi when both), announced as the system does. */
    private static void network(boolean wifi, boolean mobile) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager shadow = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Old networks are dropped first, so each call describes the whole state.
        shadow.clearAllNetworks();
        NetworkInfo active = null;
        // Mobile is added first and Wi-Fi after, so Wi-Fi overwrites active when both are up; with
        // neither, active stays null and no network is active.
        if (mobile) {
            active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
            shadow.addNetwork(ShadowNetwork.newInstance(1), active);
        }
        if (wifi) {
            active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadow.addNetwork(ShadowNetwork.newInstance(2), active);
        }
        shadow.setActiveNetworkInfo(active);
        // Broadcasts the change as the system would, then idles so registered receivers have run
        // before the caller checks.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The My tab must already be selected; otherwise fragmentView finds no MyFragment view and
     * throws.
     */
    private static SettingActivity openSetting(MainActivity main) {
        fragmentView(main, MyFragment.class).findViewById(R.id.rltSetting).performClick();
        return Screens.next(main, SettingActivity.class);
    }

    private static void send(ChatActivity chat, String text) {
        // Types into the input and taps send; blank text is passed through so the screen decides.
        Screens.type(chat, R.id.edtTxtInput, text);
        Screens.click(chat, R.id.btnSend);
    }

    private static void assertInstallerFor(File apk) {
        // getNextStartedActivity removes the intent it returns, so each call checks a newer start.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only the ending of the URI is checked, so any path before the file name is accepted.
        assertTrue(install.getData().toString(), install.getData().toString().endsWith("/" + apk.getName()));
    }

    /** The shown dialog holding the view, waiting for it up to 10 s. */
    private static Dialog dialogWith(int id) {
        Dialog dialog = dialogWithOrNull(id, 10000);
        if (dialog == null) {
            // The resource entry name gives a readable failure message instead of the raw id.
            throw new AssertionError("no dialog with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        }
        return dialog;
    }

    private static Dialog dialogWithOrNull(final int id, long waitMs) {
        // A timeout in Screens.waitUntil, caught here as an AssertionError, is turned into a null
        // result.
        try {
            Screens.waitUntil("a dialog", waitMs, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !dialogsWith(id).isEmpty();
                }
            });
        } catch (AssertionError e) {
            return null;
        }
        List<Dialog> dialogs = dialogsWith(id);
        // When several match, the last in getShownDialogs order is taken.
        return dialogs.get(dialogs.size() - 1);
    }

    /** The dialogs shown now that hold the view. */
    private static List<Dialog> dialogsWith(int id) {
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // isShowing is checked because getShownDialogs can still list dialogs since dismissed.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                found.add(dialog);
            }
        }
        return found;
    }

    private static View fragmentView(MainActivity main, Class<? extends Fragment> cls) {
        // Throws instead of returning null so a missing fragment fails the test at its name.
        View view = fragmentView(main.getSupportFragmentManager().getFragments(), cls);
        if (view == null) {
            throw new AssertionError("no " + cls.getSimpleName());
        }
        return view;
    }

    /**
     * Depth-first through child fragment managers; the first fragment of the class ends the
     * search, and its view is returned even if still null.
     */
    private static View fragmentView(List<Fragment> fragments, Class<? extends Fragment> cls) {
        for (Fragment fragment : fragments) {
            if (cls.isInstance(fragment)) {
                return fragment.getView();
            }
            View view = fragmentView(fragment.getChildFragmentManager().getFragments(), cls);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static void waitForRows(final ListView list, final int rows) {
        // Passes once the count reaches or exceeds rows, so later loads do not break the wait.
        Screens.waitUntil(rows + " rows", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= rows;
            }
        });
    }

    private static void clickRow(ListView list, int position) {
        // Builds the row view from the adapter and passes position and item id as a tap would,
        // then idles so the listener's work runs.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the text to a group chat of the logged-in user, as a live class's chat does; returns the message. */
    private static TIMMessage toGroup(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        // Sends through the IM SDK to the group conversation g3001, so it exists as a group
        // conversation of the logged-in user.
        TIMManager.getInstance().getConversation(TIMConversationType.Group, "g3001").sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }

            @Override
            public void onSuccess(TIMMessage sent) {
            }
        });
        // The message is returned so a test can also deliver it as a new-message notification.
        return message;
    }

    private static boolean listsGroup(ListView list) {
        // Looks at every adapter item; rows that are not Conversation objects are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Conversation && ((Conversation) row).getType() == TIMConversationType.Group) {
                return true;
            }
        }
        return false;
    }
}
