/*
 * A Dialog that works in one of three modes: a transparent loading spinner, an alert built from
 * title, content, menu and two buttons, or a caller-supplied layout. In alert mode the setters
 * only store values until the first show() inflates the layout; after that, a non-null
 * txtAlertTitle marks the views as ready and each setter rebinds them at once. Every button or
 * menu click first dismisses the dialog, then calls the matching listener. Once show(layout) has
 * run, plain show() redisplays that layout and skips the alert views.
 */
package com.renvolio.vt.skzg.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;

/**
 * 通用弹框。两种用法：
 * new AlertWidget(context, true) 为加载条（showBar()）；
 * new AlertWidget(context) 为提示框：标题、内容、菜单、确定/取消按钮（show()），或 show(layout) 显示自定义布局。
 */
public class AlertWidget extends Dialog {

    /**
     * Fixed at construction; bar mode skips all alert setup in show().
     */
    private boolean isBar;
    private boolean isCustomLayout;     // show(layout) 后 show() 只重新显示该布局
    /**
     * Keeps showBar from building a new spinner layout on every call.
     */
    private boolean isBarContentSet;

    private CharSequence title;
    private String content;
    private String[] menus;
    private DialogInterface.OnClickListener menuListener;
    private String okText;
    private DialogInterface.OnClickListener okListener;
    private String cancelText;
    private DialogInterface.OnClickListener cancelListener;

    /**
     * Null until the first alert-mode show() inflates the layout.
     */
    private TextView txtAlertTitle, txtAlertContent;
    private ListView lViAlertMenu;
    private View lltAlertButtons;
    private Button btnAlertOk, btnAlertCancel;

    public AlertWidget(Context context) {
        this(context, false);
    }

    public AlertWidget(Context context, boolean isBar) {
        super(context);
        this.isBar = isBar;
        // Must run before any content is set, which holds because content is only set in the show
        // methods.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isBar) {
            // The transparent window leaves only the spinner visible; outside touches do not close
            // it, though the back key still cancels since cancelable is left unchanged.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Does not call super; the window has no title feature, and the text goes to txtAlertTitle
        // instead.
        this.title = title;
        if (txtAlertTitle != null)
            bindAlertViews();
    }

    public void setContent(String content) {
        this.content = content;
        if (txtAlertTitle != null)
            bindAlertViews();
    }

    /**
     * 菜单列表，点击某项回调 which = 该项下标，并关闭弹框
     */
    public void setMenu(String[] menus, DialogInterface.OnClickListener listener) {
        this.menus = menus;
        this.menuListener = listener;
        if (txtAlertTitle != null)
            bindAlertViews();
    }

    public void setOKListener(String text, DialogInterface.OnClickListener listener) {
        this.okText = text;
        this.okListener = listener;
        if (txtAlertTitle != null)
            bindAlertViews();
    }

    /**
     * 确定按钮 + 只关闭弹框的取消按钮
     */
    public void setOKListenerWithCancelDefault(DialogInterface.OnClickListener listener) {
        setOKListenerWithCancelDefault("确定", listener);
    }

    public void setOKListenerWithCancelDefault(String text, DialogInterface.OnClickListener listener) {
        // Cancel fields are set before setOKListener so its single rebind covers both buttons; the
        // null cancel listener leaves the cancel button only closing the dialog.
        this.cancelText = "取消";
        this.cancelListener = null;
        setOKListener(text, listener);
    }

    public void setCancelListener(String text, DialogInterface.OnClickListener listener) {
        // A null text hides the cancel button.
        this.cancelText = text;
        this.cancelListener = listener;
        if (txtAlertTitle != null)
            bindAlertViews();
    }

    /**
     * 显示提示框；之前调用过 show(layout) 则重新显示该布局
     */
    @Override
    public void show() {
        if (!isBar && !isCustomLayout) {
            // Views are looked up and wired once; later shows only rebind the stored values.
            if (txtAlertTitle == null) {
                setContentView(R.layout.view_alert_widget);
                txtAlertTitle = (TextView) findViewById(R.id.txtAlertTitle);
                txtAlertContent = (TextView) findViewById(R.id.txtAlertContent);
                lViAlertMenu = (ListView) findViewById(R.id.lViAlertMenu);
                lltAlertButtons = findViewById(R.id.lltAlertButtons);
                btnAlertOk = (Button) findViewById(R.id.btnAlertOk);
                btnAlertCancel = (Button) findViewById(R.id.btnAlertCancel);
                btnAlertOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissal comes before the callback, so a listener can open another
                        // dialog or show this one again.
                        close();
                        if (okListener != null)
                            okListener.onClick(AlertWidget.this, DialogInterface.BUTTON_POSITIVE);
                    }
                });
                btnAlertCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                        if (cancelListener != null)
                            cancelListener.onClick(AlertWidget.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
                lViAlertMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        close();
                        if (menuListener != null)
                            menuListener.onClick(AlertWidget.this, position);
                    }
                });
            }
            bindAlertViews();
        }
        // In bar mode this shows whatever content is already set, so showBar() is the call that
        // builds the spinner.
        super.show();
        if (!isBar && !isCustomLayout) {
            // 提示框宽度为屏幕的 85%
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
            // Width is applied after super.show(); e.g. a 1080px-wide screen gives an alert 918px
            // wide, with height following the content.
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 以自定义布局为内容显示，之后可通过 getWindow().findViewById 取控件
     */
    public void show(@LayoutRes int layoutResId) {
        isCustomLayout = true;
        // The layout is set again on every call, replacing earlier content, and isCustomLayout is
        // never reset, so this instance stays in custom mode.
        setContentView(layoutResId);
        super.show();
    }

    /**
     * 显示加载条
     */
    public void showBar() {
        if (!isBarContentSet) {
            FrameLayout fltBar = new FrameLayout(getContext());
            ProgressBar progressBar = new ProgressBar(getContext());
            // The spinner is centered in a FrameLayout that becomes the whole content view.
            fltBar.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            setContentView(fltBar);
            isBarContentSet = true;
        }
        super.show();
    }

    public void close() {
        // Checking isShowing first lets close be called repeatedly, as the click handlers do
        // before each callback.
        if (isShowing())
            dismiss();
    }

    public boolean isDialogShow() {
        return isShowing();
    }

    private void bindAlertViews() {
        setTextOrGone(txtAlertTitle, title);
        setTextOrGone(txtAlertContent, content);
        if (menus != null && menus.length > 0) {
            // A new adapter is built on every bind from the current menu array.
            lViAlertMenu.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, menus));
            lViAlertMenu.setVisibility(View.VISIBLE);
        } else {
            lViAlertMenu.setVisibility(View.GONE);
        }
        setTextOrGone(btnAlertOk, okText);
        setTextOrGone(btnAlertCancel, cancelText);
        // The button row stays visible if either button has text; e.g. with only okText set, OK
        // shows, Cancel is gone and the row remains.
        lltAlertButtons.setVisibility(okText != null || cancelText != null ? View.VISIBLE : View.GONE);
    }

    private void setTextOrGone(TextView textView, CharSequence text) {
        // Only null hides; an empty string leaves the view visible with no text. Buttons pass
        // through here too, since Button extends TextView.
        if (text == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
