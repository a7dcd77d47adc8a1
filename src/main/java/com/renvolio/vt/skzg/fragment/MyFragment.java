/*
 * Shows the personal tab: a user header, a set of menu rows that each open a screen, and extra
 * rows that only teachers see. The header and the role-dependent rows are drawn by two steps,
 * judgeLoginStatus then judgeRole, from the user that MyApp holds. onContentReady registers the
 * fragment on the default EventBus and runs both steps once. After that, login, logout and common
 * event code 3 re-run both steps, and a user-info change re-runs only the header step. onDestroy
 * unregisters the fragment from the bus.
 */
package com.renvolio.vt.skzg.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.ApplyReturnsActivity;
import com.renvolio.vt.skzg.activity.BoughtLessonActivity;
import com.renvolio.vt.skzg.activity.LoginActivity;
import com.renvolio.vt.skzg.activity.MyBillActivity;
import com.renvolio.vt.skzg.activity.MyDownloadDoneLessonActivity;
import com.renvolio.vt.skzg.activity.MyDownloadManagementActivity;
import com.renvolio.vt.skzg.activity.MyFavoriteActivity;
import com.renvolio.vt.skzg.activity.MyPurseActivity;
import com.renvolio.vt.skzg.activity.MyTimetableActivity;
import com.renvolio.vt.skzg.activity.PickCashRecordsActivity;
import com.renvolio.vt.skzg.activity.SettingActivity;
import com.renvolio.vt.skzg.activity.StudentWaitCommentLessonActivity;
import com.renvolio.vt.skzg.activity.TeacherWaitCommentLessonActivity;
import com.renvolio.vt.skzg.activity.UserInfoSettingActivity;
import com.renvolio.vt.skzg.activity.WaitConfirmReturnsActivity;
import com.renvolio.vt.skzg.bean.qcloud.UserInfo;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.event.CommonEvent;
import com.renvolio.vt.skzg.event.LoginEvent;
import com.renvolio.vt.skzg.event.LogoutEvent;
import com.renvolio.vt.skzg.event.UserInfoModifyEvent;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.view.shape_imgview.CustomShapeImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    // 个人信息模块
    private RelativeLayout rltUserInfo;         // 用户信息
    private CustomShapeImageView imgHead;       // 头像
    /**
     * Visible only while MyApp holds no user; judgeLoginStatus always toggles it opposite to
     * rltUserInfoView.
     */
    private Button btnLogin;                    // 登录

    /**
     * Holds the nickname and the id text; hidden while logged out.
     */
    private RelativeLayout rltUserInfoView;     // 用户信息视图
    private TextView txtNickname;               // 昵称
    private View lltRank;                       // 等级
    private ImageView imgLv;                    // 等级图标
    private TextView txtLv;                     // 等级

    private TextView txtIdentity;               // 身份

    // 学习
    private RelativeLayout rltMyTimetable;      // 我的课表
    private RelativeLayout rltWaitCommentLesson;// 待评论课程
    private RelativeLayout rltBoughtLesson;     // 已购课程
    private RelativeLayout rltMyFavorite;       // 我的收藏
    private RelativeLayout rltMyBill;           // 我的账单
    /**
     * This row and rltPickCashRecords are shown only for teachers; judgeRole sets their
     * visibility.
     */
    private RelativeLayout rltMyPurse;          // 我的钱包
    private RelativeLayout rltPickCashRecords;  // 提现记录
    private RelativeLayout rltApplyReturns;     // 申请退款
    private RelativeLayout rltSetting;          // 设置

    private RelativeLayout rltDownloadDoneLesson;       // 下载完成
    private RelativeLayout rltDownloadManagement;       // 下载管理

    /**
     * Created in onContentReady with this fragment and used to load the avatar; it stays null
     * until then, so judgeLoginStatus must not run earlier.
     */
    private ImageLoader imageLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initViews() {
        // Every lookup goes through getViewChildContent(); each cast throws ClassCastException if
        // the layout gives that id to a different widget type.
        rltUserInfo = (RelativeLayout) getViewChildContent().findViewById(R.id.rltUserInfo);
        imgHead = (CustomShapeImageView) getViewChildContent().findViewById(R.id.imgHead);
        btnLogin = (Button) getViewChildContent().findViewById(R.id.btnLogin);

        rltUserInfoView = (RelativeLayout) getViewChildContent().findViewById(R.id.rltUserInfoView);
        txtNickname = (TextView) getViewChildContent().findViewById(R.id.txtNickname);
        // Kept as a plain View, so any container type works for this id in the layout.
        lltRank = getViewChildContent().findViewById(R.id.lltRank);
        imgLv = (ImageView) getViewChildContent().findViewById(R.id.imgLv);
        txtLv = (TextView) getViewChildContent().findViewById(R.id.txtLv);

        txtIdentity = (TextView) getViewChildContent().findViewById(R.id.txtIdentity);

        rltMyTimetable = (RelativeLayout) getViewChildContent().findViewById(R.id.rltMyTimetable);
        rltWaitCommentLesson = (RelativeLayout) getViewChildContent().findViewById(R.id.rltWaitCommentLesson);
        rltBoughtLesson = (RelativeLayout) getViewChildContent().findViewById(R.id.rltBoughtLesson);
        rltMyFavorite = (RelativeLayout) getViewChildContent().findViewById(R.id.rltMyFavorite);
        rltMyBill = (RelativeLayout) getViewChildContent().findViewById(R.id.rltMyBill);
        rltMyPurse = (RelativeLayout) getViewChildContent().findViewById(R.id.rltMyPurse);
        rltPickCashRecords = (RelativeLayout) getViewChildContent().findViewById(R.id.rltPickCashRecords);
        rltApplyReturns = (RelativeLayout) getViewChildContent().findViewById(R.id.rltApplyReturns);
        rltSetting = (RelativeLayout) getViewChildContent().findViewById(R.id.rltSetting);

        rltDownloadDoneLesson = (RelativeLayout) getViewChildContent().findViewById(R.id.rltDownloadDoneLesson);
        rltDownloadManagement = (RelativeLayout) getViewChildContent().findViewById(R.id.rltDownloadManagement);
    }

    @Override
    protected void initData() {
        rltWaitCommentLesson.setOnClickListener(this);
        // This row has no field: its listener is attached through a direct lookup, and onClick
        // matches it only by id.
        getViewChildContent().findViewById(R.id.rltWaitConfirmReturns).setOnClickListener(this);
        rltMyTimetable.setOnClickListener(this);
        rltBoughtLesson.setOnClickListener(this);
        rltMyFavorite.setOnClickListener(this);
        rltMyBill.setOnClickListener(this);
        rltMyPurse.setOnClickListener(this);
        rltPickCashRecords.setOnClickListener(this);
        rltApplyReturns.setOnClickListener(this);
        rltUserInfo.setOnClickListener(this);
        rltSetting.setOnClickListener(this);
        // All rows share this fragment as their listener, and onClick dispatches on the view id. A
        // new row therefore needs a listener here and a case there.
        btnLogin.setOnClickListener(this);

        rltDownloadDoneLesson.setOnClickListener(this);
        rltDownloadManagement.setOnClickListener(this);
    }

    @Override
    protected void onContentReady() {
        // Must exist before the first judgeLoginStatus below, which passes the avatar to it.
        imageLoader = new ImageLoader(this);

        // Pairs with the unregister in onDestroy. Events posted before this call are not received,
        // so the two render steps below draw the current state directly.
        EventBus.getDefault().register(this);

        setTitle(R.string.txt_my);

        judgeLoginStatus();
        judgeRole();
    }

    /**
     * 判断登录状态
     */
    private void judgeLoginStatus() {
        // A null user means logged out. When logged in, the nickname and id texts are written, the
        // info group is shown, the avatar is loaded, and the login button is hidden. When logged
        // out, the avatar falls back to the default image, the info group is hidden, and the login
        // button is shown.
        if (MyApp.getInstance().getUserInfo() != null) {
            UserInfo userInfo = MyApp.getInstance().getUserInfo();
            // 昵称
            TextViewWriterUtil.writeValue(txtNickname, "用户昵称：" + userInfo.getNickname());
            // Example: a user whose id is 1024 is shown as "NO.1024".
            TextViewWriterUtil.writeValue(txtIdentity, "NO." + userInfo.getId());

            rltUserInfoView.setVisibility(View.VISIBLE);
            // 加载头像

            imageLoader.loadHeadPortrait(imgHead, userInfo.getAvatar(), userInfo.getSignature());

            btnLogin.setVisibility(View.GONE);
        } else {
            // Resets the image so that a previous user's avatar does not stay on screen after
            // logout.
            imgHead.setImageResource(R.mipmap.head_portrait_unlogin_default);
            rltUserInfoView.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏控制项
     */
    private void hideCtrlItems() {

    }

    /**
     * 判断角色
     */
    private void judgeRole() {
        hideCtrlItems();

        // Both branches set visibility explicitly, so when the user changes from teacher to
        // student or logs out, rows shown earlier are hidden again.
        if (isTeacher()) {
            // 我的钱包
            rltMyPurse.setVisibility(View.VISIBLE);
            // 提现记录
            rltPickCashRecords.setVisibility(View.VISIBLE);
        } else {
            // 我的钱包
            rltMyPurse.setVisibility(View.GONE);
            // 提现记录
            rltPickCashRecords.setVisibility(View.GONE);
        }
    }

    @Override
    protected void reload(boolean isRefresh) {

    }

    /**
     * Taps fall into three groups. Login, the two download rows and settings open without any
     * check. The user-info row opens only when MyApp holds a user. Every other row opens only when
     * isLogin() returns true. No extras are passed to any of these screens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // 登录
                startActivity(LoginActivity.class, null, false);

                break;

            // This row checks MyApp's user directly instead of calling isLogin(); with no user,
            // the tap does nothing.
            case R.id.rltUserInfo:
                // 个人信息
                if (MyApp.getInstance().getUserInfo() != null) {
                    startActivity(UserInfoSettingActivity.class, null, false);
                }

                break;

            case R.id.rltMyTimetable:
                // 我的课表
                if (isLogin()) {
                    startActivity(MyTimetableActivity.class, null, false);
                }
                break;

            case R.id.rltWaitConfirmReturns:
                // 待确认退款
                if (isLogin()) {
                    startActivity(WaitConfirmReturnsActivity.class, null, false);
                }
                break;

            case R.id.rltWaitCommentLesson:
                // 待评课程
                if (isLogin()) {
                    // The same row opens a different screen depending on isTeacher().
                    if (isTeacher()) {
                        startActivity(TeacherWaitCommentLessonActivity.class, null, false);
                    } else {
                        startActivity(StudentWaitCommentLessonActivity.class, null, false);
                    }
                }
                break;

            // This row and the next one have no login check, so downloads can be reached while
            // logged out.
            case R.id.rltDownloadManagement:
                // 下载管理
                startActivity(MyDownloadManagementActivity.class, null, false);
                break;

            case R.id.rltDownloadDoneLesson:
                // 下载完成
                startActivity(MyDownloadDoneLessonActivity.class, null, false);
                break;

            case R.id.rltBoughtLesson:
                // 已购课程
                if (isLogin()) {
                    startActivity(BoughtLessonActivity.class, null, false);
                }
                break;

            case R.id.rltMyFavorite:
                // 我的收藏
                if (isLogin()) {
                    startActivity(MyFavoriteActivity.class, null, false);
                }
                break;

            case R.id.rltMyBill:
                // 我的账单
                if (isLogin()) {
                    startActivity(MyBillActivity.class, null, false);
                }
                break;

            case R.id.rltMyPurse:
                // 我的钱包
                if (isLogin()) {
                    startActivity(MyPurseActivity.class, null, false);
                }
                break;

            case R.id.rltPickCashRecords:
                // 提现记录
                if (isLogin()) {
                    startActivity(PickCashRecordsActivity.class, null, false);
                }
                break;

            case R.id.rltApplyReturns:
                // 申请退款
                if (isLogin()) {
                    startActivity(ApplyReturnsActivity.class, null, false);
                }
                break;

            case R.id.rltSetting:
                // 设置
                startActivity(SettingActivity.class, null, false);
                break;

            default:
                break;
        }
    }


    @Subscribe
    public void onCommonEvent(CommonEvent commonEvent) {
        // Only event code 3 triggers a redraw; every other code falls to default and is ignored.
        switch (commonEvent.getEvent()) {
            case 3:
                judgeLoginStatus();
                judgeRole();

                break;

            default:
                break;
        }
    }

    /**
     * 登陆事件
     * @param loginEvent
     */
    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        // Login and logout both re-run the role step too, because the teacher-only rows depend on
        // which user is current.
        judgeLoginStatus();
        judgeRole();
    }

    /**
     * 登出事件
     * @param logoutEvent
     */
    @Subscribe
    public void onLogoutEvent(LogoutEvent logoutEvent) {
        judgeLoginStatus();
        judgeRole();
    }

    /**
     * 用户信息修改事件
     * @param userInfoModifyEvent
     */
    @Subscribe
    public void onUserInfoModifyEvent(UserInfoModifyEvent userInfoModifyEvent) {
        // Only the header is redrawn; the teacher-only rows keep their current visibility.
        judgeLoginStatus();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without this call, the default bus keeps a strong reference to the destroyed fragment
        // and keeps calling its subscribers.
        EventBus.getDefault().unregister(this);
    }
}
