/*
 * A vertical layout that builds its own multi-line EditText with a counter under it reading
 * "n/max". Both the cap and the hint come from XML attributes, and the cap defaults to 200. A text
 * watcher on the inner EditText refreshes the counter after every edit, including edits made
 * through getId_et_input. getContentText returns the untrimmed text.
 */
package com.renvolio.vt.skzg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;

/**
 * 多行输入框，右下角显示已输入字数 "n/max"。
 */
public class MultiEditInputView extends LinearLayout {

    private EditText id_et_input;
    private TextView txtCount;
    /**
     * Used twice: as the LengthFilter limit and as the counter's denominator, so the two always
     * agree.
     */
    private int maxCount;

    public MultiEditInputView(Context context) {
        this(context, null);
    }

    public MultiEditInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Converts the 4dp counter padding into pixels.
        float density = getResources().getDisplayMetrics().density;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MultiEditInputView);
        maxCount = ta.getInt(R.styleable.MultiEditInputView_meiMaxCount, 200);
        String hint = ta.getString(R.styleable.MultiEditInputView_meiHint);
        // The styled attributes are read before recycling, because a TypedArray cannot be used
        // after recycle.
        ta.recycle();

        id_et_input = new AppCompatEditText(context);
        id_et_input.setGravity(Gravity.TOP | Gravity.LEFT);
        id_et_input.setMinLines(4);
        id_et_input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The filter drops characters beyond maxCount, so typing and setText cannot push the count
        // past max.
        id_et_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
        id_et_input.setHint(hint);
        addView(id_et_input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        txtCount = new TextView(context);
        txtCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        txtCount.setTextColor(0xFF999999);
        txtCount.setGravity(Gravity.RIGHT);
        txtCount.setPadding(0, (int) (4 * density), (int) (4 * density), 0);
        addView(txtCount, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Only afterTextChanged does anything; s.length() there is the final length once the
        // filter has run.
        id_et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCount(s.length());
            }
        });
        // Sets the starting "0/max" label, since no text event fires before the user types; hint
        // text is not counted.
        showCount(0);
    }

    public String getContentText() {
        return id_et_input.getText().toString();
    }

    /**
     * Exposes the inner EditText; text set through it still refreshes the counter, because the
     * watcher is attached to it.
     */
    public EditText getId_et_input() {
        return id_et_input;
    }

    private void showCount(int count) {
        txtCount.setText(count + "/" + maxCount);
    }
}
