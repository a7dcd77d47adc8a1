/*
 * Shows the public-course list for one category, with a category filter popup, pull-down refresh
 * and pull-up paging. Loading runs in two stages. reload first fetches the category list once,
 * makes the first category current, and calls reload again, which now goes to getClassList. The
 * course list is shared with an adapter that is created on the first success and then cleared and
 * refilled in place. search reloads page 1 after a category is picked, and pull-up appends further
 * pages. The fragment registers on the default EventBus when content is ready, reloads on login
 * and logout events, and unregisters in onDestroy.
 */
package com.renvolio.vt.skzg.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.PublicLessonDetailInfoActivity;
import com.renvolio.vt.skzg.adp.PublicClassAdp;
import com.renvolio.vt.skzg.bean.ClassInfo;
import com.renvolio.vt.skzg.bean.ClassInfoList;
import com.renvolio.vt.skzg.bean.CtrlItem;
import com.renvolio.vt.skzg.bean.LessonClassification;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.event.LoginEvent;
import com.renvolio.vt.skzg.event.LogoutEvent;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.view.pop.FilterPop;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PublicClassFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
    // 公开课列表
    private List<ClassInfo> classInfoList;
    // 班级类型
    public String type;
    // 班级分类底下的分类列表数据
    private List<LessonClassification> lessonClassificationList;
    /**
     * Its first row is the filter header, which is why item clicks shift the position by one.
     */
    private PullToRefreshListView lViPublicClass;
    // 当前的课程类别id
    public String courseId;
    // 公开课适配器
    private PublicClassAdp publicClassAdp;
    // 是否已经加载过公开课分类列表
    private boolean isLoadedClassification;
    /**
     * Built on the first showClassificationFilter call from lessonClassificationList and then
     * reused, so categories loaded later are not added to it.
     */
    private FilterPop classificationPop;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_public_class;
    }

    @Override
    protected void initViews() {
        lViPublicClass = (PullToRefreshListView) getViewChildContent().findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    @Override
    protected void initData() {
        lViPublicClass.setOnRefreshListener(this);
        // 公开课详情 (第一行是筛选)
        lViPublicClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // For example, tapping the first course row (position 1) reads item 0. A tap
                    // on the header gives position -1, and the resulting exception is caught and
                    // logged.
                    ClassInfo classInfo = (ClassInfo) parent.getAdapter().getItem(position - 1);
                    Bundle bundle = new Bundle();
                    bundle.putString("course_id", classInfo.getKey_id());
                    // The detail screen receives the course id together with that course's own
                    // type rather than the fragment's type field.
                    bundle.putString("type", classInfo.getCourse_type());
                    startActivity(PublicLessonDetailInfoActivity.class, bundle, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onContentReady() {
        setToolbarVisible(false);
        type = "0";
        // Registering here pairs with unregistering in onDestroy; the @Subscribe handlers reload
        // the list on login and logout.
        EventBus.getDefault().register(this);
        // The first reload goes through the category request because isLoadedClassification is
        // still false.
        reload(false);
    }

    /**
     * Requests the categories without parameters. On success it marks them loaded, makes the first
     * one current and calls reload(false), which now goes to getClassList and shows the wait bar
     * again.
     */
    private void getLessonClassification() {
        // 请求网络
        HttpRequest.request("http://www.classroom.example/ecourse/pub/findcates", null, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                showNetError(true);
            }

            @Override
            public void onSuccess(String url, String data) {
                isLoadedClassification = true;
                // 转换公开课分类列表
                lessonClassificationList = new Gson().fromJson(data, new TypeToken<List<LessonClassification>>() {
                }.getType());
                // The server must return at least one category, because get(0) throws on an empty
                // list.
                courseId = lessonClassificationList.get(0).getKey_id();
                // 请求公开课列表
                reload(false);
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                // isLoadedClassification stays false after a service error, so the next reload
                // asks for the categories again.
                closeBar();
            }
        });
    }

    @Override
    protected void reload(final boolean isRefresh) {
        if (!isRefresh) {
            // 显示等待栏
            showBar();
        }
        // Until the categories have loaded, every reload, including a pull-down refresh, fetches
        // them first.
        if (!isLoadedClassification) {
            getLessonClassification();
        } else {
            getClassList(isRefresh);
        }
    }

    private void getClassList(final boolean refresh) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("cate_id", courseId);
        params.put("page", "1");
        params.put("page_size", "20");
        HttpRequest.request("http://www.classroom.example/ecourse/pub/m/home/query", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                if (!refresh) {
                    showNetError(true);
                } else {
                    lViPublicClass.onRefreshComplete(false);
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                // 转换课程
                ClassInfoList classInfoListPage = new Gson().fromJson(data, ClassInfoList.class);
                showContent(true);
                // The first success creates the adapter around this list. Later successes clear
                // and refill the same list, so the reference the adapter holds stays valid.
                if (classInfoList == null) {
                    classInfoList = classInfoListPage.getList();
                    publicClassAdp = new PublicClassAdp(PublicClassFragment.this, classInfoList, lessonClassificationList);
                    lViPublicClass.setAdapter(publicClassAdp);
                } else {
                    classInfoList.clear();
                    classInfoList.addAll(classInfoListPage.getList());
                    // 刷新适配器，即更新数据列表到当前界面
                    publicClassAdp.notifyDataSetChanged();
                }
                Util.judgePullRefreshStatus(lViPublicClass, 1, classInfoListPage.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                if (!refresh) {
                    showNetError(true);
                } else {
                    lViPublicClass.onRefreshComplete(false);
                }
            }
        });
    }

    /**
     * Runs the same page-1 query as getClassList but always shows the wait bar and has no refresh
     * handling. Errors only close the bar. notifyDataSetChanged requires that getClassList has
     * already created the adapter.
     */
    public void search() {
        showBar();
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("cate_id", courseId);
        params.put("page", "1");
        params.put("page_size", "20");
        HttpRequest.request("http://www.classroom.example/ecourse/pub/m/home/query", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                closeBar();
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                // 转换课程
                ClassInfoList classInfoListPage = new Gson().fromJson(data, ClassInfoList.class);
                if (classInfoList != null) {
                    classInfoList.clear();
                } else {
                    classInfoList = new ArrayList<>();
                }
                classInfoList.addAll(classInfoListPage.getList());
                // 刷新适配器，即更新数据列表到当前界面
                publicClassAdp.notifyDataSetChanged();
                Util.judgePullRefreshStatus(lViPublicClass, 1, classInfoListPage.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
            }
        });
    }

    /**
     * 显示分类过滤
     */
    public void showClassificationFilter(View anchor) {
        if (classificationPop == null) {
            // 初始化过滤项目列表
            List<CtrlItem> ctrlItems = new ArrayList<>();
            // Makes one item per category, with the category key id as its value, and checks only
            // the first one, matching the courseId chosen after the categories load.
            for (int i = 0; i < lessonClassificationList.size(); i++) {
                LessonClassification lessonClassification = lessonClassificationList.get(i);
                ctrlItems.add(new CtrlItem(lessonClassification.getCate_name(), lessonClassification.getKey_id(), i == 0));
            }
            classificationPop = new FilterPop((BaseActivity) getActivity(), ctrlItems);
            classificationPop.setOnItemClickListener(new FilterPop.OnItemClickListener() {
                @Override
                public void onItemChecked(int position, CtrlItem checkedItem) {
                    // 设置当前的下拉列表提示和id
                    publicClassAdp.setClassificationText(checkedItem.getText());
                    // The picked category becomes current for later refresh and paging requests
                    // before search fetches its first page.
                    courseId = checkedItem.getValue();
                    search();
                }
            });
            classificationPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Tells the adapter that the popup has closed so it can reset its category
                    // button.
                    publicClassAdp.setDownClassificationBtn();
                }
            });
        }
        classificationPop.show(anchor, 2, 4);
    }

    @Override
    public boolean onBackPressed() {
        // This fragment never consumes the back press.
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.txt_public_lesson);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView, int page) {
        reload(true);
    }

    @Override
    public void onPullUpToLoad(PullToRefreshBase refreshView, final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("cate_id", courseId);
        // The page number comes from the list view. The results are appended to classInfoList, so
        // a first page must already have loaded.
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");
        HttpRequest.request("http://www.classroom.example/ecourse/pub/m/home/query", params, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                lViPublicClass.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(String url, String data) {
                // 转换课程
                ClassInfoList classInfoListPage = new Gson().fromJson(data, ClassInfoList.class);
                classInfoList.addAll(classInfoListPage.getList());
                // 刷新适配器，即更新数据列表到当前界面
                publicClassAdp.notifyDataSetChanged();
                Util.judgePullRefreshStatus(lViPublicClass, page, classInfoListPage.getTotal());
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                lViPublicClass.onRefreshComplete(false);
            }
        });
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // A login or logout runs a full reload with the wait bar, and it goes straight to the
        // course list once the categories are loaded.
        reload(false);
    }

    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        reload(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the EventBus from delivering login and logout events to this
        // fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
