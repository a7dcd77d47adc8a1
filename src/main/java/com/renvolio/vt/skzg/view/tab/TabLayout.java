/*
 * Horizontally scrolling tab bar whose tabs live as views in one horizontal LinearLayout strip.
 * Tabs are made with newTab and given text or an inflated layout. They are then passed to addTab,
 * which numbers them, wires a click to selectTab and selects the first one added. selectTab keeps
 * one tab in the selected view state and notifies listeners: first about the old tab, then about
 * the new one. When the current tab is chosen again, listeners hear only of the reselection.
 */
package com.renvolio.vt.skzg.view.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横向滚动的标签栏。标签依次排在一行，点击选中；第一个加入的标签默认选中。
 * 选中的标签 View 处于 selected 状态，自定义布局可用 selector 区分。
 */
public class TabLayout extends ObservableScrollView {

    private LinearLayout lltTabStrip;
    private List<Tab> tabList = new ArrayList<>();
    private Tab selectedTab;
    private List<OnTabSelectedListener> listenerList = new ArrayList<>();
    private OnTabSelectedListener setListener;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the scroll view's width when the tabs together are
        // narrower.
        setFillViewport(true);
        lltTabStrip = new LinearLayout(context);
        lltTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(lltTabStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Tab newTab() {
        return new Tab(this);
    }

    public void addTab(final Tab tab) {
        // Positions follow insertion order and match the index in tabList: the third tab added
        // gets 2.
        tab.position = tabList.size();
        tabList.add(tab);
        View view = tab.getView();
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tab);
            }
        });
        lltTabStrip.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only listeners registered before the first addTab hear its automatic selection.
        if (selectedTab == null)
            selectTab(tab);
    }

    public Tab getTabAt(int position) {
        // Out-of-range positions such as -1 or the tab count give null rather than throwing.
        return position >= 0 && position < tabList.size() ? tabList.get(position) : null;
    }

    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.position : -1;
    }

    public void selectTab(Tab tab) {
        if (tab == null)
            return;
        if (tab == selectedTab) {
            for (int i = 0; i < listenerList.size(); i++)
                listenerList.get(i).onTabReselected(tab);
            return;
        }
        Tab oldTab = selectedTab;
        // The new tab is recorded before any callback runs, so getSelectedTabPosition inside a
        // listener already returns the new position.
        selectedTab = tab;
        if (oldTab != null) {
            oldTab.getView().setSelected(false);
            for (int i = 0; i < listenerList.size(); i++)
                listenerList.get(i).onTabUnselected(oldTab);
        }
        tab.getView().setSelected(true);
        for (int i = 0; i < listenerList.size(); i++)
            listenerList.get(i).onTabSelected(tab);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (listener != null && !listenerList.contains(listener))
            listenerList.add(listener);
    }

    /**
     * 替换之前 set 的监听，addOnTabSelectedListener 加入的保留
     */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        // Removing the earlier set listener also drops it if it was added through
        // addOnTabSelectedListener too, since the list holds each listener once; passing null just
        // clears the set listener.
        if (setListener != null)
            listenerList.remove(setListener);
        setListener = listener;
        addOnTabSelectedListener(listener);
    }

    public static class Tab {

        private TabLayout parent;
        private View customView;
        private TextView txtDefault;    // 没有自定义布局时的文字标签
        private CharSequence text;
        /**
         * Stays -1 until addTab gives the tab its place.
         */
        private int position = -1;

        private Tab(TabLayout parent) {
            this.parent = parent;
        }

        public Tab setCustomView(@LayoutRes int layoutResId) {
            // The strip serves as parent only for resolving the layout; addTab attaches the view
            // later with its own parameters.
            customView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent.lltTabStrip, false);
            // Text set before the custom layout is copied into it, so setText and setCustomView
            // work in either order.
            updateText();
            return this;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            updateText();
            return this;
        }

        public CharSequence getText() {
            return text;
        }

        public int getPosition() {
            return position;
        }

        /**
         * The default TextView is built once and reused, so the click listener and selected state
         * set on it stay on the view shown in the strip.
         */
        private View getView() {
            if (customView != null)
                return customView;
            if (txtDefault == null) {
                Context context = parent.getContext();
                // 12dp horizontal padding in pixels, 24 at density 2.
                int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
                txtDefault = new TextView(context);
                txtDefault.setGravity(Gravity.CENTER);
                txtDefault.setPadding(padding, 0, padding, 0);
                txtDefault.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // The first matching state wins: the first color applies in the selected state,
                // and the empty array gives the second color to every other state.
                txtDefault.setTextColor(new ColorStateList(
                        new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                        new int[]{0xFFFF8A00, 0xFF666666}));
                txtDefault.setText(text);
            }
            return txtDefault;
        }

        private void updateText() {
            // Until getView has built the default TextView, only the field keeps the text, and
            // getView applies it on creation.
            TextView textView = customView != null ? findTextView(customView) : txtDefault;
            if (textView != null)
                textView.setText(text);
        }

        // 自定义布局里放文字的 TextView：优先 android.R.id.text1，否则第一个 TextView
        private static TextView findTextView(View view) {
            // A view with id text1 anywhere in the layout wins; otherwise a depth-first search
            // returns the first TextView met, the root included.
            View text1 = view.findViewById(android.R.id.text1);
            if (text1 instanceof TextView)
                return (TextView) text1;
            if (view instanceof TextView)
                return (TextView) view;
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    TextView textView = findTextView(group.getChildAt(i));
                    if (textView != null)
                        return textView;
                }
            }
            return null;
        }
    }
}
