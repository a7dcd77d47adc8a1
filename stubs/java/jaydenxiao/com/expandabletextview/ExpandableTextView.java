// Stand-in for ExpandableTextView (jaydenxiao.com.expandabletextview.ExpandableTextView): text cut to a few
// lines with an expand/collapse toggle below it.
package jaydenxiao.com.expandabletextview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExpandableTextView extends LinearLayout {

    // 收起时显示的行数
    private static final int MAX_COLLAPSED_LINES = 4;

    private TextView txtContent;
    private TextView txtToggle;
    private boolean isCollapsed = true;
    // 重新计算是否需要展开按钮
    private boolean needRelayout = false;
    // 列表中按位置保存的展开状态
    private SparseBooleanArray collapsedStatus;
    private int position = -1;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    /**
     * Only LinearLayout reads the layout attributes here. The library's view also reads its own,
     * such as the collapsed line count, colours and toggle texts.
     */
    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        txtContent = new TextView(context);
        txtContent.setTextColor(0xFF666666);
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(txtContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        txtToggle = new TextView(context);
        txtToggle.setTextColor(0xFF2BA8E0);
        txtToggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        txtToggle.setGravity(Gravity.RIGHT);
        txtToggle.setVisibility(GONE);
        addView(txtToggle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        txtToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isCollapsed = !isCollapsed;
                if (collapsedStatus != null) {
                    collapsedStatus.put(position, isCollapsed);
                }
                updateToggle();
                txtContent.setMaxLines(isCollapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
            }
        });
    }

    public void setText(CharSequence text) {
        needRelayout = true;
        txtContent.setText(text);
        requestLayout();
    }

    /**
     * For list rows: the expanded state is kept per position.
     */
    public void setText(CharSequence text, int position) {
        if (collapsedStatus == null) {
            collapsedStatus = new SparseBooleanArray();
        }
        this.position = position;
        isCollapsed = collapsedStatus.get(position, true);
        setText(text);
    }

    private void updateToggle() {
        txtToggle.setText(isCollapsed ? "展开" : "收起");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!needRelayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        needRelayout = false;
        // 先量出全文行数
        txtToggle.setVisibility(GONE);
        txtContent.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (txtContent.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        if (isCollapsed) {
            txtContent.setMaxLines(MAX_COLLAPSED_LINES);
        }
        updateToggle();
        txtToggle.setVisibility(VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
