/*
 * A LinearLayout that keeps RadioButtons mutually exclusive even when they sit inside nested
 * layouts. Each added child's subtree is searched for RadioButtons, which get an id if they lack
 * one and a shared listener. When a button becomes checked, the previously checked id is unchecked
 * and the group's listener is told. protectFromCheckedChange blocks the shared listener while the
 * group itself changes button states, so those changes do not trigger it again.
 */
package com.renvolio.vt.skzg.view.radiobtn;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可嵌套布局的单选组：RadioButton 可以放在子布局里，组内仍然互斥。
 */
public class NestRadioGroup extends LinearLayout {

    /**
     * The id of the checked button, or -1 when none is checked.
     */
    private int checkedId = -1;
    private boolean protectFromCheckedChange;   // 组内改状态时不响应按钮回调
    private OnCheckedChangeListener onCheckedChangeListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(NestRadioGroup group, @IdRes int checkedId);
    }

    private CompoundButton.OnCheckedChangeListener childCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecked events are ignored; only a button that has just become checked drives the
            // group.
            if (protectFromCheckedChange || !isChecked)
                return;
            protectFromCheckedChange = true;
            // The previous button is unchecked under protection, so its own callback does not come
            // back into this listener.
            if (checkedId != -1)
                setCheckedStateForView(checkedId, false);
            protectFromCheckedChange = false;
            // setCheckedId stores the new id and notifies the listener.
            setCheckedId(buttonView.getId());
        }
    };

    public NestRadioGroup(Context context) {
        super(context);
    }

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The other addView overloads route through this one, so children added from XML or from
        // code are all scanned.
        super.addView(child, index, params);
        // 布局加载时子布局已带着自己的子控件加进来，这里找出所有 RadioButton
        attachRadioButtons(child);
    }

    public void check(@IdRes int id) {
        // Checking the id that is already checked does nothing; check(-1) clears the selection and
        // still notifies the listener.
        if (id != -1 && id == checkedId)
            return;
        protectFromCheckedChange = true;
        if (checkedId != -1)
            setCheckedStateForView(checkedId, false);
        if (id != -1)
            setCheckedStateForView(id, true);
        protectFromCheckedChange = false;
        setCheckedId(id);
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    private void attachRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) view;
            // Buttons are tracked and found by id, so any button without one gets a generated id.
            if (radioButton.getId() == View.NO_ID)
                radioButton.setId(ViewCompat.generateViewId());
            // A button checked in XML becomes the selection, and a later checked one unchecks the
            // earlier one; the listener is not told here.
            if (radioButton.isChecked()) {
                protectFromCheckedChange = true;
                if (checkedId != -1)
                    setCheckedStateForView(checkedId, false);
                protectFromCheckedChange = false;
                checkedId = radioButton.getId();
            }
            radioButton.setOnCheckedChangeListener(childCheckedListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                attachRadioButtons(group.getChildAt(i));
        }
    }

    private void setCheckedId(int id) {
        checkedId = id;
        if (onCheckedChangeListener != null)
            onCheckedChangeListener.onCheckedChanged(this, checkedId);
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches the whole subtree, which is how buttons inside nested layouts are
        // reached.
        View view = findViewById(viewId);
        if (view instanceof RadioButton)
            ((RadioButton) view).setChecked(checked);
    }
}
