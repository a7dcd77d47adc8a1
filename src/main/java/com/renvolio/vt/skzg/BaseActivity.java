/*
 * Supplies every screen with a shared frame. onCreate inflates activity_base, binds the toolbar
 * and the three swappable areas, and puts the subclass layout inside fltContent. It then calls
 * initViews, setListeners, initData and setupViews in that order, so subclasses can use their own
 * views from initViews on. showContent, showNetError and showEmpty switch the content area: a true
 * call shows one area, hides the other two and dismisses the shared loading dialog that showBar
 * creates on demand. Lifecycle overrides register the activity with MyApp, report page start and
 * end to Baidu statistics, forward permission and activity results to an optional helper, and on
 * destroy cancel OkGo requests tagged with the class's simple name.
 */
package com.renvolio.vt.skzg;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renvolio.vt.skzg.activity.LoginActivity;
import com.renvolio.vt.skzg.bean.qcloud.UserInfo;
import com.renvolio.vt.skzg.presenters.RequestPermissionHelper;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.lzy.okgo.OkGo;

/**
 * Base for every screen: toolbar on top, then a content area that can switch between the child
 * layout, a network-error view and an empty view (same activity_base layout as BaseFragment).
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Root of the included toolbar layout; the other title views are looked up inside it, and
     * hiding it hides the whole bar.
     */
    private View includeToolbar;
    private Toolbar toolBar;
    private View titleCutLine;
    private ImageButton imgLeft;
    private ImageButton imgRight;
    private TextView txtTitle;
    private TextView txtTitleLeft;
    private TextView txtTitleRight;
    private FrameLayout fltContent;
    private View viewNetError;
    private View viewEmpty;
    private View viewChildContent;
    /**
     * Loading dialog, created by the first showBar call and reused after that; it is null until
     * then, so every close path checks it first.
     */
    private AlertWidget bar;
    /**
     * Optional; while it is null, permission and activity results go only to the superclass.
     */
    private RequestPermissionHelper requestPermissionHelper;

    /**
     * Set in every onResume and never cleared, so once true it stays true for the rest of the
     * activity's life.
     */
    private boolean isPrepared = false;//第一次onStart之后为true

    /**
     * 子类返回内容布局ID
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Called from onCreate after the child layout has been added, so findViewById already finds
     * the subclass's views here.
     */
    protected abstract void initViews();

    protected void setListeners() {
    }

    /**
     * Runs after setListeners and before setupViews; the subclasses shown set their title and fill
     * their adapters here.
     */
    protected abstract void initData();

    /**
     * 加载数据，子类自己调用；网络错误视图点击时调用loadData(false)
     */
    protected abstract void loadData(boolean isRefresh);

    /**
     * initData之后调用
     */
    protected void setupViews() {
    }

    /**
     * Read during onCreate before initViews runs: false hides the toolbar and switches to an
     * immersive status bar. An override therefore cannot rely on anything set in initViews or
     * initData.
     */
    public boolean isShowTitleInit() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
        setContentView(R.layout.activity_base);
        // Must follow setContentView, because bindBaseViews looks up views of activity_base and
        // would find none before it.
        bindBaseViews();
        // 不显示标题栏的页面自己画标题，内容延伸到状态栏下
        if (!isShowTitleInit())
            setImmersiveStatusBar(true);
        // 子内容布局放进fltContent，0表示没有
        int layoutId = getLayoutId();
        // A layoutId of 0 leaves fltContent empty, and getViewChildContent then returns null.
        if (layoutId != 0) {
            // Passing fltContent as parent with attachToRoot false applies the XML layout params
            // and returns the inflated view itself rather than the parent, so it can be kept in
            // viewChildContent.
            viewChildContent = LayoutInflater.from(this).inflate(layoutId, fltContent, false);
            fltContent.addView(viewChildContent);
        }
        // The order matters: listeners may use views bound in initViews, and setupViews is
        // documented to run after initData.
        initViews();
        setListeners();
        initData();
        setupViews();
    }

    private void bindBaseViews() {
        includeToolbar = findViewById(R.id.includeToolbar);
        toolBar = (Toolbar) includeToolbar.findViewById(R.id.toolBar);
        titleCutLine = includeToolbar.findViewById(R.id.titleCutLine);
        imgLeft = (ImageButton) includeToolbar.findViewById(R.id.imgLeft);
        imgRight = (ImageButton) includeToolbar.findViewById(R.id.imgRight);
        txtTitle = (TextView) includeToolbar.findViewById(R.id.txtTitle);
        txtTitleLeft = (TextView) includeToolbar.findViewById(R.id.txtTitleLeft);
        txtTitleRight = (TextView) includeToolbar.findViewById(R.id.txtTitleRight);
        fltContent = (FrameLayout) findViewById(R.id.fltContent);
        viewNetError = findViewById(R.id.viewNetError);
        // Tapping the error view retries with loadData(false), the same call as a first load.
        viewNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(false);
            }
        });
        viewEmpty = findViewById(R.id.viewEmpty);
        // Hides the toolbar from the start when the subclass draws its own title.
        includeToolbar.setVisibility(isShowTitleInit() ? View.VISIBLE : View.GONE);
    }

    protected View getViewChildContent() {
        return viewChildContent;
    }

    /**
     * 第一次加载
     */
    protected void loadInitialData() {
        loadData(false);
    }

    /**
     * 显示内容视图
     */
    protected void showContent(boolean isShow) {
        // Every state switch dismisses the loading dialog, so a request that ends in showContent,
        // showNetError or showEmpty does not also need closeBar.
        if (null != bar)
            bar.close();
        // Only the true branch calls the sibling methods, and it calls them with false, which only
        // hides; the mutual calls therefore stop after one level. Example: showContent(true) makes
        // fltContent visible, then hides viewNetError and viewEmpty.
        if (isShow) {
            fltContent.setVisibility(View.VISIBLE);
            showNetError(false);
            showEmpty(false);
        } else {
            fltContent.setVisibility(View.GONE);
        }
    }

    /**
     * 显示网络错误视图
     */
    protected void showNetError(boolean isShow) {
        if (null != bar)
            bar.close();
        if (isShow) {
            viewNetError.setVisibility(View.VISIBLE);
            showContent(false);
            showEmpty(false);
        } else {
            viewNetError.setVisibility(View.GONE);
        }
    }

    /**
     * 显示空视图
     */
    protected void showEmpty(boolean isShow) {
        if (null != bar)
            bar.close();
        if (isShow) {
            viewEmpty.setVisibility(View.VISIBLE);
            showContent(false);
            showNetError(false);
        } else {
            viewEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * 显示加载条
     */
    public void showBar() {
        // The isDialogShow check keeps repeated calls, for example from two requests started
        // together, from showing the dialog twice.
        if (null == bar)
            bar = new AlertWidget(this, true);
        if (!bar.isDialogShow())
            bar.showBar();
    }

    /**
     * 显示加载条（设置是否能取消）
     */
    public void showBar(boolean isCancelable) {
        if (null == bar)
            bar = new AlertWidget(this, true);
        // Cancelability is set on the shared dialog and stays in force for later calls to
        // showBar(), which do not reset it.
        bar.setCancelable(isCancelable);
        bar.setCanceledOnTouchOutside(isCancelable);
        if (!bar.isDialogShow())
            bar.showBar();
    }

    /**
     * 关闭加载条
     */
    public void closeBar() {
        if (null != bar)
            bar.close();
    }

    protected void setTitleText(@StringRes int strResId) {
        setTitleText(getString(strResId));
    }

    /**
     * Writes only the centre title; the side texts are set through their own setters.
     */
    protected void setTitleText(String title) {
        txtTitle.setText(title);
    }

    /**
     * 显示返回按钮，点击结束当前页面
     */
    protected void showBackImgLeft() {
        // The listener just finishes the screen; a subclass that needs other behaviour sets its
        // own listener on imgLeft.
        imgLeft.setVisibility(View.VISIBLE);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setImgLeftResource(@DrawableRes int drawableId) {
        imgLeft.setImageResource(drawableId);
        imgLeft.setVisibility(View.VISIBLE);
    }

    protected void setTitleLeftVisible(boolean isVisible) {
        txtTitleLeft.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    protected TextView getTitleRightView() {
        return txtTitleRight;
    }

    protected void setTitleRightText(@StringRes int strResId) {
        setTitleRightText(getString(strResId));
    }

    /**
     * Setting text also makes the right title visible, so callers need not call setRightVisible as
     * well.
     */
    protected void setTitleRightText(String text) {
        txtTitleRight.setText(text);
        setRightVisible(true);
    }

    protected void setRightVisible(boolean isVisible) {
        txtTitleRight.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置标题显示或隐藏
     */
    protected void setToolbarVisible(final boolean isVisible) {
        // The change runs in a posted Runnable, so it takes effect after the current message is
        // handled; reading the visibility straight after this call still gives the old value.
        includeToolbar.post(new Runnable() {
            @Override
            public void run() {
                includeToolbar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    protected void setTitleBarBackgroundColor(@ColorRes int color) {
        // The argument is a color resource id and is resolved here; a raw ARGB value passed in
        // would be read as a resource id.
        toolBar.setBackgroundColor(getResources().getColor(color));
    }

    public void isShowTitleCutLine(boolean isVisible) {
        titleCutLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置状态栏颜色（状态栏不再透明，内容在其下方）
     *
     * @param color 资源color.xml中的颜色
     */
    public void setStatusBarColor(@ColorRes int color) {
        // Any exception, such as an unknown color id, is printed and ignored, leaving the status
        // bar as it was.
        try {
            // Below Lollipop nothing happens, since the window API for status bar color starts
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Immersive layout is turned off first so that content starts below the now
                // colored status bar again.
                setImmersiveStatusBar(false);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getResources().getColor(color));//设置颜色
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 沉浸式状态栏：内容画到透明的状态栏下面
     */
    protected void setImmersiveStatusBar(boolean isImmersive) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // LAYOUT_FULLSCREEN lets content be laid out under the status bar, and LAYOUT_STABLE
            // keeps the insets fixed when system bars change.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (isImmersive) {
                // The current flags are ORed in here and masked out with & ~flags in the else
                // branch, so any other system UI flags are kept in both cases.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flags);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flags);
            }
        }
    }

    /**
     * 状态栏高度（px）
     */
    protected int getStatusBarHeight() {
        // Reads the framework dimension by name; when it is not found the id is 0 and the method
        // returns 0 instead of throwing.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 是否随传感器旋转，否则固定竖屏
     */
    protected void setRotatable(boolean isRotatable) {
        // UNSPECIFIED lets the system choose the orientation; otherwise the screen is locked to
        // portrait.
        setRequestedOrientation(isRotatable ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 是否登录，未登录时启动LoginActivity
     */
    public boolean isLogin() {
        // When no user is stored, this starts LoginActivity on top of the current screen without
        // finishing it, and returns false.
        boolean isLogin = false;
        if (MyApp.getInstance().getUserInfo() != null)
            isLogin = true;
        else
            startActivity(LoginActivity.class, null, false);
        return isLogin;
    }

    /**
     * 是否是老师
     */
    public boolean isTeacher() {
        UserInfo userInfo = MyApp.getInstance().getUserInfo();
        // True only when a user is stored and its role equals 1; with no user it returns false
        // and, unlike isLogin, opens no login screen.
        if (userInfo != null && 1 == userInfo.getRole())
            return true;
        return false;
    }

    /**
     * 启动指定Activity
     *
     * @param cls          需要启动的Activity
     * @param extras       传递的参数
     * @param finishCurrent 是否结束当前Activity
     */
    public void startActivity(Class<?> cls, Bundle extras, boolean finishCurrent) {
        Intent intent = new Intent(this, cls);
        if (null != extras)
            intent.putExtras(extras);
        startActivity(intent);
        // With finishCurrent true this screen leaves the back stack, so pressing back on the new
        // screen does not return here.
        if (finishCurrent)
            finish();
    }

    /**
     * 本页面网络请求的tag，onDestroy时按此取消
     */
    public String getRequestTag() {
        // One tag per activity class, its simple name; onDestroy cancels all requests sent with
        // this tag together.
        return getClass().getSimpleName();
    }

    /**
     * 取消执行中的请求
     */
    public void cancelByTag(String tag) {
        // A null tag does nothing.
        if (null != tag)
            OkGo.getInstance().cancelTag(tag);
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * 权限申请结果和从设置页返回都交给此helper
     */
    protected void setRequestPermissionHelper(RequestPermissionHelper requestPermissionHelper) {
        this.requestPermissionHelper = requestPermissionHelper;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Calls the superclass first so the framework's normal dispatch still happens; the helper
        // then receives every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != requestPermissionHelper)
            requestPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != requestPermissionHelper)
            requestPermissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 百度统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 第一次onStart之后才为true
        isPrepared = true;
        // The page name is the simple class name, the same name onPause passes to onPageEnd, so
        // each start is matched by an end.
        StatService.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // Cancels this screen's tagged requests and leaves MyApp's activity list before the
        // framework tears the activity down.
        cancelByTag(getRequestTag());
        MyApp.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
