/*
 * Wraps each subclass layout in a shared shell with a toolbar, a content frame, a network-error
 * view and an empty view. onCreateView inflates the shell once, binds its views and adds the
 * subclass layout. It then calls initViews and initData. A layout listener later calls
 * onContentReady and marks the fragment prepared; only after that do visibility hints reach
 * onVisible and onInvisible. The show methods keep the content, error and empty views mutually
 * exclusive and close the loading bar, and the login checks read the user held by MyApp.
 */
package com.renvolio.vt.skzg;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renvolio.vt.skzg.activity.LoginActivity;
import com.renvolio.vt.skzg.bean.qcloud.UserInfo;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.lzy.okgo.OkGo;

public abstract class BaseFragment extends Fragment {

    /**
     * The inflated shell, kept across view recreation; once it is non-null, onCreateView returns
     * it without inflating or initializing again.
     */
    private View rootView;
    private View includeToolbar;
    public TextView txtTitleLeft;
    public TextView txtTitleRight;
    private FrameLayout fltContent;
    private View viewNetError;
    private View viewEmpty;
    private View viewChildContent;
    /**
     * The loading dialog, created lazily by showBar and closed by every show method, by closeBar
     * and by onDestroyView.
     */
    private AlertWidget bar;
    private ImageButton imgLeft;
    private ImageButton imgRight;
    private TextView txtTitle;
    private String title;
    /**
     * The host activity, captured in onCreateView; startActivity and setStatusBarColor use it, so
     * they depend on onCreateView having run first.
     */
    private AppCompatActivity activity;
    private View titleCutLine;
    private Toolbar toolBar;

    private boolean isPrepared = false;//一个标志位，代表View已经初始化完毕。
    private boolean isFirstLoad = true;//是否第一次加载。

    /**
     * Builds the fragment by reflection, so the subclass needs an accessible no-argument
     * constructor. Any failure prints the stack trace and returns null. The bundle may be null.
     */
    public static <T extends BaseFragment> T getInstance(Class<T> baseFragmentClass, @Nullable Bundle bundle) {

        T baseFragment = null;
        try {
            baseFragment = baseFragmentClass.newInstance();
            baseFragment.setArguments(bundle);
        } catch (Exception e) {
            e.printStackTrace();
            baseFragment = null;
        }

        return baseFragment;
    }

    public static <T extends BaseFragment> T getInstance(Class<T> baseFragmentClass) {

        return getInstance(baseFragmentClass, null);
    }


    protected abstract void reload(boolean isRefresh);

    /**
     * 继承类应该返回子内容的布局ID
     */
    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void onContentReady();

    public abstract boolean onBackPressed();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Refreshed on every view creation, even when the cached shell is reused below.
        activity = (AppCompatActivity) getActivity();
        if (null == rootView) {
            // Inflated with no parent; the root is not attached here and the fragment machinery
            // adds the returned view to its container.
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_base, null);
            // The order matters: fltContent must be bound before the child layout is added to it,
            // and initViews runs after that so subclasses can find their own views.
            bindViews();
            addChildContentView(getLayoutId());
            initViews();
            initData();

            // 添加监听器以便在内容视图布局后得到通知
            fltContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Waits for a layout pass that gives the frame a nonzero width. The listener
                    // removes itself first so onContentReady runs once, and setting isPrepared
                    // last lets setUserVisibleHint dispatch from then on.
                    if (fltContent.getWidth() > 0) {
                        fltContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        onContentReady();
                        isPrepared = true;
                    }
                }
            });

        }

        return rootView;
    }

    private void bindViews() {
        includeToolbar = rootView.findViewById(R.id.includeToolbar);
        toolBar = (Toolbar) includeToolbar.findViewById(R.id.toolBar);
        titleCutLine = includeToolbar.findViewById(R.id.titleCutLine);
        imgLeft = (ImageButton) includeToolbar.findViewById(R.id.imgLeft);
        imgRight = (ImageButton) includeToolbar.findViewById(R.id.imgRight);
        txtTitle = (TextView) includeToolbar.findViewById(R.id.txtTitle);
        txtTitleRight = (TextView) includeToolbar.findViewById(R.id.txtTitleRight);
        txtTitleLeft = (TextView) includeToolbar.findViewById(R.id.txtTitleLeft);
        fltContent = (FrameLayout) rootView.findViewById(R.id.fltContent);
        viewNetError = rootView.findViewById(R.id.viewNetError);
        // A tap on the error view asks the subclass to reload with isRefresh false.
        viewNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reload(false);
            }
        });
        // isShowTitleInit is read only here, at bind time; later changes need setToolbarVisible.
        includeToolbar.setVisibility(isShowTitleInit() ? View.VISIBLE : View.GONE);
        viewEmpty = rootView.findViewById(R.id.viewEmpty);
    }

    /**
     * 为基础内容视图布局设置子内容视图布局
     *
     * @param layoutResID
     * @return 添加的内容视图
     */
    private View addChildContentView(@LayoutRes int layoutResID) {
        View viewContent = fltContent;
        // A layout id of 0 adds no child, and the frame itself is returned as the content view.
        if (layoutResID != 0) {
            viewChildContent = LayoutInflater.from(getContext()).inflate(layoutResID, null);
            fltContent.addView(viewChildContent);
            viewContent = viewChildContent;
        }

        return viewContent;
    }

    protected View getViewChildContent() {
        return viewChildContent;
    }

    public void isShowTitleCutLine(boolean isVisible){
        titleCutLine.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    protected void setTitle(@StringRes int strResId) {
        setTitle(getString(strResId));
    }

    protected void setTitle(String title) {
        this.title = title;
        txtTitle.setText(title);
    }

    public String getTitle() {
        return title;
    }

    /**
     * 设置标题显示或隐藏
     * @param isVisible
     */
    protected void setToolbarVisible(final boolean isVisible) {
        // Posted to the toolbar's queue, so the change runs on the UI thread after pending view
        // work, whichever thread calls it.
        includeToolbar.post(new Runnable() {
            @Override
            public void run() {
                if (isVisible)
                    includeToolbar.setVisibility(View.VISIBLE);
                else
                    includeToolbar.setVisibility(View.GONE);
            }
        });
    }

    protected ImageButton getImgLeft() {
        return imgLeft;
    }

    protected void setImgLeftVisible(boolean isVisible) {
        if (isVisible)
            imgLeft.setVisibility(View.VISIBLE);
        else
            imgLeft.setVisibility(View.GONE);
    }

    protected void setImgLeftResource(@DrawableRes int drawableId) {
        // Setting an image also forces the button visible; setTitleLeft does the same for the left
        // text.
        imgLeft.setImageResource(drawableId);
        setImgLeftVisible(true);
    }

    protected ImageButton getImgRight() {
        return imgRight;
    }

    protected void setImgRightVisible(boolean isVisible) {
        if (isVisible)
            imgRight.setVisibility(View.VISIBLE);
        else
            imgRight.setVisibility(View.GONE);
    }

    protected void setImgRightResource(@DrawableRes int drawableId) {
        imgRight.setImageResource(drawableId);
        setImgRightVisible(true);
    }

    protected void setTitleLeft(String text) {
        txtTitleLeft.setText(text);
        setTitleLeftVisible(true);
    }

    protected TextView getTitleLeft() {
        return txtTitleLeft;
    }

    protected void setTitleLeftVisible(boolean isVisible) {
        if (isVisible)
            txtTitleLeft.setVisibility(View.VISIBLE);
        else
            txtTitleLeft.setVisibility(View.GONE);
    }

    /**
     * 设置状态栏颜色
     *
     * @param color 资源color.xml中的颜色
     */
    public void setStatusBarColor(@ColorRes int color) {
        try {
            // Status bar colouring needs API 21 or later; older devices are left unchanged. Any
            // exception, such as a null activity before onCreateView, is printed and swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(getResources().getColor(color));//设置颜色
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动指定Activity
     *
     * @param cls          需要启动的Activity
     * @param extras       传递的参数
     * @param finishCurrent 是否结束当前Activity
     */
    public void startActivity(Class<?> cls, Bundle extras, boolean finishCurrent) {
        // extras may be null. With finishCurrent true, the host activity finishes right after the
        // launch is requested.
        Intent intent = new Intent(activity, cls);
        if (null != extras)
            intent.putExtras(extras);
        startActivity(intent);
        if (finishCurrent)
            activity.finish();
    }

    public String getRequestTag() {
        // Every instance of the same subclass gets the same tag, so cancelling by it covers
        // requests from all of them.
        return getClass().getSimpleName();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Hints are always stored; those that arrive before the content has first laid out do not
        // run the visibility hooks.
        super.setUserVisibleHint(isVisibleToUser);
        if (!isPrepared) {
            return;
        }
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * 子类可重载这两个方法来实现自己的相应逻辑，由setUserVisibleHint调用
     */
    public void onVisible() {

    }

    public void onInvisible() {

    }

    /**
     * 取消执行中的请求
     *
     * @param tag
     */
    public void cancelByTag(String tag) {
        if (null != tag)
            OkGo.getInstance().cancelTag(tag);
    }

    /**
     * 显示内容视图
     *
     * @param isShow
     */
    protected void showContent(boolean isShow) {
        if (null != bar)
            bar.close();
        // Exactly one of content, error and empty is shown. The false branch of each method only
        // hides its own view, so the cross-calls stop after one level.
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
     *
     * @param isShow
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
     *
     * @param isShow
     */
    protected void showEmpty(boolean isShow) {
        if (null != bar)
            bar.close();
        // For example, showEmpty(true) closes the bar, shows viewEmpty, then showContent(false)
        // hides the frame and showNetError(false) hides the error view, with no further calls.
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
        // The dialog is created once and reused. The isDialogShow check keeps repeated calls from
        // showing it twice.
        if (null == bar)
            bar = new AlertWidget(getActivity(), true);
        if (!bar.isDialogShow())
            bar.showBar();
    }

    /**
     * 显示加载条（设置是否能取消）
     *
     * @param isCancelable
     */
    public void showBar(boolean isCancelable) {
        if (null == bar)
            bar = new AlertWidget(getActivity(), true);
        // The cancel flags are applied on every call, even when the dialog is already showing.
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

    /**
     * 是否登录
     */
    public boolean isLogin() {
        boolean isLogin = false;
        // A stored user means logged in. Otherwise the login screen is opened without finishing
        // the host, and false is returned.
        if (MyApp.getInstance().getUserInfo() != null)
            isLogin = true;
        else
            startActivity(LoginActivity.class, null, false);
        return isLogin;
    }

    /**
     * 是否登录
     *
     * @param isStartAc 未登录是否需要启动LoginActivity
     */
    public boolean isLogin(boolean isStartAc) {
        boolean isLogin = false;
        // Same test, but the login screen opens only when isStartAc is true.
        if (MyApp.getInstance().getUserInfo() != null)
            isLogin = true;
        else if (isStartAc)
            startActivity(LoginActivity.class, null, false);
        return isLogin;
    }

    /**
     * 是否是老师
     */
    public boolean isTeacher() {
        UserInfo userInfo = MyApp.getInstance().getUserInfo();
        // Only role value 1 counts. With no stored user, the result is false.
        if (userInfo != null && 1 == userInfo.getRole())
            return true;
        return false;
    }

    /**
     * 百度统计
     */
    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are keyed by the same simple class name, so each resume pairs with
        // the following pause.
        StatService.onPageStart(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), getClass().getSimpleName());
    }

    /**
     * Subclasses override this to start with the toolbar hidden.
     */
    public boolean isShowTitleInit() {
        return true;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    /**
     * The base class never changes isFirstLoad; subclasses read it and clear it through this
     * setter.
     */
    public void setFirstLoad(boolean firstLoad) {
        isFirstLoad = firstLoad;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests tagged with this fragment's class name are cancelled when its view goes, so
        // their callbacks do not reach detached views; the loading bar they would close is
        // closed here.
        cancelByTag(getRequestTag());
        closeBar();
    }
}
