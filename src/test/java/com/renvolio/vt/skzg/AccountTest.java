/*
 * Robolectric tests walk the account screens end to end: logging in and out, WeChat and QQ
 * sign-in, registration, password recovery and change, phone rebinding and profile edits. Each
 * test opens the app on the My tab, then types and taps through activities with the Screens
 * helpers. It polls for asynchronous outcomes such as toasts, newly started activities and closing
 * screens. Results are checked in the app's in-memory user and in records of the StubServer store,
 * which also supplies the SMS codes the tests type. The WeChat error code and Screens state are
 * reset after each test.
 */
package com.renvolio.vt.skzg;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvolio.vt.skzg.activity.ChooseCityActivity;
import com.renvolio.vt.skzg.activity.ChooseDistrictActivity;
import com.renvolio.vt.skzg.activity.ChooseGradeActivity;
import com.renvolio.vt.skzg.activity.ChooseHeadPortraitActivity;
import com.renvolio.vt.skzg.activity.ChooseProvinceActivity;
import com.renvolio.vt.skzg.activity.ChooseRoleActivity;
import com.renvolio.vt.skzg.activity.FindPasswordStepOneActivity;
import com.renvolio.vt.skzg.activity.FindPasswordStepTwoActivity;
import com.renvolio.vt.skzg.activity.LoginActivity;
import com.renvolio.vt.skzg.activity.MainActivity;
import com.renvolio.vt.skzg.activity.ModifyBindPhoneStepOneActivity;
import com.renvolio.vt.skzg.activity.ModifyBindPhoneStepTwoActivity;
import com.renvolio.vt.skzg.activity.ModifyLoginPasswordActivity;
import com.renvolio.vt.skzg.activity.PerfectUserInformationActivity;
import com.renvolio.vt.skzg.activity.RegisterActivity;
import com.renvolio.vt.skzg.activity.SettingActivity;
import com.renvolio.vt.skzg.activity.ThirdIdRegisterActivity;
import com.renvolio.vt.skzg.activity.UserInfoActivity;
import com.renvolio.vt.skzg.activity.UserInfoSettingActivity;
import com.renvolio.vt.skzg.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3-7: log in and out, QQ/WeChat login, register, password and phone, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void tearDown() {
        // Runs after every test, failed or not, so no test inherits another's WeChat answer or
        // screen state.
        WXAPIFactory.setTestAuthErrCode(null);
        Screens.cleanUp();
    }

    @Test
    public void logInFromMyTabAndLogOutInSettings() {
        MainActivity main = myTab();
        Screens.click(main, R.id.btnLogin);
        LoginActivity login = Screens.next(main, LoginActivity.class);
        Screens.type(login, R.id.edtTxtPhone, "13800000001");
        Screens.click(login, R.id.btnLogin);
        // An empty password is rejected before any request, so the toast is read at once; the
        // wrong password below needs the server's reply and is waited for.
        assertEquals("请输入密码", Screens.latestToast());
        Screens.type(login, R.id.edtTxtPwd, "abc999");
        Screens.click(login, R.id.btnLogin);
        waitForToast("用户名或密码错误");
        // A rejected login leaves no user in the app.
        assertNull(MyApp.getInstance().getUserInfo());
        Screens.type(login, R.id.edtTxtPwd, "abc123");
        Screens.click(login, R.id.btnLogin);
        waitFinished(login);
        assertEquals("1001", MyApp.getInstance().getUserInfo().getId());
        assertTrue(MyApp.getInstance().isIMLogin());
        Screens.waitForText(main, "用户昵称：小明");
        // The login button hides once a user is logged in and shows again after logout.
        assertFalse(main.findViewById(R.id.btnLogin).isShown());

        logOut(main);
        assertNull(MyApp.getInstance().getUserInfo());
        assertFalse(MyApp.getInstance().isIMLogin());
        assertTrue(main.findViewById(R.id.btnLogin).isShown());
        assertFalse(Screens.texts(main).contains("用户昵称：小明"));
    }

    @Test
    public void weChatIdBindsToRegisteredPhoneThenLogsStraightIn() {
        installWeChat();
        MainActivity main = myTab();
        LoginActivity login = openLogin(main);
        // The first WeChat sign-in leads to the screen that binds the WeChat id to a phone.
        ThirdIdRegisterActivity third = weChat(login, ThirdIdRegisterActivity.class);
        Screens.type(third, R.id.edtTxtPhone, "13800000002");
        Screens.click(third, R.id.btnGetVerificationCode);
        Screens.type(third, R.id.edtTxtVerificationCode, smsCode("13800000002"));
        Screens.type(third, R.id.edtTxtPwd, "abc123");
        Screens.click(third, R.id.btnSubmit);
        // The phone already has an account: after this toast the dialog is confirmed and the bind
        // screen closes with that account logged in.
        waitForToast("该手机号已注册");
        okDialog();
        waitFinished(third);
        assertEquals("1002", MyApp.getInstance().getUserInfo().getId());
        Screens.waitForText(main, "用户昵称：小红");

        logOut(main);
        login = openLogin(main);
        // Once bound, the same WeChat id logs straight in: no new screen opens and the login
        // screen closes.
        assertNull(weChat(login, null));
        assertEquals("1002", MyApp.getInstance().getUserInfo().getId());
    }

    @Test
    public void registerWithRoleCodeAndProfileLogsIn() {
        MainActivity main = myTab();
        LoginActivity login = openLogin(main);
        Screens.click(login, R.id.txtNoAccount);
        ChooseRoleActivity role = Screens.next(login, ChooseRoleActivity.class);
        Screens.click(role, R.id.txtTitleRight);
        // Continuing without a role is refused with a toast.
        assertEquals("请选择角色！", Screens.latestToast());
        Screens.click(role, R.id.radioBtnStudent);
        Screens.click(role, R.id.txtTitleRight);
        RegisterActivity register = Screens.next(role, RegisterActivity.class);
        Screens.type(register, R.id.edtTxtNewPhone, "13700000021");
        Screens.click(register, R.id.btnGetVerificationCode);
        String code = smsCode("13700000021");
        // A wrong code goes first, so the server's rejection is checked before the real code is
        // used.
        Screens.type(register, R.id.edtTxtVerificationCode, wrong(code));
        // This password has 16 characters, one over the 15 allowed; the later pass123 has 7.
        Screens.type(register, R.id.edtTxtPwd, "pass123456789012");
        Screens.click(register, R.id.btnSubmit);
        // showedToast matches any toast shown so far, not only the latest.
        assertTrue(ShadowToast.showedToast("请输入6到15位登录密码"));
        Screens.type(register, R.id.edtTxtPwd, "pass123");
        Screens.click(register, R.id.btnSubmit);
        waitForToast("验证码错误");
        Screens.type(register, R.id.edtTxtVerificationCode, code);
        // the password and code go out encrypted
        Screens.cleartext(false);
        Screens.click(register, R.id.btnSubmit);
        // The profile screen opens only once the server answers, so the test waits for it to
        // start.
        PerfectUserInformationActivity perfect = nextWhenStarted(register, PerfectUserInformationActivity.class);
        // Cleartext is off only for the submit whose request carries the password and code.
        Screens.cleartext(true);
        Screens.type(perfect, R.id.edtTxtNickname, "新同学小林");
        Screens.click(perfect, R.id.txtGrade);
        pick(Screens.next(perfect, ChooseGradeActivity.class), "初三");
        Screens.click(perfect, R.id.btnSubmit);
        waitFinished(perfect);
        assertEquals("初三", MyApp.getInstance().getUserInfo().getGrade());
        Screens.waitForText(main, "用户昵称：新同学小林");
        // Role 0 is the value expected for the student choice made at the start.
        assertEquals(0, MyApp.getInstance().getUserInfo().getRole());
        // The new account's password is not kept in the app's stored user data.
        assertFalse(storesPassword());
        // the new id (also the IM id) is no teacher's
        assertNull(StubServer.start().store().first("teachers", "user_id", MyApp.getInstance().getUserInfo().getId()));
    }

    @Test
    public void recoverPasswordChangeItAndChangeThePhone() {
        MainActivity main = myTab();
        LoginActivity login = openLogin(main);
        Screens.click(login, R.id.txtForgetPwd);
        FindPasswordStepOneActivity one = Screens.next(login, FindPasswordStepOneActivity.class);
        Screens.type(one, R.id.edtTxtPhone, "13800000001");
        Screens.click(one, R.id.btnGetVerificationCode);
        Screens.type(one, R.id.edtTxtVerificationCode, smsCode("13800000001"));
        Screens.click(one, R.id.btnSubmit);
        // Step two opens only after the server accepts the phone and code.
        FindPasswordStepTwoActivity two = nextWhenStarted(one, FindPasswordStepTwoActivity.class);
        Screens.type(two, R.id.edtTxtPwd, "new456");
        Screens.type(two, R.id.edtTxtPwdAgain, "new456");
        Screens.click(two, R.id.btnSubmit);
        waitFinished(two);
        // The login screen stays open under the recovery screens, so the new password is used on
        // it directly.
        logInHere(login, "13800000001", "new456");

        UserInfoSettingActivity settings = userInfoSetting(main);
        Screens.click(settings, R.id.rltLoginPwd);
        ModifyLoginPasswordActivity pwd = Screens.next(settings, ModifyLoginPasswordActivity.class);
        Screens.type(pwd, R.id.edtTxtOldPwd, "abc123");
        Screens.type(pwd, R.id.edtTxtPwd, "new789");
        Screens.type(pwd, R.id.edtTxtPwdAgain, "new789");
        Screens.click(pwd, R.id.btnSubmit);
        // After the reset, the original password is no longer valid as the old one.
        waitForToast("原密码错误");
        Screens.type(pwd, R.id.edtTxtOldPwd, "new456");
        Screens.click(pwd, R.id.btnSubmit);
        waitFinished(pwd);
        // The server record now holds the changed password.
        assertEquals("new789", Store.str(user("1001"), "password"));

        // The shown phone keeps the first three and last four digits and masks the middle four.
        assertEquals("138****0001", ((TextView) settings.findViewById(R.id.txtPhone)).getText().toString());
        changePhone(settings, "13800000001", "13700000031");
        assertEquals("137****0031", ((TextView) settings.findViewById(R.id.txtPhone)).getText().toString());
        assertEquals("13700000031", Store.str(user("1001"), "mobile"));
    }

    @Test
    public void profileNicknameGradeRegionAndAvatar() {
        MainActivity main = myTab();
        // openLoginFrom hands back the main activity itself after tapping login, and that is what
        // Screens.logIn is given.
        Screens.logIn(openLoginFrom(main), "13800000001", "abc123");
        UserInfoSettingActivity settings = userInfoSetting(main);
        Screens.click(settings, R.id.rltUserInfo);
        UserInfoActivity info = Screens.next(settings, UserInfoActivity.class);
        Screens.type(info, R.id.edtTxtNickname, "小明同学");
        Screens.click(info, R.id.txtGrade);
        pick(Screens.next(info, ChooseGradeActivity.class), "高二");
        Screens.click(info, R.id.txtCity);
        ChooseProvinceActivity province = Screens.next(info, ChooseProvinceActivity.class);
        // Province, city and district are separate screens, each opened by picking in the previous
        // one.
        pick(province, "广东省");
        ChooseCityActivity city = Screens.next(province, ChooseCityActivity.class);
        pick(city, "深圳市");
        ChooseDistrictActivity district = Screens.next(city, ChooseDistrictActivity.class);
        pick(district, "南山区");
        Screens.cleartext(false);
        Screens.click(info, R.id.btnSubmit);
        waitFinished(info);
        Screens.cleartext(true);
        Screens.waitForText(settings, "小明同学");
        Screens.waitForText(main, "用户昵称：小明同学");
        JsonObject user = user("1001");
        assertEquals("高二", Store.str(user, "grade"));
        // The region is stored as the three names joined with no separator.
        assertEquals("广东省深圳市南山区", Store.str(user, "addr"));

        Screens.click(settings, R.id.rltHeadPortrait);
        ChooseHeadPortraitActivity head = Screens.next(settings, ChooseHeadPortraitActivity.class);
        Screens.click(head, R.id.btnSure);
        // Confirming before choosing an avatar is refused with a toast.
        assertEquals("请选择头像！", Screens.latestToast());
        AdapterView<?> grid = (AdapterView<?>) head.findViewById(R.id.gridViewHeadPortrait);
        // Clicks the third cell, position 2 with id 2; the stored file name below numbers it 3.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Screens.click(head, R.id.btnSure);
        waitFinished(head);
        assertEquals("headportrait_3.png", Store.str(user("1001"), "avatar_pic"));
    }

    // ---- rules and error paths ----

    @Test
    public void qqIdRegistersNewPhoneAfterWrongCodeThenLogsStraightIn() {
        MainActivity main = myTab();
        LoginActivity login = openLogin(main);
        Screens.click(login, R.id.imgQQ);
        // The bind screen starts after an asynchronous step, so the test waits for it; no package
        // setup is done for QQ.
        ThirdIdRegisterActivity third = nextWhenStarted(login, ThirdIdRegisterActivity.class);
        Screens.type(third, R.id.edtTxtPhone, "13700000041");
        Screens.click(third, R.id.btnGetVerificationCode);
        String code = smsCode("13700000041");
        Screens.type(third, R.id.edtTxtVerificationCode, wrong(code));
        Screens.type(third, R.id.edtTxtPwd, "qq1234");
        Screens.click(third, R.id.btnSubmit);
        waitForToast("验证码错误");
        Screens.type(third, R.id.edtTxtVerificationCode, code);
        Screens.cleartext(false);
        Screens.click(third, R.id.btnSubmit);
        PerfectUserInformationActivity perfect = nextWhenStarted(third, PerfectUserInformationActivity.class);
        Screens.cleartext(true);
        Screens.type(perfect, R.id.edtTxtNickname, "企鹅用户");
        Screens.click(perfect, R.id.btnSubmit);
        waitFinished(perfect);
        String id = MyApp.getInstance().getUserInfo().getId();
        assertEquals("13700000041", MyApp.getInstance().getUserInfo().getPhone());
        // QQ registration also leaves no password in the stored user data.
        assertFalse(storesPassword());

        logOut(main);
        login = openLogin(main);
        Screens.click(login, R.id.imgQQ);
        // The second QQ sign-in closes the login screen with the same account as before.
        waitFinished(login);
        assertEquals(id, MyApp.getInstance().getUserInfo().getId());
    }

    @Test
    public void weChatCancelStaysOnLoginLoggedOut() {
        installWeChat();
        // Set before the tap so the WeChat answer carries the user-cancel code.
        WXAPIFactory.setTestAuthErrCode(BaseResp.ErrCode.ERR_USER_CANCEL);
        LoginActivity login = openLogin(myTab());
        Screens.click(login, R.id.imgWeChat);
        // Building the activity from the started intent lets it handle the answer and finish.
        WXEntryActivity entry = fromApp(WXEntryActivity.class);
        assertTrue(entry.isFinishing());
        assertEquals("用户已取消", Screens.latestToast());
        assertFalse(login.isFinishing());
        assertNull(MyApp.getInstance().getUserInfo());
    }

    @Test
    public void secondPhoneChangeSendsTheNewStoredPhone() {
        MainActivity main = myTab();
        Screens.logIn(openLoginFrom(main), "13800000002", "abc123");
        UserInfoSettingActivity settings = userInfoSetting(main);
        // The second change verifies the phone stored by the first, so its step one uses the code
        // sent to that phone.
        changePhone(settings, "13800000002", "13700000051");
        changePhone(settings, "13700000051", "13700000052");
        assertEquals("13700000052", Store.str(user("1002"), "mobile"));
        // Both the server record and the app's own user carry the last phone.
        assertEquals("13700000052", MyApp.getInstance().getUserInfo().getPhone());
    }

    // ---- helpers ----

    private static MainActivity myTab() {
        // Every test starts here: the app's main screen switched to the My tab.
        MainActivity main = Screens.startApp();
        Screens.click(main, R.id.radioBtnMy);
        return main;
    }

    /**
     * Returns the main activity itself rather than the login screen it starts.
     */
    private static Activity openLoginFrom(MainActivity main) {
        Screens.click(main, R.id.btnLogin);
        return main;
    }

    private static LoginActivity openLogin(MainActivity main) {
        Screens.click(main, R.id.btnLogin);
        return Screens.next(main, LoginActivity.class);
    }

    private static void logInHere(LoginActivity login, String phone, String password) {
        Screens.type(login, R.id.edtTxtPhone, phone);
        Screens.type(login, R.id.edtTxtPwd, password);
        Screens.click(login, R.id.btnLogin);
        waitFinished(login);
    }

    private static void logOut(MainActivity main) {
        Screens.click(main, R.id.rltSetting);
        SettingActivity setting = Screens.next(main, SettingActivity.class);
        Screens.click(setting, R.id.btnLogout);
        // Logging out asks for confirmation in a dialog before the settings screen closes.
        okDialog();
        waitFinished(setting);
    }

    private static UserInfoSettingActivity userInfoSetting(MainActivity main) {
        Screens.click(main, R.id.rltUserInfo);
        return Screens.next(main, UserInfoSettingActivity.class);
    }

    /** Both steps of the bound-phone change, each with the code the stand-in texted. */
    private static void changePhone(UserInfoSettingActivity settings, String oldPhone, String newPhone) {
        Screens.click(settings, R.id.rltPhone);
        ModifyBindPhoneStepOneActivity one = Screens.next(settings, ModifyBindPhoneStepOneActivity.class);
        // Step one texts the current phone, so no phone is typed there.
        Screens.click(one, R.id.btnGetVerificationCode);
        Screens.type(one, R.id.edtTxtVerificationCode, smsCode(oldPhone));
        Screens.click(one, R.id.btnSubmit);
        ModifyBindPhoneStepTwoActivity two = nextWhenStarted(one, ModifyBindPhoneStepTwoActivity.class);
        Screens.type(two, R.id.edtTxtNewPhone, newPhone);
        Screens.click(two, R.id.btnGetVerificationCode);
        Screens.type(two, R.id.edtTxtVerificationCode, smsCode(newPhone));
        Screens.click(two, R.id.btnSubmit);
        waitFinished(two);
    }

    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        // Only the package name is set; that is enough for the shadow package manager to list it
        // as installed.
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * Taps WeChat on the login screen; WeChat answers through WXEntryActivity. Returns the screen the
     * login then opens, or null (cls null) when the login screen closes with the user logged in.
     */
    private static <T extends Activity> T weChat(LoginActivity login, Class<T> cls) {
        Screens.click(login, R.id.imgWeChat);
        // Asserts that the application then started WXEntryActivity, and runs it so the WeChat
        // answer is delivered.
        fromApp(WXEntryActivity.class);
        if (cls == null) {
            waitFinished(login);
            return null;
        }
        return nextWhenStarted(login, cls);
    }

    /** Builds the activity last started from the application context (as the SDK stand-ins do). */
    private static <T extends Activity> T fromApp(Class<T> cls) {
        // The intent is read from the application's queue, not the login screen's, because it was
        // started from the application context.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume with that intent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <T extends Activity> T nextWhenStarted(final Activity from, Class<T> cls) {
        Screens.waitUntil(cls.getSimpleName() + " to start", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued so Screens.next can still take it.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return Screens.next(from, cls);
    }

    /** Taps the row of the chooser's list that shows the text, once the list has loaded. */
    private static void pick(Activity chooser, String text) {
        // Waiting for the text covers lists filled after an asynchronous load.
        Screens.waitForText(chooser, text);
        AdapterView<?> list = (AdapterView<?>) chooser.findViewById(R.id.lViChoose);
        // Only rows currently laid out as children are searched, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (rowShows(row, text)) {
                // The child index can differ from the adapter position once the list is scrolled,
                // so the list is asked for the position.
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                // Running the main looper lets work posted by the click, such as starting the next
                // chooser, happen before returning.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean rowShows(View row, String text) {
        if (row instanceof TextView) {
            // A row matches when one of its TextViews shows exactly the text, ignoring surrounding
            // spaces.
            return text.equals(((TextView) row).getText().toString().trim());
        }
        if (row instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (rowShows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void okDialog() {
        // Confirms the most recently shown dialog through its OK button and runs the posted work.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertOk).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The code the stand-in texted to the phone (its SMS inbox), once the request has arrived. */
    private static String smsCode(final String phone) {
        Screens.waitUntil("SMS to " + phone, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The code request reaches the server asynchronously, so the store is polled until
                // a record for this phone exists.
                return StubServer.start().store().first("sms_codes", "mobile", phone) != null;
            }
        });
        return Store.str(StubServer.start().store().first("sms_codes", "mobile", phone), "code");
    }

    private static String wrong(String code) {
        // Changes only the first digit, adding one and turning 9 into 0, so the result always
        // differs: 4821 becomes 5821, and 9821 becomes 0821.
        return code.charAt(0) == '9' ? "0" + code.substring(1) : (char) (code.charAt(0) + 1) + code.substring(1);
    }

    private static JsonObject user(String userId) {
        return StubServer.start().store().first("users", "user_id", userId);
    }

    private static void waitForToast(final String text) {
        Screens.waitUntil("toast " + text, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts; if a matching toast is followed by another, the
                // wait goes on.
                return text.equals(Screens.latestToast());
            }
        });
    }

    private static void waitFinished(final Activity activity) {
        Screens.waitUntil(activity.getClass().getSimpleName() + " to close", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isFinishing turns true once the activity calls finish.
                return activity.isFinishing();
            }
        });
    }

    /** Whether the app keeps a password in its stored user data. */
    private static boolean storesPassword() {
        // Looks for a password key in the user_info preferences file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).contains("password");
    }
}
